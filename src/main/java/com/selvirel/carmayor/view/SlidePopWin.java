/*
 * Shows a full-screen popup over a dimmed backdrop with up to four caller-defined action buttons
 * and a cancel button. The constructor inflates the layout and wires the four action buttons to
 * the caller's listener. Cancel dismisses the popup, and so does any touch released outside the
 * button container. Callers then use the set methods to show, hide and label each action button,
 * or use the getters to reach the button views directly.
 */
package com.selvirel.carmayor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirel.carmayor.R;

public class SlidePopWin extends PopupWindow implements View.OnClickListener
{
	/**
	 * Root of the inflated layout; the touch listener looks up the button container inside it on
	 * every touch event.
	 */
	private View mView;
	private TextView mBtnTop, mBtnCenter1, mBtnCenter2, mBtnBottom, mBtnCancel;

	/**
	 * itemsOnClick receives clicks from the top, both centre and bottom buttons; it is not
	 * attached to the cancel button, which only dismisses.
	 */
	public SlidePopWin(Context context, View.OnClickListener itemsOnClick)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.custom_fade_pop, null);

		// 设置弹窗的View
		this.setContentView(mView);
		// 设置弹窗的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹窗的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x50000000);
		// 设置弹窗的背景
		this.setBackgroundDrawable(dw);

		// 设置弹窗动画
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// A focusable popup takes key events such as Back, so it can also be closed that way.
		this.setFocusable(true);
		this.update();
		mBtnTop = (TextView) mView.findViewById(R.id.btnTop);
		mBtnCenter1 = (TextView) mView.findViewById(R.id.btnCenter_one);
		mBtnCenter2 = (TextView) mView.findViewById(R.id.btnCenter_two);
		mBtnBottom = (TextView) mView.findViewById(R.id.btnBottom);
		mBtnCancel = (TextView) mView.findViewById(R.id.btnCancel);

		mBtnTop.setOnClickListener(itemsOnClick);
		mBtnCenter1.setOnClickListener(itemsOnClick);
		mBtnCenter2.setOnClickListener(itemsOnClick);
		mBtnBottom.setOnClickListener(itemsOnClick);
		mBtnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		// 点击按钮区域以外时关闭弹窗
		mView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// getTop, getLeft, getRight and getBottom are relative to the container's parent,
				// while the touch point is relative to mView. For example, with a container
				// spanning y 900 to 1400, a release at y 500 is above the top and dismisses; a
				// release at y 1000 inside the horizontal range does not.
				int height = mView.findViewById(R.id.btnContainer)
						.getTop();
				int left = mView.findViewById(R.id.btnContainer).getLeft();
				int right = mView.findViewById(R.id.btnContainer)
						.getRight();
				int bottom = mView.findViewById(R.id.btnContainer)
						.getBottom();
				int jumpx = (int) event.getX();
				int jumpy = (int) event.getY();
				// Only the release is tested, so a drag that starts outside the container but ends
				// inside it keeps the popup open.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (jumpy < height || jumpy > bottom || jumpx < left
							|| jumpx > right)
						dismiss();
				}
				// Returning true consumes ACTION_DOWN, which is what keeps the later ACTION_UP of
				// the same gesture coming to this listener.
				return true;
			}
		});
	}

	/**
	 * 设置弹窗按钮的Text
	 * 
	 * @param visibility
	 *            显示方式
	 * @param text
	 *            按钮显示的Text
	 */
	public void setTop(int visibility, String text)
	{
		// visibility is one of View.VISIBLE, INVISIBLE or GONE; the text is set even when the
		// button is hidden.
		mBtnTop.setVisibility(visibility);
		mBtnTop.setText(text);
	}

	/**
	 * 设置弹窗按钮的Text
	 * 
	 * @param visibility
	 *            显示方式
	 * @param text
	 *            按钮显示的Text
	 */
	public void setCenter1(int visibility, String text)
	{
		mBtnCenter1.setVisibility(visibility);
		mBtnCenter1.setText(text);
	}

	/**
	 * 设置弹窗按钮的Text
	 * 
	 * @param visibility
	 *            显示方式
	 * @param text
	 *            按钮显示的Text
	 */
	public void setCenter2(int visibility, String text)
	{
		mBtnCenter2.setVisibility(visibility);
		mBtnCenter2.setText(text);
	}

	/**
	 * 设置弹窗按钮的Text
	 * 
	 * @param visibility
	 *            显示方式
	 * @param text
	 *            按钮显示的Text
	 */
	public void setBottom(int visibility, String text)
	{
		mBtnBottom.setVisibility(visibility);
		mBtnBottom.setText(text);
	}

	/**
	 * Returns the live button view, so callers can change it beyond what the set methods allow.
	 */
	public TextView getBtnBottom()
	{
		return mBtnBottom;
	}

	public TextView getBtnTop()
	{
		return mBtnTop;
	}

	public TextView getBtnCenter1()
	{
		return mBtnCenter1;
	}

	/**
	 * Required by View.OnClickListener; the constructor never registers the popup itself, so
	 * clicks go to itemsOnClick or to the cancel handler.
	 */
	@Override
	public void onClick(View v)
	{
	}
}
