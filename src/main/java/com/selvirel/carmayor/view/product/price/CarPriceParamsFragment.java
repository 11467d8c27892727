/*
 * Lists a product's parameters as name and value rows in a ListView, fetched through
 * ProductService when the view is set up. The reply is signalled by the
 * "Pro_Product_Detail_Params" event. After it, the list is read from the data cache entry
 * "Data_ProductDetail_CarDeparam", not from the event, and passed to showParams, which builds a
 * SimpleAdapter over maps keyed "name" and "content". The list is then sized to the total height
 * of its rows and dividers. Parameter or data error events pass the event's message to
 * T.showShort.
 */
package com.selvirel.carmayor.view.product.price;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductModel.Deparam;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarPriceParamsFragment extends BaseCommonFragment{
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * These maps back the adapter; they are created together with it and cleared when a null or
	 * empty list arrives.
	 */
	List paramList;
	
	List items = new ArrayList();
	
	public static CarPriceParamsFragment newInstance(String productId) {
		CarPriceParamsFragment fragment = new CarPriceParamsFragment();
		Bundle args = new Bundle();
		args.putString("productid", productId);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * A null or empty list clears the existing rows and refreshes the adapter, and before the
	 * first build there is nothing to clear. Rows are built only once, so after the adapter
	 * exists, later non-empty lists leave the rows as they are.
	 */
	public void showParams(List<Deparam> datas){
		if(datas == null){
			if(paramList != null){
				paramList.clear();
				if(listView.getAdapter() != null)
					((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
			return;
		}
		
		if(datas.size() <= 0){
			if(paramList != null){
				paramList.clear();
				((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
			return;
		}
		
		if(adapter == null){
			// from and to pair each map key with a row view: "name" goes to deparamName and
			// "content" to deparamContent in param_item.
			String[] from = {"name", "content"};
			int[] to = {R.id.deparamName, R.id.deparamContent};
			
			paramList = new ArrayList();
			
			for(Deparam data : datas){
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put(from[0], data.mDeparamName);
				dataMap.put(from[1], data.mDeparamValue);
				paramList.add(dataMap);
			}
			adapter = new SimpleAdapter(getActivity(), paramList, R.layout.param_item, from, to);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void init() {
		super.init();
		
		listView = (ListView) findViewById(R.id.listView);
		
		// init starts the fetch itself, so the request goes out as soon as the views are found.
		refresh();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_detail_car_params;
	}

	@Override
	public void refresh() {
		ProductService productService = App.getInstance().getService("Product_Service", ProductService.class);
		productService.asyncGetProductParams(this, getArguments().getString("productid"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if("Pro_Product_Detail_Params".equalsIgnoreCase(event.getPropertyName())){
			// The event's value is not used; the list comes from the data cache service.
			List<Deparam> datas = (List<Deparam>) ((DataCacheService) App.getInstance()
					.getService("DataCache_Service", DataCacheService.class))
					.get("Data_ProductDetail_CarDeparam");
			// showParams sets the adapter on the first event, so sizing measures the rows it shows.
			showParams(datas);
			// If no adapter has been set yet, for example when the first reply is empty, the
			// height is left unchanged.
			if(listView.getAdapter() != null){
				// size the list so that all rows are shown
				int totalHeight = 0;  
			    for (int i = 0; i < listView.getAdapter().getCount(); i++) { 
			        View listItem = listView.getAdapter().getView(i, null, listView);  
			        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),     
			                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
			        totalHeight += listItem.getMeasuredHeight();  
			    }  
			  
			    ViewGroup.LayoutParams params = listView.getLayoutParams();  
			    // Five rows of 60 px with a 1 px divider give 300 + 4 = 304 px; unlike the comment
			    // lists, no parent bottom height is added.
			    params.height = totalHeight  
			              + (listView.getDividerHeight() * (listView.getAdapter().getCount() - 1));  
			    listView.setLayoutParams(params);
			}
		}else if("Pro_ParamsError".equalsIgnoreCase(event.getPropertyName())
				|| "Pro_DataError".equalsIgnoreCase(event.getPropertyName())){
			T.showShort(getActivity(), (String) event.getNewValue());
		}else if("Pro_TokenTimeout".equalsIgnoreCase(event.getPropertyName())){
		}else if("Pro_Error".equalsIgnoreCase(event.getPropertyName())){
		}
	}
}
