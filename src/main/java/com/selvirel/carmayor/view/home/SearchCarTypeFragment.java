/*
 * Searches products by the text typed into a box and shows the results in a pull-to-refresh list.
 * A search button click or a refresh asks the product service for offset "0" and ten rows, while a
 * load-more asks for ten rows starting at the count already cached under "Data_ProductList". The
 * service answers through propertyChange events: a product-list event hides the progress views and
 * redraws the list, and no-more-data and error events only end the loading state and show a toast.
 * The adapter reads its rows from the shared data cache on each call, and tapping a row opens that
 * product's detail fragment over this one.
 */
package com.selvirel.carmayor.view.home;

import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.product.ProductDetailFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchCarTypeFragment extends BaseListFragment {

	private ListView mlsitview;
	private EditText editText;
	private List<ProductModel> models;
	private TextView search;
	private ProductListAdapter adapter;
	/**
	 * Last submitted search text, null before the first search; onRefresh and onLoad repeat it,
	 * and every row shows it as its car name.
	 */
	private String searchName;

	public SearchCarTypeFragment() {
		super();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.searchcartype;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		goloding();
		mlsitview = (ListView) findViewById(R.id.listView);
		editText = (EditText) findViewById(R.id.editSearch);
		search = (TextView) findViewById(R.id.search_button);
		models = new ArrayList<ProductModel>();
		adapter = new ProductListAdapter();
		// Row taps go to this fragment's onItemClick, which takes the product from the tapped
		// row's view holder.
		mlsitview.setOnItemClickListener(this);
		mSwipeLayout.setFooterView(getActivity(), mlsitview,
				R.layout.listview_footer);
		
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays visible until propertyChange hides it on a list, no-more-data or error
				// event.
				mProgressContainer.setVisibility(View.VISIBLE);
				String str = editText.getText().toString();
				// Kept so that a later refresh or load-more repeats the same query.
				searchName = str;
				search(str, "0", "10");

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getView sets the holder as the row tag and stores the drawn product in holder.model, so
		// this is the tapped row's product.
		ProductListAdapter.ViewHolder holder = (ProductListAdapter.ViewHolder) view.getTag();
		ProductModel model = holder.model;
		ProductDetailFragment fragment = ProductDetailFragment.create(
				model.mProductID, 1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// This fragment is hidden, not replaced, and the transaction goes on the back stack, so
		// Back removes the detail and shows the search list again as it was.
		ft.hide(this);
		ft.setTransition(4099);
		ft.addToBackStack(null);
		ft.add(R.id.container, fragment, fragment.getClass().getName());
		ft.commit();
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onRefresh() {
		ProductService service = App.getInstance().getService(
				"Product_Service", ProductService.class);
		// A refresh restarts from offset "0" with ten rows, the same request a new search sends.
		service.asyncGetSearch(this, searchName, "0", "10");
	}

	@Override
	public void onLoad() {
		List<ProductModel> cacheModels = (List<ProductModel>) App.getInstance()
				.getDataCacheService().get("Data_ProductList");
		// With no cached rows there is nothing to page from, so load-more does nothing until a
		// search has returned results.
		if (cacheModels == null || cacheModels.size() <= 0)
			return;

		// The next page starts after the rows already cached: with 20 cached products the request
		// asks for ten rows from offset "20".
		String startid = cacheModels.size() + "";
		ProductService service = App.getInstance().getService(
				"Product_Service", ProductService.class);
		service.asyncGetSearch(this, searchName, startid, "10");
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if ("Pro_Product_List"
				.equalsIgnoreCase(event.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			closeLoading();
			// The adapter takes its rows from the data cache, not from this field, so
			// notifyDataSetChanged below is what makes new results appear.
			models = (List<ProductModel>) event.getNewValue();
			// The adapter is attached on the first result only, so the list shows no rows before a
			// search answers.
			if (mlsitview.getAdapter() == null)
				mlsitview.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} else if ("Pro_No_More_Data"
				.equalsIgnoreCase(event.getPropertyName())) {
			T.showShort(getActivity(), (String) event.getNewValue());
			closeLoading();// 无更多数据时 不调用adapter.notifyDataSetChanged() ,所以须在这表示刷新已经结束
			mProgressContainer.setVisibility(View.GONE);

		} else if ("Pro_Error".equalsIgnoreCase(event
				.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			closeLoading();
			T.showShort(getActivity(), R.string.server_error);
		}

	}

	/**
	 * 商品列表适配器
	 * 
	 *
	 */
	public class ProductListAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public ProductListAdapter() {
			super();
			mInflater = getActivity().getLayoutInflater();
		}

		List<ProductModel> models = null;

		public List<ProductModel> getItems() {
			// Read from the cache on every call, so getCount, getItem and getView all see whatever
			// list was last stored under "Data_ProductList"; without an entry the list is empty.
			return (List<ProductModel>) App.getInstance().getDataCacheService()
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
			ViewHolder holder;
			// A new row inflates product_item and keeps its child views in a ViewHolder tag, so
			// recycled rows skip the lookups.
			if (view == null) {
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

			if (model != null) {
				Picasso.with(getActivity()).load(model.mImage)
						.placeholder(R.drawable.empty_photo).into(holder.mImg);
				holder.mProductName.setText(model.mProductName);
				// The pattern groups thousands and keeps two decimals: an mIntension of
				// "1234567.5" shows as "1,234,567.50"; the value is parsed as a double, so
				// non-numeric text throws NumberFormatException.
				DecimalFormat myformat = new DecimalFormat("###,###,##0.00");
				String income = myformat.format(Double
						.parseDouble(model.mIntension));
				holder.mPrice.setText(income);
				holder.carname.setText(searchName);
				// Cleared first because a recycled row may still show the previous product's
				// parameters.
				holder.mParam1.setText("");
				holder.mParam2.setText("");
				if (model.mDeparam != null) {
					// At most the first two parameters are shown; a product with three shows only
					// the first two, and mParam3 and mParam4 are never set.
					int min = Math.min(2, model.mDeparam.size());
					for (int i = 0; i < min; i++) {
						ProductModel.Deparam deparam = model.mDeparam.get(i);

						switch (i) {
						case 0:
							holder.mParam1.setText(deparam.mDeparamName + ":"
									+ deparam.mDeparamValue);
							break;
						case 1:
							// The second parameter gets a "T" suffix: name "Load" with value "5"
							// shows as "Load:5T".
							holder.mParam2.setText(deparam.mDeparamName + ":"
									+ deparam.mDeparamValue + "T");
							break;
						default:
							break;
						}
					}

				}
				holder.model = model;
			}
			return view;
		}

		public class ViewHolder {
			public ImageView mImg;
			public TextView mProductName;
			public TextView mPrice;
			public TextView mParam1;
			public TextView mParam2;
			public TextView mParam3;
			public TextView mParam4;
			public ProductModel model;
			private TextView carname;
		}
	}

	public void search(String searchName, String statid, String longid) {

		ProductService service = App.getInstance().getService(
				"Product_Service", ProductService.class);
		// Sends a request for offset "0" and ten rows; results arrive later through
		// propertyChange.
		service.asyncGetSearch(this,searchName, "0", "10");

	}

}
