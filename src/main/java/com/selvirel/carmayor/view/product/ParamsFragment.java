/*
 * Shows the parameter groups of one product as a list, each group row holding a name and a stack
 * of name/value sub-rows. create() stores the product id in the arguments, and init() reads it
 * back, starts asyncGetParams with this fragment as the listener and shows the progress view. The
 * reply arrives through propertyChange(): on "Pro_Product_All_Params" the adapter is refreshed and
 * rereads the cached "Data_ProductGroup_AllDeparam" list, while "Pro_Error" only hides the
 * progress view and reports a server error. The adapter holds no data of its own and reads the
 * cache on every call.
 */
package com.selvirel.carmayor.view.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.Param;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ParamsFragment extends BaseCommonFragment {

	private ParamAdapter adapter;

	private ListView mListView;

	private TextView title;

	private String mBrandID;

	private View mProgressContainer;

	/**
	 * The id travels in the arguments so init() can still read it after the framework recreates
	 * the fragment.
	 */
	public static ParamsFragment create(String productid) {
		ParamsFragment fragment = new ParamsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("productid", productid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.paramsfragment;
	}

	@Override
	protected void init() {
		super.init();
		mListView = (ListView) findViewById(R.id.paramslist);
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		goloding();
		adapter = new ParamAdapter();
		App.getInstance().getService("Product_Service",
				ProductService.class).asyncGetParams(this,
				getArguments().getString("productid"));
		mListView.setAdapter(adapter);
		mProgressContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("Pro_Product_All_Params".equalsIgnoreCase(event
				.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else if ("Pro_Error".equalsIgnoreCase(event.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			T.showLong(getActivity(), R.string.server_error);
		}
	}

	class ParamAdapter extends BaseAdapter {

		LayoutInflater mInflater = getActivity().getLayoutInflater();

		/**
		 * Reads the cache on each call, so getCount() returns 0 while no list is cached.
		 */
		public List<Param> getItems() {
			return (List<Param>) App
					.getInstance()
					.getService("DataCache_Service",
							DataCacheService.class)
					.get("Data_ProductGroup_AllDeparam");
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
			if (convertView == null) {
				view = mInflater.inflate(R.layout.cartype_item, null);
			}

			TextView txtCarType = (TextView) view.findViewById(R.id.txtCarType);
			LinearLayout subContainer = (LinearLayout) view
					.findViewById(R.id.subContainer);

			Param model = (Param) getItem(position);
			if (model != null) {// show data
				txtCarType.setText(model.Name);
				subContainer.setVisibility(View.VISIBLE);
				// A recycled row still holds the sub-rows of the group it showed before, so it is
				// cleared before new ones are added. A group with 5 params then ends with exactly
				// 5 sub-rows.
				subContainer.removeAllViews();

				Param sub;
				LinearLayout itemLayout;
				LinearLayout param;
				TextView deparam1, deparam2;
				for (int i = 0; i < model.paramList.size(); i++) {
					itemLayout = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(R.layout.param_item,
									null);
					param = (LinearLayout) itemLayout.findViewById(R.id.param);
					deparam1 = (TextView) itemLayout
							.findViewById(R.id.deparamName);
					deparam2 = (TextView) itemLayout
							.findViewById(R.id.deparamContent);
					sub = model.paramList.get(i);
					deparam1.setText(sub.Name);
					// A value holding the literal text "null" is shown as an empty cell instead.
					if (!sub.Vale.equals("null")) {
						deparam2.setText(sub.Vale);
					} else {
						deparam2.setText("");
					}
					subContainer.addView(itemLayout);
				}
			}
			return view;
		}

	}
}
