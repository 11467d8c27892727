/*
 * Shows the series of one brand with the models under each series, and acts on a tap on a model.
 * init reads the brand id, brand name and the "to" mode from the arguments that create packs, then
 * asks the product service for car types. The adapter reads its rows from the data cache under
 * "Data_CarTypeList", and a "Pro_CarType_List" event redraws them. Each row shows a series name
 * plus one child view per sub-model. Tapping a sub-model either opens the product list for it (to
 * is 0) or stores its id and name in the cache, pops back and refreshes the quick-map screen (to
 * is 1).
 */
package com.selvirel.carmayor.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.product.ProductListFragment;
import com.selvirel.carmayor.view.quickbuycar.QuickMapFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;

public class SelectBrand extends BaseCommonFragment {

	private ListView mListView;

	private BrandAdapter adapter;
	private String mBrandID;
	private View mProgressContainer;
	private TextView title;
	/**
	 * Picks what a sub-model tap does: 0 opens the product list, 1 hands the choice back to the
	 * quick-map screen; any other value only updates mBrandID and ximap.
	 */
	private int to;
	/**
	 * Holds the tapped sub-model's "id" and "name"; in mode 1 it is put in the cache under
	 * "Data_HomeCarxi".
	 */
	private HashMap<String, String> ximap;

	/**
	 * Arguments go into a Bundle so they survive the fragment being recreated; init reads them
	 * back, and a missing "to" reads as 0.
	 */
	public static SelectBrand create(int require, String brandid,
			String brandname, int to) {
		SelectBrand brandlist = new SelectBrand();
		Bundle bundle = new Bundle();

		bundle.putInt("Require", require);
		bundle.putInt("to", to);
		bundle.putString("Brand_ID", brandid);
		bundle.putString("Brand_Name", brandname);
		brandlist.setArguments(bundle);
		return brandlist;

	}

	@Override
	protected int getLayoutID() {
		return R.layout.select_brand;
	}

	@Override
	protected void init() {
		super.init();
		title = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.brandlist);
		mProgressContainer = findViewById(R.id.progressContainer);
		goloding();
		// 获取当前车型
		getArguments().getInt("Require", 3);
		// 获取品牌名称
		String brandname = getArguments().getString("Brand_Name", "");
		
		to = getArguments().getInt("to");
		ximap = new HashMap<>();
		// 获取品牌id
		mBrandID = getArguments().getString("Brand_ID", "0");
		adapter = new BrandAdapter();
		title.setText(brandname);
		// 请求车型
		ProductService mProductService = App.getInstance().getService(
				"Product_Service", ProductService.class);
		// The request is sent before the adapter is set; rows appear once the cache entry exists
		// and the Pro_CarType_List event calls notifyDataSetChanged.
		mProductService.asyncGetCarType(SelectBrand.this, mBrandID);
		mListView.setAdapter(adapter);
		mProgressContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if ("Pro_CarType_List".equalsIgnoreCase(event
				.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else if ("Pro_Error".equalsIgnoreCase(event
				.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			T.showLong(getActivity(), R.string.server_error);
		}
	}

	/**
	 * 车型列表适配器
	 * 
	 *
	 */
	public class BrandAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public BrandAdapter() {
			super();
			mInflater = getActivity().getLayoutInflater();
		}

		public List<BrandModel> getItems() {
			return (List<BrandModel>) App.getInstance()
					.getService("DataCache_Service", DataCacheService.class)
					.get("Data_CarTypeList");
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
			View view;
			// Rows are recycled without a holder, so the child lookups below run on every call.
			if (convertView == null)
				view = mInflater.inflate(R.layout.cartype_item, null);
			else
				view = convertView;
			TextView mCarType = (TextView) view.findViewById(R.id.txtCarType);
			LinearLayout mSubContainer = (LinearLayout) view
					.findViewById(R.id.subContainer);

			BrandModel model = (BrandModel) getItem(position);
			if (model != null) {
				mCarType.setText(model.mBrandName);// 取品牌名称

				mSubContainer.setVisibility(View.VISIBLE);
				// Emptied before rebuilding so a recycled row does not keep the sub-model views of
				// the series it showed before.
				mSubContainer.removeAllViews();
				// 取车型
				for (int j = 0; j < model.mBrandModels.size(); j++) {
					// 获取layout文件
					LinearLayout cartype_layout = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(
									R.layout.cartype_item_list, null);
					LinearLayout cartype = (LinearLayout) cartype_layout
							.findViewById(R.id.type);

					TextView mType_name = (TextView) cartype_layout
							.findViewById(R.id.type_name);
					TextView type_price = (TextView) cartype_layout
							.findViewById(R.id.type_price);
					ImageView sit = (ImageView) cartype_layout
							.findViewById(R.id.imgs);
					TextView priceright = (TextView) cartype_layout
							.findViewById(R.id.priceright);

					BrandModel brandModel = (BrandModel) model.mBrandModels
							.get(j);
					mType_name.setText(brandModel.mBrandName);
					// A min_price of the text "null" means no price: the row shows the none_price
					// string and hides priceright; otherwise it shows a range such as "10--15".
					if (!brandModel.min_price.equals("null")) {
						type_price.setText(brandModel.min_price + "--"
								+ brandModel.max_price);
					} else {
						String str = getResources().getString(
								R.string.none_price);
						type_price.setText(str);
						priceright.setVisibility(View.GONE);
					}
					Picasso.with(getActivity()).load(brandModel.mBrandUrl)
							.into(sit);
					// The tag carries the sub-model to the click listener, so one listener class
					// serves every child view.
					cartype_layout.setTag(brandModel);
					cartype_layout.setOnClickListener(new View.OnClickListener() {

						
						@Override
						public void onClick(View v) {
							BrandModel model = (BrandModel) v.getTag();
							mBrandID = model.mBrandID;
							// This local 1 is what ProductListFragment.create receives; the branch
							// itself is chosen by the field SelectBrand.this.to.
							int to = 1;
							ximap.put("id", model.mBrandID);
							ximap.put("name",model.mBrandName);
							if (SelectBrand.this.to == 0) {
							jumpTo(ProductListFragment.create(mBrandID, to, 0));
							} else if(SelectBrand.this.to == 1){
								 // Pops this screen, puts the choice in the cache, then finds the
								 // quick-map fragment by its class-name tag and calls refresh, so
								 // it can read "Data_HomeCarxi".
								 getFragmentManager()
									.popBackStack();
								 DataCacheService  mDataCacheService = App
												.getInstance()
												.getService(
														"DataCache_Service",
														DataCacheService.class);
								mDataCacheService.put("Data_HomeCarxi", ximap);
								
								QuickMapFragment fragment = (QuickMapFragment) getFragmentManager().findFragmentByTag(
										QuickMapFragment.class.getName());
							     fragment.refresh();
							}
						}
					});
					mSubContainer.addView(cartype_layout);

				}

			}
			return view;
		}
	}

}
