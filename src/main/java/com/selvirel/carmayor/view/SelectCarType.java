/*
 * Lets the user pick a car brand and then one of its series. The brand list is requested from the
 * brand service, and its result arrives through propertyChange. loadBrandItems then derives pinyin
 * sort keys, filters by the search text, sorts, counts brands per letter section and stores the
 * result under "BrandList_Search", which BrandListAdapter reads. Tapping a brand opens a drawer
 * and requests that brand's car types, which CarTypeAdapter reads from "Data_CarTypeList". Tapping
 * a series either opens a product list or hands the picked brand and series back to the quick map
 * fragment, depending on the "to" argument.
 */
package com.selvirel.carmayor.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.util.HanziToPinyin;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.city.MyLetterListView;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.service.BrandService;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.SimpleWatcher;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.custom.FlowLayout;
import com.selvirel.carmayor.view.home.SearchCarTypeFragment;
import com.selvirel.carmayor.view.product.ProductListFragment;
import com.selvirel.carmayor.view.quickbuycar.QuickMapFragment;
import com.selvirel.carmayor.view.third.MySectionIndexer;
import com.selvirel.carmayor.view.third.PinnedHeaderListView;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 品牌选择
 */
public class SelectCarType extends BaseCommonFragment implements AdapterView.OnItemClickListener
{
	private PinnedHeaderListView mListView;
	private BrandListAdapter mAdapter;
	private MySectionIndexer mIndexer;
	private MyLetterListView mLetterListView;
	/**
	 * A letter's index in this string equals its index in sections ("#" is 0, "A" is 1, "Z" is
	 * 26), so loadBrandItems and the letter bar use indexOf here as a section number.
	 */
	private final static String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private View mProgressContainer;
	private String[] sections = {"#","A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	/**
	 * Brands per section, rebuilt with length 27 by each loadBrandItems call; it stays empty until
	 * the first list is loaded.
	 */
	private int[] counts = new int[0];
	private EditText mEditSearch;
	private RadioGroup mRadioGroup = null;
	private TextView mBrandName = null;
	private DrawerLayout mDrawer;
	private ListView mDrawerListView;
	private CarTypeAdapter mDrawerAdapter;
	/**
	 * ID of the highlighted brand or series; "0" marks the brand row with ID "0" and the first
	 * drawer row as selected.
	 */
	private String mBrandID;
	private ImageView srarch;
	/**
	 * 0 makes a series tap open a product list; 1 returns to the quick map fragment and hides the
	 * search button.
	 */
	private int to;
	/**
	 * Each map is created once in init and overwritten on each tap rather than replaced.
	 */
	private HashMap<String, String> pinmap, ximap;
	/**
	 * Holds the tapped brand's map first, then any tapped series' map; with to equal to 1 it is
	 * cached as "Data_HomeBrand".
	 */
	private List<Map<String, String>> pinlist = new ArrayList<Map<String, String>>();

	/**
	 * init reads these arguments back using the same keys.
	 */
	public static SelectCarType create(int reqtype, String brandid, String brandname, int to)
	{
		SelectCarType fragment = new SelectCarType();
		Bundle bundle = new Bundle();
		bundle.putInt("Require", reqtype);
		bundle.putInt("to", to);
		bundle.putString("Brand_ID", brandid);
		bundle.putString("Brand_Name", brandname);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Orders by the lowercase pinyin that loadBrandItems assigns, so it is only used after that
	 * assignment loop has run.
	 */
	Comparator comparator = new Comparator<BrandModel>()
	{
		@Override
		public int compare(BrandModel lhs, BrandModel rhs )
		{
			String pinyin0 = lhs.mPinyin;
			String pinyin1 = rhs.mPinyin;
			return pinyin0.compareTo(pinyin1);
		}
	};

	@Override
	protected int getLayoutID()
	{
		return R.layout.select_car_type;
	}

	@Override
	protected void init()
	{
		super.init();
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		goloding();
		TextView mReset = (TextView) findViewById(R.id.txtReset);
		mReset.setOnClickListener(this);
		getArguments().getInt("Require", 3);
		// Without a brand name argument, the label shows the car_type string.
		String brandName = getArguments().getString("Brand_Name", getResources().getString(R.string.car_type));
		mBrandID = getArguments().getString("Brand_ID", "0");
		to = getArguments().getInt("to");
		pinmap = new HashMap<String, String>();
		ximap = new HashMap<String, String>();
		mBrandName = (TextView) findViewById(R.id.txtBrandName);
		mBrandName.setText(brandName);

		mEditSearch = (EditText) findViewById(R.id.editSearch);
		mEditSearch.setText("");
		mListView = (PinnedHeaderListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.fragment_background)));
		mListView.setDividerHeight(5);
		mLetterListView = (MyLetterListView) findViewById(R.id.myLetterListView);
		// The result comes back through propertyChange as "Pro_Brand_List" or "Pro_Error".
		App.getInstance().getService("Brand_Service", BrandService.class).asyncGetBrandList(this);
		// Each edit re-filters the full cached list, not the previous search result.
		mEditSearch.addTextChangedListener(new SimpleWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				loadBrandItems();
			}
		});
		// Must run before the drawer adapter is attached below, because it looks up
		// mDrawerListView.
		initDrawer();
		// The spinner appears only when no brand list is cached yet; propertyChange hides it on
		// the list or on an error.
		if(App.getInstance().getService("DataCache_Service", DataCacheService.class).get("BrandList")==null)
		mProgressContainer.setVisibility(View.VISIBLE);
		srarch=(ImageView) findViewById(R.id.search_car);
		srarch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				jumpTo(new SearchCarTypeFragment());
			}
		});
		if(to==1)
		{
			srarch.setVisibility(View.GONE);
		}
		// The drawer adapter reads car types straight from the cache, so any list cached earlier
		// is shown until a new one arrives.
		mDrawerAdapter = new CarTypeAdapter();
		mDrawerListView.setAdapter(mDrawerAdapter);
		mDrawerAdapter.notifyDataSetChanged();
	}

	public void initDrawer()
	{
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed so the drawer can't be swiped open; only onItemClick opens it.
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerListView = (ListView) findViewById(R.id.drawerListView);
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// "0" is the value under which the first drawer row counts as selected.
		mBrandID = "0";
	}

	@Override
	public void onDestroyView()
	{
		// Unlike the reset in onClick, this broadcast carries no "Result" extra.
		Intent intent = new Intent("Select_Brand_Data");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		super.onDestroyView();
	}

	/**
	 * Maps the checked button to a request type: button_one gives 4, button_two 1, button_three 2,
	 * button_four 3, and any other ID gives 4.
	 */
	private int getReqType()
	{
		int id = mRadioGroup.getCheckedRadioButtonId();
		int reqType = 4;
		if (id == R.id.button_one)
		{
			reqType = 4;
		}
		else if (id == R.id.button_two)
		{
			reqType = 1;
		}
		else if (id == R.id.button_three)
		{
			reqType = 2;
		}
		else if (id == R.id.button_four)
		{
			reqType = 3;
		}
		return reqType;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// Reset broadcasts a result with brand ID "0" and Require 3, then leaves this screen.
		if (v.getId()==R.id.txtReset)
		{
			Intent intent = new Intent("Select_Brand_Data");
			intent.putExtra("Result", true);
			intent.putExtra("Brand_ID", "0");
			intent.putExtra("Brand_Name", "\u0278\u0461");
			intent.putExtra("Require", 3);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows whose getView got no model carry no BrandModel tag and are ignored.
		if (view.getTag() == null || !(view.getTag() instanceof BrandModel))
		{
			return;
		}
		BrandModel brand = (BrandModel) view.getTag();
		mBrandName.setText(brand.mBrandName);
		// A tap while the drawer is open only closes it; otherwise the drawer opens and the
		// brand's car types are requested.
		if (mDrawer.isDrawerOpen(mDrawerListView))
		{
			mDrawer.closeDrawer(mDrawerListView);
		}
		else
		{
			mDrawer.openDrawer(mDrawerListView);
			// Restarting the list keeps the brand as its first entry, ahead of any series added
			// later.
			pinlist.clear();
			pinmap.put("id",brand.mBrandID);
			pinmap.put("name",brand.mBrandName);
			pinlist.add(pinmap);
			// The result arrives in propertyChange as "Pro_CarType_List".
			App.getInstance().getService("Product_Service", ProductService.class).asyncGetCarType(this, brand.mBrandID);
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
		// Event names are matched without regard to case.
		if("Pro_Brand_List".equalsIgnoreCase(evt.getPropertyName()))
		 {
			mProgressContainer.setVisibility(View.GONE);
			loadBrandItems();
		}
		 else if ("Pro_CarType_List".equalsIgnoreCase(evt.getPropertyName()))
		{
			List<BrandModel> models = (List<BrandModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_CarTypeList");
			// An empty result shows a toast and leaves the drawer rows unchanged.
			if (models == null || models.size() <= 0)
			{
				T.showShort(getActivity(), R.string.no_cartype);
			}
			else
			{
				mDrawerAdapter.notifyDataSetChanged();
			}
		}
		 else if("Pro_Error".equalsIgnoreCase(evt.getPropertyName()))
		 {
			mProgressContainer.setVisibility(View.GONE);
			 T.showLong(getActivity(), R.string.server_error);
		}
	}
	
	/**
	 * Every call reads the list from the cache, so that list and mIndexer, which loadBrandItems
	 * rebuilds together, must describe the same rows.
	 */
	public class BrandListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener
	{
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		/**
		 * -1 means no remembered position; getPinnedHeaderState resets it to -1 on each call it
		 * handles.
		 */
		private int mLocationPosition = -1;

		public List<BrandModel> getItems()
		{
			return (List<BrandModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("BrandList_Search");
		}

		@Override
		public int getCount()
		{
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.pinned_brand_item, null);
			}
			TextView txtFirst = (TextView) convertView.findViewById(R.id.txtFirst);
			TextView txtBrand = (TextView) convertView.findViewById(R.id.text);
			ImageView imgBrand = (ImageView) convertView.findViewById(R.id.img);
			FlowLayout subContainer = (FlowLayout) convertView.findViewById(R.id.subContainer);
			// Brand rows never show sub-items, so a recycled view is cleared here.
			subContainer.setVisibility(View.GONE);
			BrandModel model = (BrandModel) getItem(position);
			if (model != null)
			{
				int section = mIndexer.getSectionForPosition(position);
				int pos = mIndexer.getPositionForSection(section);
				// The letter heading appears only on the row the indexer reports as its section's
				// start.
				if(pos == position)
				{
					txtFirst.setVisibility(View.VISIBLE);
					txtFirst.setText(model.mFirst);
				}
				else
				{
					txtFirst.setVisibility(View.GONE);
				}
				// Brand ID "0" gets a local default image, and cancelling first stops a pending
				// load for a recycled view from overwriting it.
				if(model.mBrandID.equals("0"))
				{
					Picasso.with(getActivity()).cancelRequest(imgBrand);
					Bitmap bitmap=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_bg);
					imgBrand.setImageBitmap(bitmap);
				}
				else
				{
					Picasso.with(getActivity())
							.load(model.mBrandUrl)
							.into(imgBrand);
				}

				txtBrand.setText(model.mBrandName);
				if (mBrandID.equals("0") &&model.mBrandID.equals("0"))
				{
					txtBrand.setTextColor(getResources().getColor(R.color.blue));
				}
				else
				{
					txtBrand.setTextColor(getResources().getColor(R.color.black1));
				}
				// onItemClick reads this tag to learn which brand was tapped.
				convertView.setTag(model);
			}
			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (view instanceof PinnedHeaderListView)
			{
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}

		@Override
		public int getPinnedHeaderState(int position)
		{
			int section = mIndexer.getSectionForPosition(position);
			// 0: header gone
			int state = 0;
			if (position >= 0 && (-1 == mLocationPosition || mLocationPosition != position))
			{
				mLocationPosition = -1;
				// A section with no brands keeps state 0.
				if (section >= 0 && counts[section] > 0)
				{
					int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
					// -1 from the indexer is treated as having no following section, which leaves
					// the header fully shown.
					if (nextSectionPosition != -1 && position == nextSectionPosition - 1)
					{
						// 2: header pushed up by the next section
						state = 2;
					}
					else
					{
						// 1: header visible
						state = 1;
					}
				}
			}
			return state;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha)
		{
			// The header shows the section title of the given row; alpha is not used.
			int section = mIndexer.getSectionForPosition(position);
			String title = (String) (mIndexer.getSections())[section];
			TextView textView = (TextView) header.findViewById(R.id.txtFirst);
			textView.setText(title);
		}
	}
	private void loadBrandItems()
	{
		// All of the following works on the cached full list, which the brand service fills.
		List<BrandModel> models = (List<BrandModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("BrandList");
		if (models == null || models.size() <= 0)
		{
			return;
		}
		for(BrandModel model : models)
		{
			// The derived keys are written onto the shared cached models themselves.
			model.mPinyin = getFullPinYin(model.mBrandName).toLowerCase();
			model.mFirst = getAlpha(model.mPinyin);
		}
		
		String key = mEditSearch.getText().toString();
		List<BrandModel> mBrandModels = new ArrayList<BrandModel>();
		if(!TextUtils.isEmpty(key))
		{
			for(int i = 0; i<models.size(); i++)
			{
				BrandModel mBrand = models.get(i);
				// The match is a case-sensitive substring test on the original name, and it drops
				// the entry named like the car_type string; an empty key keeps that entry.
				if(mBrand.mBrandName.contains(key) && !mBrand.mBrandName.equals(getResources().getString(R.string.car_type)))
				{
					mBrandModels.add(mBrand);
				}
			}
		}
		else
		{
			// With no search text this is the cached list object itself, so the sort below
			// reorders "BrandList" in place.
			mBrandModels = models;
		}
		models = mBrandModels;
		
		Collections.sort(models, comparator);
		counts = new int[sections.length];
		for (BrandModel model : models)
		{
			String first = model.mFirst;
			// getAlpha yields "#" or an uppercase ASCII letter, so the index is 0 to 26; for
			// example, "benchi" gives "B", index 2, and counts[2] goes up by one.
			int index = ALL_CHARACTER.indexOf(first);
			counts[index] += 1;
		}
		
		// Rebuilt after counts so section positions match the sorted, filtered list.
		mIndexer = new MySectionIndexer(sections, counts);
		
		// Stored before the adapter is created or notified, since the adapter reads this entry.
		App.getInstance().getService("DataCache_Service", DataCacheService.class).put("BrandList_Search", models);
		// The first load wires the adapter, scroll listener, pinned header and letter bar; later
		// loads only refresh.
		if (mAdapter == null)
		{
			mAdapter = new BrandListAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(R.layout.pinned_header, mListView, false));
			mLetterListView.setOnItemClickListener(new MyLetterListView.OnItemClickListener()
			{
				@Override
				public void onItemClick(String s)
				{
					if (s != null && !"".equals(s))
					{
						// The tapped letter's index in ALL_CHARACTER is used as the section
						// number, and a position of -1 leaves the list where it is.
						int section = ALL_CHARACTER.indexOf(s);
						int position = mIndexer.getPositionForSection(section);
						if (position != -1)
						{
							mListView.setSelection(position);
						}
					}
				}
			});
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public String getFullPinYin(String source)
	{
		// Only the first token counts, so names are sorted and lettered by their first token
		// alone.
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
		
		if (tokens != null && tokens.size() != 0)
		{
			StringBuffer sb = new StringBuffer();

			// only the first token is taken into account
			Iterator<HanziToPinyin.Token> iterator = tokens.iterator();
			if (iterator.hasNext())
			{
				HanziToPinyin.Token token = iterator.next();
				// A pinyin token contributes its romanized target; any other token contributes its
				// own source text. With no tokens, the input is returned unchanged.
				if (HanziToPinyin.Token.PINYIN == token.type)
				{
					sb.append(token.target);
					source = sb.toString();
				}
				else
				{
					sb.append(token.source);
					source = sb.toString();
				}
			}
			
		}
		return source;
	}
	
	/**
	 * Examples: "bmw" gives "B", "3er" gives "#", and a blank string gives "#". The exact string
	 * "-" gives "#".
	 */
	private String getAlpha(String str)
	{
		String ret = null;
		if (str.equals("-"))
		{
			ret = "#";
		}
		else if (str == null)
		{
			ret = "#";
		}
		else if (str.trim().length() == 0)
		{
			ret = "#";
		}
		else
		{
			// The first character after trimming decides the letter.
			char c = str.trim().substring(0, 1).charAt(0);
			// Only ASCII letters pass, so digits and non-Latin characters fall to "#".
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches())
			{
				ret = (c + "").toUpperCase();
			}
			else
			{
				ret = "#";
			}
		}
		return ret;
	}
	
	/**
	 * Each cached car type is a group whose mBrandModels list holds the series drawn under it.
	 */
	public class CarTypeAdapter extends BaseAdapter
	{
		LayoutInflater mInflater =getActivity().getLayoutInflater();

		public List<BrandModel> getItems()
		{
			return (List<BrandModel>)App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_CarTypeList");
		}

		@Override
		public int getCount()
		{
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.cartype_item, null);
			}
			TextView txtCarType = (TextView) convertView.findViewById(R.id.txtCarType);
			LinearLayout subContainer = (LinearLayout) convertView.findViewById(R.id.subContainer);
			final BrandModel model = (BrandModel) getItem(position);
			if (model != null)
			{
				txtCarType.setText(model.mBrandName);
				txtCarType.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					// Only the first row's title reacts: it selects that row's ID, closes the
					// drawer and redraws.
					if(position == 0)
					{
						if (mDrawer.isDrawerOpen(mDrawerListView))
						{
							mDrawer.closeDrawer(mDrawerListView);
						}
						mBrandID = model.mBrandID;
						notifyDataSetChanged();
					}
					}
				});
				// The first row is blue when "0" is selected, and later rows use the divider_line2
				// colour.
				if (position == 0)
				{
					if ("0".equals(mBrandID))
					{
						txtCarType.setTextColor(getResources().getColor(R.color.blue));
					}
					else
					{
						txtCarType.setTextColor(getResources().getColor(R.color.black1));
					}
				}
				else
				{
					txtCarType.setTextColor(getResources().getColor(R.color.divider_line2));
				}
				subContainer.setVisibility(View.VISIBLE);
				// A recycled view still holds series from its last use, so they are removed before
				// new ones are added.
				subContainer.removeAllViews();
				for(int j = 0; j<model.mBrandModels.size(); j++)
				{
					LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.cartype_item_list, null);
					LinearLayout mType = (LinearLayout)layout.findViewById(R.id.type);
					TextView type_name = (TextView)layout.findViewById(R.id.type_name);
					TextView type_price = (TextView)layout.findViewById(R.id.type_price);
					ImageView type_img = (ImageView)layout.findViewById(R.id.imgs);
					TextView priceright = (TextView)layout.findViewById(R.id.priceright);
					BrandModel sub = model.mBrandModels.get(j);
					// The series whose ID matches the current selection is drawn in blue.
					if(!sub.mBrandID.equals(mBrandID))
					{
							type_name.setTextColor(getResources().getColor(R.color.black1));
					}
					else
					{
							type_name.setTextColor(getResources().getColor(R.color.blue));
					}
					type_name.setText(sub.mBrandName);
					// The price is tested against the literal text "null"; that case shows
					// none_price and hides the right-hand price label.
					if(!sub.min_price.equals("null"))
					{
						type_price.setText(sub.min_price+"--"+sub.max_price);
					}
					else
					{
						type_price.setText(getResources().getString(R.string.none_price));
						priceright.setVisibility(View.GONE);
					}
					Picasso.with(getActivity())
							.load(sub.mBrandUrl)
							.into(type_img);
					// The click handler reads the series back from this tag.
					layout.setTag(sub);
					layout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							BrandModel subModel = (BrandModel) v.getTag();
							mBrandID = subModel.mBrandID;
							int type=1;
							ximap.put("id",subModel.mBrandID);
							ximap.put("name",subModel.mBrandName);
							// ximap is appended after the brand map that onItemClick placed in
							// pinlist.
							pinlist.add(ximap);
							if(to==0)
							{
								// Opens the product list for the series ID with type 1.
								jumpTo(ProductListFragment.create(mBrandID, type, 0));
							}
							else if(to==1)
							{
								// Leaves this screen, caches the picked brand and series, and asks
								// the quick map fragment, found by its class-name tag, to refresh
								// from the cache.
								getFragmentManager().popBackStack();
								DataCacheService mDataCacheService=App.getInstance().getService("DataCache_Service", DataCacheService.class);
								mDataCacheService.put("Data_HomeBrand", pinlist);
								// A series picked earlier from the series label gives way to this pick.
								mDataCacheService.remove("Data_HomeCarxi");
								QuickMapFragment fragment = (QuickMapFragment) getFragmentManager().findFragmentByTag(QuickMapFragment.class.getName());
								fragment.refresh();
							}

						}
					});
					subContainer.addView(layout);
				}
			}
			return convertView;
		}
	}
}
