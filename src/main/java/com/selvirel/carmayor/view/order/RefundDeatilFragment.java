/*
 * Refund-detail screen for one order. newInstance stores the order id in the arguments bundle and
 * init reads it back, so the fragment must be created through newInstance. init binds the views,
 * asks the order service asynchronously for refund info with this fragment as listener, and shows
 * a progress container. propertyChange hides that container and, for "Pro_Refund_Detail", passes
 * the event's new value to loadRefundInfo. loadRefundInfo fills the amount and text fields and
 * lights up one to three progress steps according to the refund state.
 */
package com.selvirel.carmayor.view.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.OrderService;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.Map;

public class RefundDeatilFragment extends BaseCommonFragment {

	/**
	 * Order id taken from the arguments in init and sent with the refund request.
	 */
	private String ordersid;

	private LinearLayout mProgressContainer;

	private TextView mTxtPrice;
	private TextView mTxtCount;
	private TextView mTxtOrdernum;
	private TextView mTxtAccounts;
	private TextView mTxtCreatetime;

	private TextView mTxtTagOne;
	private TextView mTxtTagTwo;
	private TextView mTxtTagThress;

	private View mTagLine1;
	private View mTagLine2;
	private TextView mTxtOne;
	private TextView mTxtTwo;
	private TextView mTxtThress;

	private TextView mTxtTitle1;
	private TextView mTxtTitle2;
	private TextView mTxtTitle3;

	/**
	 * Rows for the three refund steps; loadRefundInfo makes the first one, two or three visible
	 * according to state.
	 */
	private LinearLayout one;
	private LinearLayout two;
	private LinearLayout there;

	public static RefundDeatilFragment newInstance(String ordersid) {
		RefundDeatilFragment fragment = new RefundDeatilFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ordersid", ordersid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {

		return R.layout.fragment_refund_detail;
	}

	@Override
	protected void init() {

		super.init();

		ordersid = getArguments().getString("ordersid");

		mProgressContainer = (LinearLayout) findViewById(R.id.progressContainer);

		one = (LinearLayout) findViewById(R.id.bu_one);
		two = (LinearLayout) findViewById(R.id.bu_two);
		there = (LinearLayout) findViewById(R.id.bu_there);

		mTxtPrice = (TextView) findViewById(R.id.txtPrice);
		mTxtCount = (TextView) findViewById(R.id.txtCount);
		mTxtOrdernum = (TextView) findViewById(R.id.txtOrdernum);
		mTxtAccounts = (TextView) findViewById(R.id.txtAccounts);
		mTxtCreatetime = (TextView) findViewById(R.id.txtCreatetime);

		mTxtTagOne = (TextView) findViewById(R.id.txtTag_one);
		mTxtTagTwo = (TextView) findViewById(R.id.txtTag_two);
		mTxtTagThress = (TextView) findViewById(R.id.txtTag_three);

		mTagLine1 = (View) findViewById(R.id.tag_line1);
		mTagLine2 = (View) findViewById(R.id.tag_line2);

		mTxtOne = (TextView) findViewById(R.id.txtOne);
		mTxtTwo = (TextView) findViewById(R.id.txtTwo);
		mTxtThress = (TextView) findViewById(R.id.txtThress);

		mTxtTitle1 = (TextView) findViewById(R.id.txtTitle1);
		mTxtTitle2 = (TextView) findViewById(R.id.txtTitle2);
		mTxtTitle3 = (TextView) findViewById(R.id.txtTitle3);

		App.getInstance().getService("Order_Service", OrderService.class)
				.asyncGetRefundInfo(RefundDeatilFragment.this, ordersid);
		mProgressContainer.setVisibility(View.VISIBLE);

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Hidden before the property name is checked, so any event ends the progress display.
		mProgressContainer.setVisibility(View.GONE);
		super.propertyChange(event);
		if (event.getPropertyName().equals("Pro_Refund_Detail")) {
			loadRefundInfo(event.getNewValue());
		}

	}

	private void loadRefundInfo(Object data) {
		// Exceptions from casting or parsing are caught at the end and ignored, so a failure stops
		// the update partway: with a missing state, the amounts and texts are set but no step is
		// shown.
		try {
			if (data != null) {
				Map<String, String> infoData = (Map<String, String>) data;
				// The amount is parsed as a double and formatted with grouping and two decimals
				// after a U+FFE5 currency sign. For example, "1234.5" becomes ￥1,234.50 and "0"
				// becomes ￥0.00; a missing or non-numeric money value throws here.
				mTxtPrice.setText("\uffe5"
						+ new DecimalFormat("###,###,###,##0.00").format(Double
								.parseDouble(infoData.get("money"))));
				mTxtCount.setText(infoData.get("count"));
				mTxtOrdernum.setText(infoData.get("orderalipay"));
				mTxtAccounts.setText(infoData.get("accounts"));
				mTxtCreatetime.setText(infoData.get("createtime"));

				// The third step's text is the refund_step3 string filled with the same formatted
				// amount.
				mTxtThress
						.setText(getResources()
								.getString(
										R.string.refund_step3,
										new DecimalFormat(
												"###,###,###,##0.00")
												.format(Double
														.parseDouble(infoData
																.get("money")))));

				// State 0 highlights step one with a check mark. State 1 grays step one and
				// highlights step two with a check. State 2 grays the first two and highlights
				// step three, whose text already holds the amount. Any other state leaves the
				// steps unchanged.
				switch (Integer.parseInt(infoData.get("state"))) {
				case 0:
					one.setVisibility(View.VISIBLE);
					mTxtTagOne.setBackgroundResource(R.drawable.txt_tag_shape);
					mTxtOne.setTextColor(getResources().getColor(R.color.blue5));
					mTxtOne.setText("√");
					mTxtTitle1.setTextColor(getResources().getColor(R.color.blue5));

					break;
				case 1:
					one.setVisibility(View.VISIBLE);
					two.setVisibility(View.VISIBLE);
					mTxtTagOne.setBackgroundResource(R.drawable.txt_tag_shape);
					mTxtTagTwo.setBackgroundResource(R.drawable.txt_tag_gray_shape);
					mTxtOne.setTextColor(getResources().getColor(R.color.gray_button));
					mTxtTwo.setTextColor(getResources().getColor(R.color.blue5));

					mTxtTwo.setText("√");
					mTxtTitle1.setTextColor(getResources().getColor(R.color.gray_button));
					mTxtTitle2.setTextColor(getResources().getColor(R.color.blue5));

					break;
				case 2:
					one.setVisibility(View.VISIBLE);
					two.setVisibility(View.VISIBLE);
					there.setVisibility(View.VISIBLE);
					mTxtTagOne.setBackgroundResource(R.drawable.txt_tag_shape);
					mTxtTagTwo.setBackgroundResource(R.drawable.txt_tag_gray_shape);
					mTxtTagThress.setBackgroundResource(R.drawable.txt_tag_gray_shape);
					mTxtOne.setTextColor(getResources().getColor(R.color.gray_button));
					mTxtTwo.setTextColor(getResources().getColor(R.color.gray_button));
					mTxtThress.setTextColor(getResources().getColor(R.color.blue5));

					mTxtTitle1.setTextColor(getResources().getColor(R.color.gray_button));
					mTxtTitle2.setTextColor(getResources().getColor(R.color.gray_button));
					mTxtTitle3.setTextColor(getResources().getColor(R.color.blue5));

					break;
				}
			}

		} catch (Exception e) {

		}
	}
}
