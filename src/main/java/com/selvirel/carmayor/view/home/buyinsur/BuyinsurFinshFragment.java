/*
 * Shows one insurance order screen in one of two modes and handles its taps. The value passed to
 * the constructor decides whether init makes the buy layouts or the detail layouts visible. Init
 * first binds all views through initview, then registers this fragment as click listener for nine
 * views. onClick opens and closes the hint, wheel and feedback panels. Tapping the plate province
 * opens two linked wheels whose picks are written back into that text view. An inner adapter fills
 * both list views with expandable insurance rows and keeps each row's open state by position.
 */
package com.selvirel.carmayor.view.home.buyinsur;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.CarCode;
import com.selvirel.carmayor.model.Insurance;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.pageview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class BuyinsurFinshFragment extends BaseCommonFragment {
	/** 创建几个Layout **/
	private LinearLayout buy_head; // 头布局
	private LinearLayout detail_head;// 头布局
	private LinearLayout buy_center; // 中布局
	private LinearLayout detail_center;// 中布局
	private LinearLayout detail_price;// 价钱布局

	/** 产品信息 **/
	private TextView produtname; // 产品名字
	private TextView produtpresm; // 产品描述
	private TextView price; // 价钱
	private TextView buyprice; // 购买按钮底下的价钱

	/** 投保信息 **/
	private TextView cards; // 车牌省份简称
	private EditText cardnum;
	private TextView city;
	private EditText code;
	private EditText jiacode;
	private TextView type;

	/** 车辆信息 **/
	private ImageView btncode; // 显示问号提示图片的按钮
	private ImageView btnjiacode; // 显示问号提示图片的按钮
	private LinearLayout wen;
	private ImageView image; // 问号资源图片
	private WheelView wheelView1; // 滚轮1
	private WheelView wheelView2; // 滚轮2
	private LinearLayout WheelView; // 默认隐藏的车牌号位置和车辆型号
	private CarCode carCode = new CarCode(); // 获取车牌简称数据的类
	/**
	 * Field initializers run in order, so carCode already exists here. sheng fills the first
	 * wheel, and qianzhui holds one list per sheng entry, looked up by the first wheel's position,
	 * so the two lists must stay aligned.
	 */
	private List<String> sheng = carCode.getCitylist();
	private List<List<String>> qianzhui = carCode.getlist();

	/** 详情页面信息 **/
	private ListView listView;
	private Button finsh; // 完成按钮
	private Button button; // 反馈按钮
	private LinearLayout feedback; // 反馈详情页面
	private ListView feedListview;

	/** 缩放动画 **/
	private ScaleAnimation animation;

	private InsurAdapter adapter; // 上面listview参数(保险条款列表)

	private List<String> lists = new ArrayList<String>(); // 临时listview里面数据
	private List<String> listss = new ArrayList<String>();
	private List<String> listsss = new ArrayList<String>();
	private ImageView backimsge; // 返回键

	/**
	 * Zero, which is also what the no-argument constructor leaves, shows the buy layouts; any
	 * other value shows the detail layouts.
	 */
	private int to; // 判断从上一界面传过来是代办单还是详情单

	public BuyinsurFinshFragment() {
	}

	public BuyinsurFinshFragment(int to) {
		this.to = to;
	}

	@Override
	protected int getLayoutID() {
		// 把view放到布局当中
		return R.layout.buyinsurfinshfragment;
	}

	@Override
	protected void init() {
		super.init();
		initview();

		// 使用listview添加数据
		for (int i = 0; i < 10; i++) {
			String str = "sss" + i;
			lists.add(str);
		}
		for (int i = 0; i < 10; i++) {
			String str = "aaaa" + i;
			listss.add(str);
		}
		for (int i = 0; i < 10; i++) {
			String str = "bbbbb" + i;
			listsss.add(str);
		}
		// 动画时间1s
		animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		// 判断点击来的是代办单还是详情单
		if (to == 0) {
			buy_head.setVisibility(View.VISIBLE);
			buy_center.setVisibility(View.VISIBLE);
		} else {
			detail_head.setVisibility(View.VISIBLE);
			detail_center.setVisibility(View.VISIBLE);
			detail_price.setVisibility(View.VISIBLE);
		}

		// Each of these views forwards taps to onClick below; initview must already have run,
		// since onClick reads the bound fields.
		int[] ids = new int[] { R.id.card_sheng, R.id.city_edit, R.id.type_edit, R.id.btn_code,
				R.id.btn_jiacode, R.id.wen_image, R.id.insur_finsh, R.id.insurdetail_button,
				R.id.back_feedback };
		for (int i = 0; i < ids.length; ++i) {
			findViewById(ids[i]).setOnClickListener(this);
		}
		adapter = new InsurAdapter();
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		// 反馈里面的列表
		feedListview.setAdapter(adapter = new InsurAdapter());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.card_sheng:
			// Passes the plate-prefix text view on, so the wheel picks are written into it.
			TextView shang = (TextView) findViewById(R.id.card_sheng);
			selectcarcodewheel(shang);
			break;
		case R.id.city_edit:
			break;
		case R.id.type_edit:
			break;
		case R.id.btn_code:
			// Both help icons show the same hint panel and replay the same scale animation.
			wen.setVisibility(View.VISIBLE);
			image.startAnimation(animation);
			break;
		case R.id.btn_jiacode:
			wen.setVisibility(View.VISIBLE);
			image.startAnimation(animation);
			break;
		case R.id.wen_image:
			// Tapping the hint panel while it is shown hides it again.
			wen.setVisibility(View.GONE);
			break;
		case R.id.insur_finsh:
			// Hides the wheel container that selectcarcodewheel made visible.
			WheelView.setVisibility(View.GONE);
			break;
		case R.id.insurdetail_button:
			feedback.setVisibility(View.VISIBLE);
			break;
		case R.id.back_feedback:
			feedback.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds every view field by id; init calls it first, before any listener or adapter touches
	 * these fields.
	 */
	public void initview() {
		buy_head = (LinearLayout) findViewById(R.id.oder_typea);
		detail_head = (LinearLayout) findViewById(R.id.oder_typeb);
		buy_center = (LinearLayout) findViewById(R.id.insur_buy);
		detail_center = (LinearLayout) findViewById(R.id.insur_detail);
		detail_price = (LinearLayout) findViewById(R.id.insur_detail_price);
		produtname = (TextView) findViewById(R.id.txtProductName_s);
		produtpresm = (TextView) findViewById(R.id.model_deparam);
		price = (TextView) findViewById(R.id.model_Prices);
		buyprice = (TextView) findViewById(R.id.buy_price);

		/** 投保信息 **/
		cards = (TextView) findViewById(R.id.card_sheng);
		cardnum = (EditText) findViewById(R.id.card_edit);
		city = (TextView) findViewById(R.id.city_edit);
		code = (EditText) findViewById(R.id.code_edit);
		jiacode = (EditText) findViewById(R.id.jiacode_edit);
		type = (TextView) findViewById(R.id.type_edit);

		btncode = (ImageView) findViewById(R.id.btn_code);
		btnjiacode = (ImageView) findViewById(R.id.btn_jiacode);

		wen = (LinearLayout) findViewById(R.id.wen_image);
		image = (ImageView) findViewById(R.id.image_wen);
		wheelView1 = (WheelView) findViewById(R.id.order_wheel);
		wheelView2 = (WheelView) findViewById(R.id.order_wheel2);
		WheelView = (LinearLayout) findViewById(R.id.insur_wheelview);

		finsh = (Button) findViewById(R.id.insur_finsh);
		listView = (ListView) findViewById(R.id.insutfin_listview);
		button = (Button) findViewById(R.id.insurdetail_button);
		backimsge = (ImageView) findViewById(R.id.back_feedback);
		feedback = (LinearLayout) findViewById(R.id.feedback_detail);
		feedListview = (ListView) findViewById(R.id.feedback_listview);
	}

	/** 选择车牌号滚轮图标 **/
	public void selectcarcodewheel(final TextView view) {
		// Both wheels are reset to their first entry, and the second wheel starts with the
		// prefixes of the first sheng entry.
		wheelView1.setOffset(1);
		wheelView1.setItems(sheng);
		wheelView1.setSeletion(0);
		wheelView2.setOffset(1);
		wheelView2.setSeletion(0);
		wheelView2.setItems(qianzhui.get(0));
		wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Clears the second wheel's old rows, then loads the prefixes for the chosen
				// entry. The index is reduced by one, so selectedIndex 1 reads qianzhui.get(0).
				// The text view shows that list's first prefix until the second wheel is turned.
				wheelView2.views.removeAllViews();
				wheelView2.setItems(qianzhui.get(selectedIndex - 1));
				view.setText(qianzhui.get(selectedIndex - 1).get(0));
			}
		});
		wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// A pick on the second wheel overwrites the text with that exact prefix.
				view.setText(item);
			}
		});
		// The wheels stay visible until the finish button hides them.
		WheelView.setVisibility(View.VISIBLE);
	}

	/** 保险条款列表适配器 **/
	class InsurAdapter extends BaseAdapter {

		/**
		 * getActivity() is read when the adapter is built, so the adapter must be created while
		 * the fragment is attached, as init does.
		 */
		LayoutInflater mInflater = getActivity().getLayoutInflater();

		/**
		 * Open or closed state for each row position; a position that was never toggled reads
		 * false, so rows start collapsed.
		 */
		private final SparseBooleanArray expanded = new SparseBooleanArray();

		/**
		 * Builds a fresh list on every call: four parent items that all share one list of two
		 * child items. Because getCount and getItem call it each time, objects returned by
		 * different calls are never the same instances.
		 */
		public List<Insurance> getItems() {
			List<Insurance> aa = new ArrayList<Insurance>();
			for (int i = 0; i < 2; i++) {
				Insurance ins = new Insurance();
				ins.Id = "2";
				ins.Name = "zzzz";
				aa.add(ins);
			}

			List<Insurance> data = new ArrayList<Insurance>();
			for (int i = 0; i < 4; i++) {
				Insurance aass = new Insurance();
				aass.Id = "1";
				aass.Name = "ssss";
				aass.insuranceList = aa;
				data.add(aass);
			}
			return data;
		}

		@Override
		public int getCount() {
			// Calls getItems twice and returns its size, which is four.
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View v = convertView;
			// Reuses a recycled row when one is passed in and inflates a new one only otherwise.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.insurdeatil_item, null);

			}
			TextView txtinsuranceName = (TextView) v
					.findViewById(R.id.insur_name);
			final CheckBox checkBox = (CheckBox) v
					.findViewById(R.id.insur_checkbox);
			RelativeLayout rlt = (RelativeLayout) v
					.findViewById(R.id.item_layout);
			final LinearLayout childLayout = (LinearLayout) v
					.findViewById(R.id.insur_chrid);

			final Insurance insurance = (Insurance) getItem(i);
			final int position = i;
			if (insurance != null) {
				txtinsuranceName.setText(insurance.Name);
			}
			rlt.setTag(insurance);
			// 处理内层子元素
			childLayout.removeAllViews();
			for (int j = 0; j < insurance.insuranceList.size(); j++) {
				LinearLayout view = (LinearLayout) getActivity()
						.getLayoutInflater().inflate(
								R.layout.insurdetail_item_child, null);
				TextView txtName = (TextView) view
						.findViewById(R.id.child_name);
				Insurance childInsurance = insurance.insuranceList.get(j);
				if (childInsurance != null) {
					txtName.setText(childInsurance.Name);
				}
				view.setTag(childInsurance);
				childLayout.addView(view);
			}
			// The Insurance object here is freshly built, so its check flag is restored from
			// expanded rather than carried on the object.
			insurance.check = expanded.get(position);
			childLayout.setVisibility(insurance.check ? View.VISIBLE : View.GONE);
			rlt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (insurance.check) {
						insurance.check = false;
						childLayout.setVisibility(View.GONE);
					} else {
						insurance.check = true;
						childLayout.setVisibility(View.VISIBLE);
					}
					// Stores the toggle by position so the state survives the next getView, which
					// would otherwise rebuild the item with check set to false.
					expanded.put(position, insurance.check);
				}
			});
			return v;
		}
	}
}
