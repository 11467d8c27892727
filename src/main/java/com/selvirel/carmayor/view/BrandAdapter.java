/*
 * Adapts the cached brand list to rows for a pinned-header list. Each call reads the list from the
 * data cache service again, so rows and counts follow whatever SelectBrandFragment last stored
 * there. All section lookups go through the fragment's sectionIndexer and letterCounts, which must
 * match that list. The list calls getView for rows, onScroll to move the pinned header, and
 * getPinnedHeaderState with configurePinnedHeader to decide on the header and fill it in.
 */
package com.selvirel.carmayor.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.custom.FlowLayout;
import com.selvirel.carmayor.view.third.PinnedHeaderListView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of SelectBrandFragment: the brands of "BrandList_Search" (which the fragment rebuilds
 * together with its section index), with a letter header on the first brand of each letter and
 * that letter pinned over the list while it scrolls. Each row is tagged with its brand; its sub
 * list holds the brand's own brands, hidden until the row is tapped.
 */
class BrandAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private final SelectBrandFragment mFragment;
	private final LayoutInflater mInflater;

	BrandAdapter(SelectBrandFragment fragment) {
		mFragment = fragment;
		// The inflater comes from the fragment's activity, so the adapter must be built while the
		// fragment is attached.
		mInflater = fragment.getActivity().getLayoutInflater();
	}

	@SuppressWarnings("unchecked")
	private List<BrandModel> getItems() {
		// The cache entry is cast unchecked; a missing entry gives null, which getCount turns into
		// zero rows.
		return (List<BrandModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class)
				.get("BrandList_Search");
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pinned_brand_item, null);
		}
		TextView txtFirst = (TextView) convertView.findViewById(R.id.txtFirst);
		TextView txtBrand = (TextView) convertView.findViewById(R.id.text);
		ImageView imgBrand = (ImageView) convertView.findViewById(R.id.img);
		FlowLayout subContainer = (FlowLayout) convertView.findViewById(R.id.subContainer);
		// A recycled row still holds the previous brand's sub list, so it is hidden and emptied
		// before use.
		subContainer.setVisibility(View.GONE);
		subContainer.removeAllViews();
		BrandModel model = (BrandModel) getItem(position);
		if (model != null) {
			int section = mFragment.sectionIndexer.getSectionForPosition(position);
			// The letter header shows only on a section's first row: with A starting at 0 and B at
			// 5, row 5 shows "B" and rows 6 onward hide it.
			if (section >= 0 && mFragment.sectionIndexer.getPositionForSection(section) == position) {
				txtFirst.setVisibility(View.VISIBLE);
				txtFirst.setText((String) mFragment.sectionIndexer.getSections()[section]);
			} else {
				txtFirst.setVisibility(View.GONE);
			}
			// Cancelling matters on recycled rows: an earlier Picasso load for another brand would
			// otherwise land in this view after the default picture is set.
			if ("0".equals(model.mBrandID) || model.mBrandUrl.length() == 0) {
				Picasso.with(mFragment.getActivity()).cancelRequest(imgBrand);
				imgBrand.setImageResource(R.drawable.default_bg);
			} else {
				Picasso.with(mFragment.getActivity()).load(model.mBrandUrl).placeholder(R.drawable.default_bg).into(imgBrand);
			}
			txtBrand.setText(model.mBrandName);
			// The brand matching the fragment's brandId is drawn blue as the current choice.
			txtBrand.setTextColor(mFragment.getResources().getColor(
					model.mBrandID.equals(mFragment.brandId) ? R.color.blue : R.color.black1));
			for (BrandModel sub : model.mBrandModels) {
				TextView txtSub = new TextView(mFragment.getActivity());
				txtSub.setPadding(24, 8, 24, 8);
				txtSub.setText(sub.mBrandName);
				subContainer.addView(txtSub);
			}
			convertView.setTag(model);
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list's configureHeaderView uses the first visible row to move and relabel the pinned
		// header.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * 0: no header; 1: the header of the row's letter is pinned; 2: the row is the last of its
	 * letter, so the next letter's header pushes it up.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		int section = mFragment.sectionIndexer.getSectionForPosition(position);
		if (section < 0 || mFragment.letterCounts[section] <= 0) {
			return 0;
		}
		int nextPosition = -1;
		// Finds the start of the nearest later section that gives a position, skipping those that
		// return -1; -1 after the loop means no later section has one.
		for (int next = section + 1; next < mFragment.letterCounts.length && nextPosition == -1; next++) {
			nextPosition = mFragment.sectionIndexer.getPositionForSection(next);
		}
		// With B starting at 5, row 4 returns 2 and row 3 returns 1.
		if (nextPosition != -1 && position == nextPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = mFragment.sectionIndexer.getSectionForPosition(position);
		if (section >= 0) {
			TextView textView = (TextView) header.findViewById(R.id.txtFirst);
			textView.setText((String) mFragment.sectionIndexer.getSections()[section]);
		}
	}
}
