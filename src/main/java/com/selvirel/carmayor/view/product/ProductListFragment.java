/*
 * Shows a paged list of products for one brand and, depending on the "to" argument, either opens a
 * product's detail page or hands the picked product back to the quick-buy page. The list lives in
 * the data cache under "Data_ProductList". init() and onRefresh() request the first 10 items, and
 * onLoad() requests the next 10 starting at the current size. propertyChange() refreshes the
 * adapter and closes the loading indicator when the service reports back. The adapter reads the
 * cached list on every call and stores each row's ProductModel in its ViewHolder, which
 * onItemClick() then uses to act on the tapped row.
 */
package com.selvirel.carmayor.view.product;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.quickbuycar.QuickDeatilFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductListFragment extends BaseListFragment {

	private ProductListAdapter mAdapter;

	private ListView mListView;

	private String mBrandID = "0";

	private int mType;

	/**
	 * Chooses what a tap does: 0 opens the detail page, 1 returns the product to the quick-buy
	 * page, and other values do nothing.
	 */
	private int to;

	/**
	 * Reused for every pick, so each selection overwrites the same "id" and "name" entries in the
	 * one map object that is put into the cache.
	 */
	private HashMap<String, String> xingmap;

	public static ProductListFragment create(String brandid, int type, int to) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("mBrandID", brandid);
		bundle.putInt("type", type);
		bundle.putInt("to", to);
		ProductListFragment fragment = new ProductListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_product_list;
	}

	@Override
	protected void init() {
		super.init();
		mBrandID = getArguments().getString("mBrandID");
		mType = getArguments().getInt("type");
		to = getArguments().getInt("to");
		xingmap = new HashMap<>();
		App.getInstance()
				.getService("Product_Service", ProductService.class)
				.asyncGetProductList(this, mBrandID, "0", "10");
		
		// Replacing the cached list with an empty one means the adapter shows no rows from an
		// earlier list until results arrive.
		App.getInstance().getDataCacheService()
				.put("Data_ProductList", new ArrayList<ProductModel>());
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDivider(null);
		mListView.setDividerHeight(10);
		mListView.setAdapter(mAdapter = new ProductListAdapter());
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(this);
		mSwipeLayout.setFooterView(getActivity(), mListView,
				R.layout.listview_footer);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onRefresh() {
		App.getInstance()
				.getService("Product_Service", ProductService.class)
				.asyncGetProductList(this, mBrandID, "0", "10");
	}

	@Override
	public void onLoad() {
		List<ProductModel> models = (List<ProductModel>) App.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("Data_ProductList");
		if (models != null && models.size() > 0) {
			// The offset is the number of items already cached: with 20 products shown, the
			// request asks for 10 starting at "20". With nothing cached, no request is made.
			String startid = models.size() + "";

			App.getInstance()
					.getService("Product_Service",
							ProductService.class)
					.asyncGetProductList(this, mBrandID, startid, "10");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (R.id.listView == parent.getId()) {
			ProductListAdapter.ViewHolder holder = null;
			// Only rows that carry a ViewHolder tag can be acted on; any other view is ignored.
			if (view.getTag() != null
					&& view.getTag() instanceof ProductListAdapter.ViewHolder) {
				holder = (ProductListAdapter.ViewHolder) view.getTag();
			} else {
				return;
			}
			ProductModel model = holder.model;
			if(to == 0){
				// Hiding this fragment instead of replacing it, and adding the transaction to the
				// back stack, lets the back button bring the list back as it was.
				ProductDetailFragment fragment = ProductDetailFragment.create(
						model.mProductID, 1);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.hide(this);
				ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.add(R.id.container, fragment, fragment.getClass().getName());
				ft.commit();
			}else if(to == 1){
				// hand the chosen car model back to the quick-buy page
				xingmap.put("id", model.mProductID);
				xingmap.put("name", model.mProductName);
				// The list is popped off the back stack, and the chosen product is written to the
				// cache under "Data_HomeCarxing" before refresh() is called on the quick-buy
				// fragment found by its class-name tag.
				getFragmentManager().popBackStack();

				DataCacheService mDataCacheService = App.getInstance()
						.getService("DataCache_Service",
								DataCacheService.class);
				mDataCacheService.put("Data_HomeCarxing", xingmap);
				QuickDeatilFragment fragment = (QuickDeatilFragment) getFragmentManager()
						.findFragmentByTag(QuickDeatilFragment.class.getName());
				fragment.refresh();
			}
			
		} else if (R.id.drawerListView == parent.getId()) {
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if ("Pro_Product_List".equalsIgnoreCase(event.getPropertyName())) {
			mAdapter.notifyDataSetChanged();
			closeLoading();
		} else if ("Pro_No_More_Data".equalsIgnoreCase(event
				.getPropertyName())) {
			// The event's new value is cast to String, so this event must carry the message text.
			T.showShort(getActivity(), (String) event.getNewValue());
			mAdapter.notifyDataSetChanged();
			closeLoading();
		}
	}

	public class ProductListAdapter extends BaseAdapter {

		LayoutInflater mInflater = getActivity().getLayoutInflater();

		public class ViewHolder {
			public ImageView mImg;
			public TextView mProductName;
			public TextView carname;
			public TextView mPrice;
			public TextView mParam1;
			public TextView mParam2;
			public TextView mParam3;
			public TextView mParam4;
			public ProductModel model;
		}

		/**
		 * Reads the cache on every call, so rows always follow whatever list is stored under
		 * "Data_ProductList" at that moment.
		 */
		public List<ProductModel> getItems() {
			return (List<ProductModel>) App
					.getInstance()
					.getService("DataCache_Service",
							DataCacheService.class)
					.get("Data_ProductList");
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (convertView == null) {
				// Views are found once per inflated row and kept in the ViewHolder tag, so
				// recycled rows skip the lookups.
				view = mInflater.inflate(R.layout.product_item, null);
				holder = new ViewHolder();
				holder.mImg = (ImageView) view.findViewById(R.id.image);
				holder.mProductName = (TextView) view
						.findViewById(R.id.txtProductName);
				holder.carname = (TextView) view.findViewById(R.id.car_name);
				holder.mPrice = (TextView) view.findViewById(R.id.txtPrice);
				holder.mParam1 = (TextView) view.findViewById(R.id.deparam0);
				holder.mParam2 = (TextView) view.findViewById(R.id.deparam1);
				holder.mParam3 = (TextView) view.findViewById(R.id.deparam2);
				holder.mParam4 = (TextView) view.findViewById(R.id.deparam3);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ProductModel model = (ProductModel) getItems().get(position);

			if (model != null) {// show data
				holder.carname.setVisibility(View.GONE);

				Picasso.with(getActivity()).load(model.mImage)
						.placeholder(R.drawable.empty_photo).into(holder.mImg);
				holder.mProductName.setText(model.mProductName);
				// Formats the price string with two decimals and grouping: "123456.7" becomes
				// 123,456.70 where the default locale groups with commas.
				NumberFormat nf = new DecimalFormat("###,###,##0.00");
				holder.mPrice.setText(nf.format((Double
						.parseDouble(model.mIntension))));
				// Both fields are blanked first because a recycled row may still show the params
				// of another product. A model with one entry then leaves the second field blank.
				holder.mParam1.setText("");
				holder.mParam2.setText("");
				if (model.mDeparam != null) {
					int lenght = Math.min(2, model.mDeparam.size());
					for (int i = 0; i < lenght; i++) {
						ProductModel.Deparam entry = model.mDeparam.get(i);
						switch (i) {
						case 0:
							holder.mParam1.setText(entry.mDeparamName + ":"
									+ entry.mDeparamValue);
							break;
						case 1:
							holder.mParam2.setText(entry.mDeparamName + ":"
									+ entry.mDeparamValue);
							break;
						}
					}
				}
				// onItemClick() reads this to know which product the tapped row shows.
				holder.model = model;
			}
			return view;
		}
	}

}
