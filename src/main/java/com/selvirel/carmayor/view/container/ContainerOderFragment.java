/*
 * Shows an order confirmation screen for the products passed to the constructor. init inflates a
 * header with the current user's nickname and user name and a footer with the goods price and
 * freight, and places both around a ListView fed by ContaOrderAdapter. It then sums quantity times
 * unit price over productModels and writes that sum plus the footer's freight text into txtTotal.
 * The address row opens SelectAddresFragment, and the settlement button shows a toast. The adapter
 * reads productModels directly, so the list given to the constructor is the one both displayed and
 * totalled.
 */
package com.selvirel.carmayor.view.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.ShopCarModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ContainerOderFragment extends BaseCommonFragment{

	private ListView listview;
	private ContaOrderAdapter mAdapter;
	private View mHead;//head部分
	private TextView txtName;
	private TextView txtPhone;	
	private TextView txtTotal;	
	private TextView priceword,freight;
	private TextView loction;	
	private TextView btnSettlement;
	private RelativeLayout select_addres;
	private SlidePopWin messagePopupWindow;
	private List<ShopCarModel> models = new ArrayList<ShopCarModel>();
	/**
	 * Empty by default, so the no-argument constructor gives an order with no rows and a price of
	 * 0.00.
	 */
	private List<ProductModel> productModels = new ArrayList<ProductModel>();
	private JSONArray mOrderArray;
	private int mPayType;
	private  ArrayList mOrderid;
	private boolean   mClose;//是否关闭
	private Bundle bundle;
	private String resultStatus;
	private String  resultInfo;
	private Double mAllTotal = 0.0;
	
	/**
	 * Stores the caller's list reference itself; the adapter and the price loop in init both read
	 * this field.
	 */
	public ContainerOderFragment(List<ProductModel> productModels){
		this.productModels = productModels;
	}

	public ContainerOderFragment(){
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.containeroder;
	}

	@Override
	protected void init() {
		super.init();
		// Header and footer are inflated without a parent; the ListView lays them out once they
		// are added with addHeaderView and addFooterView.
		mHead = getActivity().getLayoutInflater().inflate(
				R.layout.order_container_head, null);
		View feet =getActivity().getLayoutInflater().inflate(R.layout.oeder_container_feet, null);     
		txtName = (TextView) mHead.findViewById(R.id.txtNickname);
		txtPhone = (TextView) mHead.findViewById(R.id.txtPhone);
		
		loction = (TextView) mHead.findViewById(R.id.loction);
		
		// txtTotal is looked up in the fragment's own layout, not in the header or footer.
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		
		priceword = (TextView) feet.findViewById(R.id.price_word);
		freight = (TextView) feet.findViewById(R.id.freight);
		
		listview = (ListView) findViewById(R.id.listView);
		listview.addHeaderView(mHead);
		listview.addFooterView(feet);
		// The adapter is created here, once the fragment has an activity, because its constructor
		// takes the activity's inflater.
		listview.setAdapter(mAdapter = new ContaOrderAdapter());
		// Assumes a logged-in user; a null user would throw on the next line.
		User user = App.getInstance().getUserService().getCurrentUser();
		txtName.setText(user.mNickName);
		txtPhone.setText(user.mUserName);
		
				
		mAdapter.notifyDataSetChanged();
		double price = 0.00;
		// mNum goes through a string so parseDouble takes it whatever its numeric type; mIntension
		// must hold a decimal number or parseDouble throws NumberFormatException. Example: 2 of
		// "15.5" plus 1 of "100" gives 131.0.
		for(ProductModel tt:productModels){
			price = price + (Double.parseDouble(""+tt.mNum)*Double.parseDouble(tt.mIntension));			
		}
		
		// The pattern groups thousands and always shows two decimals, so 1234.5 becomes "1,234.50"
		// and 0 becomes "0.00".
		priceword.setText(new DecimalFormat("###,###,##0.00").format(price)); 
		// use the raw sum; the formatted text may contain grouping separators
		double total = price+Double.parseDouble(freight.getText().toString());
		// The freight text comes from the footer layout and must parse as a number; with "10" the
		// example sum of 131.0 shows as "141.00".
		txtTotal.setText(new DecimalFormat("###,###,##0.00").format(total));
		
		// Both views belong to the fragment layout, and their clicks go to onClick below.
		int[] idx = {R.id.btnSettlement,R.id.select_addres};
		for (int i = 0; i < idx.length; i++) {
			((View)findViewById(idx[i])).setOnClickListener(this);
	    }
		
		 initPopWin();
		
	}
	
	/**
	 * Builds the slide-up window once, giving its top and bottom entries the two payment labels,
	 * with the fragment passed as its second argument.
	 */
	private void initPopWin(){
		messagePopupWindow = new SlidePopWin(getActivity(),this);
		messagePopupWindow.setTop(0, getResources().getString(R.string.pay_aliay));		
		messagePopupWindow.setBottom(0, getResources().getString(R.string.pay_wx));
	}
	
	/**
	 * Rows are the ordered products themselves; getCount treats a null list as empty.
	 */
	class ContaOrderAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ContaOrderAdapter() {
			mInflater = getActivity().getLayoutInflater();
		}

		public List<ProductModel> getItems() {
			
			return productModels;
		}

		public int getCount() {

			return getItems() != null ? getItems().size() : 0;
		}

		public Object getItem(int position) {

			return getItems() != null ? getItems().get(position) : null;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = null;

			// View-holder pattern: the findViewById lookups run only when a row is first inflated,
			// and recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				item = new Item();
				convertView = mInflater.inflate(R.layout.order_item, null);
				item.name = (TextView) convertView
						.findViewById(R.id.txtProductName_s);
				item.image = (ImageView) convertView
						.findViewById(R.id.image_s);
				item.deparam[0] = (TextView) convertView
						.findViewById(R.id.deparam1_s);
				item.deparam[1] = (TextView) convertView
						.findViewById(R.id.deparam2_s);
				item.deparam[2] = (TextView) convertView
						.findViewById(R.id.deparam3_s);
				item.deparam[3] = (TextView) convertView
						.findViewById(R.id.deparam4_s);
				item.price= (TextView) convertView
						.findViewById(R.id.txtPrices);
				item.num= (TextView) convertView
						.findViewById(R.id.txtNum);
				
				convertView.setTag(item);
			} else {
				if (convertView.getTag() instanceof Item) {
					item = (Item) convertView.getTag();
				}
			}

			ProductModel mProductModel = (ProductModel) getItem(position);			
				    item.name.setText(mProductModel.mProductName);
				    item.num.setText("X"+mProductModel.mNum);				    
				    Picasso.with(getActivity())
						   .load(mProductModel.mImage)
						   .placeholder(R.drawable.empty_photo)
						   .into(item.image);
				    // Shows the unit price from mIntension, not quantity times price.
				    item.price.setText(new DecimalFormat("###,###,###,##0.00").format(Double.parseDouble(mProductModel.mIntension)));
				    // Only types 0, 1 and 2 get a label. Any other value clears deparam[2].
				    if(mProductModel.mType == 0){
				    	item.deparam[2].setText(R.string.shop_type_car);
				    }else if(mProductModel.mType == 1){
				    	item.deparam[2].setText(R.string.shop_type_xian);				    
				    }else if(mProductModel.mType == 2){
				    	item.deparam[2].setText(R.string.shop_type_yang);
				    }else{
				    	item.deparam[2].setText("");
				    }
				    				    
				    // At most two parameters fill slots 0 and 1, and leftover slots are cleared so
				    // a recycled row keeps no text from its previous product. Example: one
				    // parameter fills slot 0 and blanks slot 1.
				    int nums = Math.min(2, mProductModel.mDeparam.size());
					for(int i=0;i<nums;i++){						
						ProductModel.Deparam mDeparam = mProductModel.mDeparam.get(i);
						item.deparam[i].setText(mDeparam.mDeparamName+":  "+mDeparam.mDeparamValue);
					}
					for(int i=nums;i<2;i++){
						item.deparam[i].setText("");
					}


			return convertView;
		}

		class Item {
			TextView name,for_btn;
			TextView num,price;
			/**
			 * Ten slots are allocated; getView looks up slots 0 to 3 and writes only to 0, 1 and
			 * 2.
			 */
			TextView[] deparam = new TextView[10];
			ImageView image;
		}
	}
	
	

	@Override
	public void onClick(View v) {          
		int id = v.getId();
		//跳转选择和编辑收货地址
		if (id == R.id.select_addres) {
			jumpTo(new SelectAddresFragment());
		//结算
		} else if (id == R.id.btnSettlement) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(getActivity(), "shjgj", 0).show();	
		}
	}
	

	

}
