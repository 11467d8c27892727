/*
 * Lists delivery addresses and lets the user add or edit one. init attaches AddresAdapter to the
 * list and makes the add row open AlterAddresFragment with 0 and no address. The adapter generates
 * five identical addresses from string resources on each call. Each row's edit button opens
 * AlterAddresFragment with 1 and that row's address.
 */
package com.selvirel.carmayor.view.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.Addres;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectAddresFragment extends BaseCommonFragment {
	private ListView mlistview;
	private TextView  noneaddres;
	private AddresAdapter adapter;
	private RelativeLayout addaddres;
	@Override
	protected int getLayoutID() {
		return R.layout.selectaddres_fragment;
	}

	@Override
	protected void init() {
		super.init();
       
		mlistview = (ListView) findViewById(R.id.addres_list);
		mlistview.setAdapter(adapter = new AddresAdapter());
		adapter.notifyDataSetChanged();
		noneaddres=(TextView) findViewById(R.id.none_addres);
		addaddres=(RelativeLayout) findViewById(R.id.add_addres);
		addaddres.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				jumpTo(new AlterAddresFragment(0,null));
			}
		});

	}
     
	class AddresAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		
		public AddresAdapter() {
			mInflater = getActivity().getLayoutInflater();
			
		}
		/**
		 * Builds a new list of five entries on every call, so getCount, getItem and getView each
		 * get fresh Addres objects filled from string resources and fixed strings.
		 */
		public List<Addres> getItems() {
			List<Addres> list = new ArrayList<Addres>();
			Addres addres;			
			for(int i=0;i<5;i++){
				addres = new Addres();
				addres.Name=getResources().getString(R.string.app_name);
				addres.Phone="10000000000";
				addres.Postalcode="742100";
				addres.City=getResources().getString(R.string.city);
				addres.Street=getResources().getString(R.string.straddres);
				addres.Info=getResources().getString(R.string.addresinfo);
				list.add(addres);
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
			Item item = null;

			// Holder lookups run once per inflated row; a recycled row reuses the holder stored in
			// its tag.
			if (convertView == null) {
				item = new Item();
				convertView = mInflater.inflate(R.layout.addres_item, null);
				item.name = (TextView) convertView
						.findViewById(R.id.txtNickname);
				item.phone = (TextView) convertView
						.findViewById(R.id.txtPhone);
				item.addres = (TextView) convertView
						.findViewById(R.id.loction);
				item.delete = (LinearLayout) convertView
						.findViewById(R.id.delete_addres);
				item.edit = (LinearLayout) convertView
						.findViewById(R.id.edit_addres);
				convertView.setTag(item);
			} else {
				if (convertView.getTag() instanceof Item) {
					item = (Item) convertView.getTag();
					
				}
			}

			// Reads getItems directly rather than getItem; the variable is final so the edit
			// listener below can capture it.
			final  Addres addres = (Addres) getItems().get(position);
			
			if(addres != null){
				    item.name.setText(addres.Name);
				    item.phone.setText(addres.Phone);	
				    // Only Info is shown as the address line; City, Street and Postalcode are set
				    // but not displayed.
				    item.addres.setText(addres.Info);				    			    
			}
			// The listener is replaced on every bind, so a recycled row opens the address at its
			// current position, not the one it first showed.
			item.edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpTo(new AlterAddresFragment(1, addres));
					
				}
			});
			return convertView;
		}

		class Item {
			TextView name;
			TextView phone;
			TextView addres;
			LinearLayout delete;
			LinearLayout edit;
		}
	}
	
}
