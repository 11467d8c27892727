package com.selvirel.carmayor.view.product.price;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IdRes;
import com.selvirel.carmayor.LayoutRes;
import com.selvirel.carmayor.d.ParamData;
import com.selvirel.carmayor.e.DataCacheService;
import com.selvirel.carmayor.e.ProductService;
import com.selvirel.carmayor.g.ToastUtils;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists a product's parameters as name/content rows. They are requested by "productid" and
 * delivered through "Pro_Product_Detail_Params".
 */
public class CarPriceParamsFragment extends BaseCommonFragment{
	private ListView listView;
	private SimpleAdapter adapter;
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
	 * A null or empty list clears any shown rows. Rows are built only on the first non-empty call;
	 * once the adapter exists, later lists leave them unchanged.
	 */
	public void showParams(List<ParamData> datas){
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
			String[] from = {"name", "content"};
			int[] to = {IdRes.deparamName, IdRes.deparamContent};
			
			// The map keys match from[], which SimpleAdapter binds to deparamName and
			// deparamContent.
			paramList = new ArrayList();
			
			for(ParamData data : datas){
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put(from[0], data.name);
				dataMap.put(from[1], data.content);
				paramList.add(dataMap);
			}
			adapter = new SimpleAdapter(getActivity(), paramList, LayoutRes.param_item, from, to);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		
		listView = (ListView) findView(IdRes.listView);
		
		// Parameters are requested as soon as the views exist.
		refreshData();
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.fragment_detail_car_params;
	}

	@Override
	public void refreshData() {
		ProductService productService = (ProductService) 
				App.getInstance().getService("Product_Service", ProductService.class);
		productService.requestParams(this, getArguments().getString("productid"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if("Pro_Product_Detail_Params".equalsIgnoreCase(event.getPropertyName())){
			List<ParamData> datas = (List<ParamData>) ((DataCacheService) App.getInstance()
					.getService("DataCache_Service", DataCacheService.class))
					.get("Data_ProductDetail_CarDeparam");
			// Sizing uses the rows already in the adapter, before showParams applies the new data.
			// On the first event no adapter is set, so the height is left as is.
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
			    // For example, four 60px rows with 1px dividers give 243.
			    params.height = totalHeight  
			              + (listView.getDividerHeight() * (listView.getAdapter().getCount() - 1));  
			    listView.setLayoutParams(params);
			}
			showParams(datas);
		}else if("Pro_ParamsError".equalsIgnoreCase(event.getPropertyName())
				|| "Pro_DataError".equalsIgnoreCase(event.getPropertyName())){
			// The event's new value must be a String; it is shown as a toast.
			ToastUtils.show(getActivity(), (String) event.getNewValue());
		}else if("Pro_TokenTimeout".equalsIgnoreCase(event.getPropertyName())){
		}else if("Pro_Error".equalsIgnoreCase(event.getPropertyName())){
		}
	}
}
