/*
 * Shows the shopping cart as a list whose rows come from the shared data cache entry
 * "Date_CarShopList". init and refresh ask ShopCarService to load the cart asynchronously, passing
 * this fragment, and propertyChange reacts to "ShopCar_List" by hiding the progress view and
 * redrawing, or to "Pro_Error" by showing a server error. The inner adapter reads the cached list
 * on every call instead of keeping its own copy, so changes made by the service or by deletions
 * appear after notifyDataSetChanged. Row buttons change quantities and check flags directly on the
 * cached ProductModel objects, while delete posts to the server and removes the matching cart id
 * from the list only when the server reports success.
 */
package com.selvirel.carmayor.view.shopcar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.ShopCarModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ShopCarService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.product.ProductDetailFragment;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopCarFragment extends BaseCommonFragment{
	public static final String Tag = "Tag_ShopCarFragment";
	private View mProgressContainer;
	private ListView listView;
	private TextView txtTotal;
	private CheckBox checkAllSelect;
	private View shopcarContent;
	private TextView btnSettlement;
	private ShopCarAdapter mAdapter;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_shopcar;
	}
	
	@Override
	protected void init() {
		super.init();
		
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		goloding();
		shopcarContent = (View) findViewById(R.id.shopcarContent);
		listView = (ListView) findViewById(R.id.listView);
		
		View view = getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(view);
		
		listView.setAdapter(mAdapter = new ShopCarAdapter());
		// The progress view stays visible until propertyChange receives either the list event or
		// the error event.
		mProgressContainer.setVisibility(View.VISIBLE);
		App.getInstance().getService("ShopCar_Service", ShopCarService.class).asyncTurnToShopcar(this);
				
	}
	
	@Override
	public void refresh() {
		super.refresh();
		App.getInstance().getService("ShopCar_Service", ShopCarService.class).asyncTurnToShopcar(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Event names are compared ignoring case; events with any other name are ignored.
		if("ShopCar_List".equalsIgnoreCase(event.getPropertyName())){
			if(mAdapter!=null){
				mProgressContainer.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		}else if ("Pro_Error".equalsIgnoreCase(event.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			T.showLong(getActivity(), R.string.server_error);
		}
	}
	
	public class ShopCarAdapter extends BaseAdapter {
		private LayoutInflater mInflater = getActivity().getLayoutInflater();

		@SuppressWarnings("unchecked")
		public List<ProductModel> getItems(){
			// Reads the cache each time, so the adapter always sees the list currently stored
			// under this key; the cast is unchecked, and a null result is handled by getCount and
			// getItem.
			return (List<ProductModel>)App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Date_CarShopList");
		}
		
		@Override
		public int getCount() {
			// An absent cache entry gives an empty list view rather than an exception.
			return getItems()!=null?getItems().size():0;
		}
		
		@Override
		public Object getItem(int position) {
			return getItems()!=null?getItems().get(position):null;
		}
		
		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids are not stable across deletions.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ItemHolder holder = null;
			// Reuses recycled rows through the ItemHolder stored in the tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.shop_car_item, null);
				holder = new ItemHolder();
				holder.img = (ImageView) view.findViewById(R.id.image_c);
				holder.check = (CheckBox) view.findViewById(R.id.checkItem_c);
				holder.num = (TextView) view.findViewById(R.id.txtNum_c);
				holder.sub = (TextView) view.findViewById(R.id.btnSub_c);
				holder.add = (TextView) view.findViewById(R.id.btnAdd_c);
				holder.del = (Button) view.findViewById(R.id.btnDel_c);
				holder.name = (TextView) view.findViewById(R.id.txtProductName_c);
				holder.price = (TextView) view.findViewById(R.id.txtPrice_c);
				holder.param1 = (TextView) view.findViewById(R.id.deparam1_c);
				holder.param2 = (TextView) view.findViewById(R.id.deparam2_c);
				holder.param3 = (TextView) view.findViewById(R.id.deparam3_c);
				holder.param4 = (TextView) view.findViewById(R.id.deparam4_c);
				holder.num_item = (LinearLayout) view.findViewById(R.id.num_item);
				holder.button = (TextView) view.findViewById(R.id.btnSettlement);
				holder.texttol = (TextView) view.findViewById(R.id.txtTotal);
				holder.shopitem = (RelativeLayout) view.findViewById(R.id.shopitem);
				
				// A click on the row itself is handled by the fragment's own click listener.
				view.setOnClickListener(ShopCarFragment.this);
				view.setTag(holder);
			}else {
				view = convertView;
				if(view.getTag() instanceof ItemHolder)
					holder = (ItemHolder)view.getTag();
			}
			final ProductModel itemModel = (ProductModel) getItems().get(position);
			if(itemModel !=null){
				ProductModel product = itemModel;
				// The image is loaded only when the image string is longer than 10 characters.
				if (product.mImage.length() > 10) {
					Picasso.with(getActivity()).load(product.mImage).placeholder(R.drawable.empty_photo).into(holder.img);
				}
				holder.name.setText(product.mProductName);
				// The unit price is parsed from mIntension and shown with grouping and two
				// decimals, for example "1234.5" becomes "1,234.50"; a non-numeric value throws
				// NumberFormatException.
				holder.price.setText(new DecimalFormat("###,###,###,##0.00").format(Double.parseDouble(product.mIntension)));
				holder.num.setText(itemModel.mNum + "");
				// Types 1, 2 and 3 get their own labels; every other type gets a fourth label with
				// a gray background and blue text.
				if(product.mType == 1){
					holder.param3.setText(R.string.shop_type_car);
				}else if(product.mType == 2){
					holder.param3.setText(R.string.shop_type_xian);
				}else if(product.mType == 3){
					holder.param3.setText(R.string.shop_type_yang);
				}else{
					holder.param3.setText(R.string.shop_type_jing);
					holder.param3.setBackgroundResource(R.drawable.state_gray_bg);
					holder.param3.setTextColor(getActivity().getResources().getColor(R.color.blue));
				}
				if(product.mDeparam != null){
					holder.param1.setText(product.deparamText());

				}else{
					holder.param1.setText("");
				}
				double price = 0.0;
				// Row total is quantity times unit price, for example mNum 3 and mIntension "99.5"
				// give 298.50.
				price += Double.parseDouble(itemModel.mNum + "") * Double.parseDouble(itemModel.mIntension);

				holder.texttol.setText(new DecimalFormat("###,###,##0.00").format(price));

				holder.check.setChecked(itemModel.mCheckFlag);
				// Listeners are rebuilt on every bind so that a recycled row acts on the item it
				// currently shows.
				holder.add.setOnClickListener(ItemClickListener(itemModel));
				holder.sub.setOnClickListener(ItemClickListener(itemModel));
				holder.check.setOnClickListener(ItemClickListener(itemModel));
				holder.del.setOnClickListener(DelClickListener(convertView, itemModel,itemModel.mCartsid));
				holder.model = itemModel;
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<ProductModel> Modellist = new ArrayList<ProductModel>();
						Modellist.add(itemModel);
						// Settlement from a row sends only this one item to ConfirmOrderFragment.
						jumpTo(new ConfirmOrderFragment(Modellist));

					}
				});
				holder.shopitem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpTo(ProductDetailFragment.create(itemModel.mProductID, itemModel.mType));
					}
				});

			}
			return view;
		}
		
		private View.OnClickListener ItemClickListener(final ProductModel itemModel) {
			return new View.OnClickListener() {
				// Scratch counter; it is reloaded from mNum before each change, so its old value
				// never carries over between clicks.
				int n = 0;
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.checkItem_c:
						// The check state is stored on the cached model, so it survives row
						// recycling and refreshes that keep the same objects.
						itemModel.mCheckFlag = ((CheckBox) v).isChecked();
						notifyDataSetChanged();
						break;
					case R.id.btnSub_c:
						// Types 0, 1 and 2 have a fixed quantity and only show a message; other
						// types may be changed.
						if(itemModel.mType == 0 || itemModel.mType == 1 || itemModel.mType == 2){
							Toast.makeText(getActivity(),R.string.no_num,Toast.LENGTH_SHORT).show();
						}else{
							n = itemModel.mNum;
							n--;
							// Quantity never drops below 1: with mNum 1 the counter becomes 0, so
							// mNum stays 1 and a minimum message is shown.
							if (n <= 0) {
								itemModel.mNum = 1;
								T.showLong(getActivity(), R.string.shop_min);
							}else {
								itemModel.mNum = n;
							}
						}
						notifyDataSetChanged();
						break;
					case R.id.btnAdd_c:
						if(itemModel.mType == 0 || itemModel.mType == 1 || itemModel.mType == 2){
							Toast.makeText(getActivity(), R.string.no_num, Toast.LENGTH_SHORT).show();
						}else{
							// Increment has no upper bound in this code.
							n = itemModel.mNum;
							n++;
							itemModel.mNum = n;
						}
						notifyDataSetChanged();
						break;
					}
				}
			};
		}
		
		private View.OnClickListener DelClickListener(final View convertView, final ProductModel itemModel, final String cartsid) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The distributor id is passed as an empty string; the request only sends the
					// cart id.
					asyncDelGoods(convertView, itemModel.mProductID, "", cartsid);
				}
			};
		}
		
		
		public void asyncDelGoods(final View convertView, final String productid, final String distributorid, final String cartsid){

			@SuppressWarnings("unchecked")
			final
			List<ProductModel> productModels = (List<ProductModel>)App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Date_CarShopList");
			new AsyncTaskEx<String, String, String>() {
				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before the request; the finally block in onPostExecute
					// hides the view again.
					mProgressContainer.setVisibility(View.VISIBLE);
				}
				
				@Override
				protected void onPostExecute(String result) {
					try {
						System.out.println("sdfnjhkdusf------->>>>>>de>>>>"+result);
						JSONObject json = new JSONObject(result);
						// Status -1 fires "Pro_Fail" with the server message, 1 removes the item
						// locally, and any other status goes to handleOtherStatus.
						int status = json.getInt("status");
						switch (status) {
						case -1:
							ShopCarService shopCarService = App.getInstance().getService("ShopCar_Service", ShopCarService.class);
							shopCarService.fire("Pro_Fail", json.optString("msg"));
							break;
						case 1:
							ProductModel mProductModel = new ProductModel();
							// Removes the first item whose cart id matches, then breaks right away
							// so the for-each loop doesn't continue over a list it has just
							// changed.
							for (ProductModel mProductModel2 : productModels) {
								if (cartsid.equals(mProductModel2.mCartsid) ){
									mProductModel2.mCheckFlag = false;
									mProductModel = mProductModel2;
									getItems().remove(mProductModel2);
									productModels.remove(mProductModel2);
									break;
								}
							}

								// When the list is now empty, the found model, or the blank
								// placeholder if nothing matched, is removed once more before the
								// redraw.
								if(productModels.size()<=0){
									getItems().remove(mProductModel);
									productModels.remove(mProductModel);
								}
								mAdapter.notifyDataSetChanged();
							break;

						default:
							ShopCarService shopCarService1 = App.getInstance().getService("ShopCar_Service", ShopCarService.class);
							shopCarService1.handleOtherStatus(ShopCarFragment.this, status, json);
							break;
						}
					} catch (Exception e) {
						Log.e("error", e);
						T.showLong(getActivity(), R.string.server_error);
					} finally {
						mProgressContainer.setVisibility(View.GONE);
					}
				}
				@Override
				protected String handleTask(String... params) throws Exception {
					// The request is sent as alternating name and value pairs: user id, token id
					// and cart id.
					User user = App.getInstance().getUserService().getCurrentUser();
					String[] parms = {"userid", user.mUserID, "tokenid", user.mTokenID, "cartsid", cartsid};
					// Runs in the background, and the raw response string is handed to
					// onPostExecute to parse.
					return CarmayorSite.getInstance().httpPost("https://api.shop.example/app/shopping/delgoodshopcar", parms);
				}
			}.execute();
		}
		
		
		public class SectionHolder{
			CheckBox check;
			TextView name;
			TextView edit;
			View editContainer;

			ShopCarModel model;
		}
		/**
		 * Caches a row's child views so rebinding a recycled row costs no lookups; model holds the
		 * item last bound to the row.
		 */
		public class ItemHolder{
			ImageView img;
			CheckBox check;
			TextView name;
			TextView price;
			TextView num;
			TextView sub;
			TextView add;
			View num_del ;
			Button del ;
			TextView param1;
			TextView param2;
			TextView param3;
			TextView param4;
			LinearLayout num_item;
			TextView button;
			TextView texttol;
			
			RelativeLayout shopitem;
			ProductModel model;
			
		}
	}
}
