/*
 * Builds the product detail label list from two lists already stored in the app's data cache, one
 * of promotions and one of discounts. init() clears the container and then adds at most one
 * label_item row per list, the promotion row first so it sits above the discount row. Each row
 * gets a different icon background and the entry's title and content. Nothing is fetched here, so
 * both cache entries must be filled before this fragment is initialised.
 */
package com.selvirel.carmayor.view.product;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.LabelModel;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.util.List;

public class LabelFragment extends BaseCommonFragment {

	private LinearLayout mLabelContianer;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_detail_label;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void init() {
		super.init();
		mLabelContianer = (LinearLayout) findViewById(R.id.labelContainer);
		List<LabelModel> mDiscounts = (List<LabelModel>) App.getInstance()
				.getDataCacheService().get("Data_ProductDetail_Discount");
		List<LabelModel> mPromotes = (List<LabelModel>) App.getInstance()
				.getDataCacheService().get("Data_ProductDetail_Promote");
		TextView icon;
		TextView title;
		TextView content;
		View view;
		// Clearing first keeps rows from an earlier init() from piling up beside the new ones.
		mLabelContianer.removeAllViews();

		// only the first promotion is shown
		if (mPromotes.size() >= 1) {
			for (int i = 0; i < 1; i++) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.label_item, null);
				icon = (TextView) view.findViewById(R.id.icon);
				title = (TextView) view.findViewById(R.id.title);
				content = (TextView) view.findViewById(R.id.content);
				icon.setBackgroundResource(R.drawable.detail_hui);
				title.setText(mPromotes.get(i).mTitle);
				// Appending an empty string turns mContent into a String before it reaches
				// setText.
				content.setText(mPromotes.get(i).mContent + "");

				mLabelContianer.addView(view);
			}
		}

		// only the first discount is shown
		if (mDiscounts.size() >= 1) {
			for (int i = 0; i < 1; i++) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.label_item, null);
				icon = (TextView) view.findViewById(R.id.icon);
				title = (TextView) view.findViewById(R.id.title);
				content = (TextView) view.findViewById(R.id.content);
				icon.setBackgroundResource(R.drawable.detail_jia);
				title.setText(mDiscounts.get(i).mTitle);
				content.setText(mDiscounts.get(i).mContent);

				mLabelContianer.addView(view);
			}
		}
	}
}
