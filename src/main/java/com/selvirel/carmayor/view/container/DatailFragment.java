/*
 * Shows a product detail screen with a slide-in selection panel and a list of property groups,
 * each row drawn as a flow of radio buttons. create packs a brand name into the fragment
 * arguments. init wires click handling for its buttons, fills list1 with eleven labels and
 * attaches ProAdapter to the list. onClick slides the panel in or out on the select and back
 * buttons. ProAdapter builds two Property entries that share list1, and each row rebuilds its
 * FlowRadioGroup with one button per titles entry.
 */
package com.selvirel.carmayor.view.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.Property;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.custom.FlowRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class DatailFragment extends BaseCommonFragment {
	private ListView prolistview;
	private View select_detail;
	private ProAdapter adapter;
	private Animation  in,out;
	private Button finsh;
	/**
	 * Option labels shared by every Property; it must hold at least titles.length entries, since
	 * addRadio indexes it by that count.
	 */
	List<String> list1;
	private final String[] titles = { "aaaaaa", "bbbb", "ccccccccc", "ddd",
			"fffff", "eee","gggggggg","hhhhhhhhhhhhhhh","iiiiiiii","gggggg","jkkkkkkkk" };

	private FlowRadioGroup radioGroup;
	private TextView selet;

	/**
	 * Static factory that stores the brand name in the arguments Bundle under the key
	 * "Brand_Name".
	 */
	public static DatailFragment create(String Brand_Name) {
		DatailFragment fragment = new DatailFragment();

		Bundle bundle = new Bundle();
		bundle.putString("Brand_Name", Brand_Name);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.ceshihuadong_detail;
	}
	@Override
	protected void init() {
		super.init();
		select_detail=(View) findViewById(R.id.select_detail);
		in=AnimationUtils.loadAnimation(getActivity(), R.anim.select_in);
		out=AnimationUtils.loadAnimation(getActivity(), R.anim.select_out);	
		// Every id here must exist in the layout; a missing one makes findViewById return null and
		// the setOnClickListener call throw.
		int[] idx = { R.id.btnShopping_d, R.id.add_shopping, R.id.buy_shopping,
				R.id.select_back, R.id.finsh, R.id.button_minus,
				R.id.num_text, R.id.button_add,R.id.select,R.id.more_detail };
		for (int i = 0; i < idx.length; i++) {
			((View) findViewById(idx[i])).setOnClickListener(this);
		}
		list1 = new ArrayList<String>();
		String s;
		// Produces the labels ssss0 to ssss10, eleven entries, the same count as titles.
		for (int i = 0; i<11; i++) {
			 s="ssss"+i;
		list1.add(s);
		}
		
		adapter=new ProAdapter();
		prolistview=(ListView) findViewById(R.id.listView);
		prolistview.setAdapter(adapter);
		

	}
	
	@Override
	public void onClick(View v) {
		// Base handling runs first; this method then handles only the panel's show and hide ids.
		super.onClick(v);
            int id=v.getId();
      if (id == R.id.select_back) {
			// The back id plays the out animation and hides the panel; the select id does the
			// reverse with the in animation.
			select_detail.startAnimation(out);
			select_detail.setVisibility(View.GONE);
		} else if (id == R.id.select) {
			select_detail.startAnimation(in);
			select_detail.setVisibility(View.VISIBLE);
		}
            
		
	}
	
	public class ProAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
		
		
		public ProAdapter() {
		mInflater = getActivity().getLayoutInflater();
		
	}
		/**
		 * Builds a fresh two-entry list on every call, so getCount and getItem each rebuild it,
		 * and both entries point at the same list1.
		 */
		public List<Property> getItems() {
			List<Property> list = new ArrayList<Property>();
			Property property;			
			for(int i=0;i<2;i++){
				property = new Property();
				property.Id ="1";
				property.Name="ssss"+i;
				property.propertyList = list1;
			list.add(property);
			}			
			return list;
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
			ItemHolder itemHolder = null;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.properlist_item, null);
				itemHolder = new ItemHolder();
				itemHolder.name = (TextView) convertView.findViewById(R.id.tag_title);
				itemHolder.radioGroup = (FlowRadioGroup) convertView.findViewById(R.id.flow_radiogroup);
	
				convertView.setTag(itemHolder);
			} else {
				if (convertView.getTag() instanceof ItemHolder) {
					itemHolder  = (ItemHolder) convertView.getTag();
					
				}
			}

			Property item = (Property)getItem(position);
			if(item != null){
				
					itemHolder.name.setText(item.Name);
					// Removes buttons left from a recycled row before adding, otherwise each
					// rebind would append another full set.
					itemHolder.radioGroup.removeAllViews();
					addRadio(itemHolder.radioGroup,item.propertyList);
				    			    
			}
			return convertView;
		}
	
     
	

		  public class ItemHolder {
			TextView name;
			FlowRadioGroup radioGroup;
		 }
		  
		  /**
		   * Scales by screen density and truncates toward zero; 32 dp gives 48 px at density 1.5
		   * and 88 px at 2.75.
		   */
		  public int dp2px(int dpValue) {
				// 获取屏幕密度
				float density = getResources().getDisplayMetrics().density;

				return (int) (dpValue * density);
			}

		  
			/**
			 * The loop count comes from titles but the text from list at the same index, so a list
			 * shorter than titles throws IndexOutOfBoundsException.
			 */
			private void addRadio(FlowRadioGroup radioGroup,List<String> list) {
				for (int i = 0; i < titles.length; i++) {

					RadioButton btn = new RadioButton(getActivity());
					btn.setHeight(dp2px(32));
					btn.setTextSize(16);
					btn.setPadding(15, 5, 15, 5);
					// A transparent button drawable hides the radio circle, leaving only the text
					// and the selector background.
					btn.setButtonDrawable(getResources().getDrawable(
							android.R.color.transparent));
					btn.setTextColor(getResources().getColorStateList(
							R.color.select_button_textbg));
					btn.setBackgroundResource(R.drawable.select_detail_bg);
					btn.setText(list.get(i));

					radioGroup.addView(btn);
				}

			}
		  
		  
	}

}
