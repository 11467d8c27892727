/*
 * A pull-to-refresh list screen that shows a header view above the list. The adapter supplies ten
 * rows built from new car-mate models, each inflated from the home list item layout. getDataSource
 * separately reads the order list cached under Data_OrderList_All.
 */
package com.selvirel.carmayor.view.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.CarMateModel;
import com.selvirel.carmayor.model.OrderModel;
import com.selvirel.carmayor.view.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseContainList extends BaseListFragment
{
	private TextView toptext;
	private ImageView topimage;
	private ListView mListView;
	private LinearLayout layout_2;
	private String type="";
	private ContainAdapter adapter;

	/* 请求数据 */
	protected List<OrderModel> getDataSource()
	{
		// Returns null when nothing is cached under that key.
		return (List<OrderModel>) App.getInstance().getDataCacheService()
				.get("Data_OrderList_All");
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.basecontain_list;
	}

	protected void init()
	{
		super.init();
		mListView = (ListView) findViewById(R.id.listView);
		// Uses the swipe layout from the base class to attach the footer to the list, so the list
		// must be looked up first.
		mSwipeLayout.setFooterView(getActivity(), mListView,
				R.layout.listview_footer);
		// Inflated with a null parent, so the header's own root layout parameters get no parent to
		// resolve against.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.basecontainerfragment,
				null);
		this.topimage = (ImageView) view.findViewById(R.id.base_top_image);
		this.toptext = (TextView) view.findViewById(R.id.base_top_text);
		mListView.addHeaderView(view);
		// Set after the header, since older Android versions reject a header added later.
		mListView.setAdapter(adapter = new ContainAdapter());
	}

	/**
	 * ContainerFragment calls this when the page becomes current; here it does nothing.
	 */
	public void refresh()
	{
	}

	public class ContainAdapter extends BaseAdapter
	{
		/**
		 * Builds a new list of ten models on every call, so getCount is always 10 and getItem
		 * returns a fresh model each time.
		 */
		private List<CarMateModel> getItems()
		{
			List<CarMateModel> list = new ArrayList<CarMateModel>();
			for (int i = 0; i < 10; i++)
			{
				CarMateModel mateModel = new CarMateModel();
				list.add(mateModel);
			}
			return list;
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
			// Reuses convertView when the list offers one. Otherwise it inflates a new row and
			// stores a holder of the row's image and text views in its tag, so later reuse skips
			// the lookups.
			View view = null;
			if (convertView == null)
			{
				view = getActivity().getLayoutInflater().inflate(
						R.layout.home_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.headview = (ImageView) view.findViewById(R.id.headimage);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.concent = (TextView) view.findViewById(R.id.concent);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				ViewHolder holder = (ViewHolder) view.getTag();
			}
			return view;
		}

		/**
		 * Holds a row's child views; it lives in the row's tag.
		 */
		class ViewHolder
		{
			ImageView headview;
			TextView title;
			TextView concent;
		}
	}
}
