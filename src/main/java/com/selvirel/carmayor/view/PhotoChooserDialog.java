package com.selvirel.carmayor.view;

import android.content.Context;
import android.view.View;

/**
 * The photo source popup: "take a photo" on the top button (R.id.btnTop) and "choose from the
 * album" on the bottom one (R.id.btnBottom). It is SlidePopWin with only those two buttons and
 * Cancel; taps on them go to the owner's listener, which starts the camera or gallery Intent.
 */
public class PhotoChooserDialog extends SlidePopWin
{
	public PhotoChooserDialog(Context context, View.OnClickListener itemsOnClick)
	{
		super(context, itemsOnClick);
		setCenter1(View.GONE, "");
		setCenter2(View.GONE, "");
	}

	/** Shows the top button (visibility as View's constants) with this text. */
	public void setTopButton(int visibility, String text)
	{
		setTop(visibility, text);
	}

	/** Shows the bottom button (visibility as View's constants) with this text. */
	public void setBottomButton(int visibility, String text)
	{
		setBottom(visibility, text);
	}

	/** The same as setTopButton. */
	public void addItem(int visibility, String text)
	{
		setTop(visibility, text);
	}

	/** The same as setBottomButton. */
	public void addBottomItem(int visibility, String text)
	{
		setBottom(visibility, text);
	}
}
