package com.selvirel.carmayor;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the program under Robolectric against the back-end stand-in,
 * through the start flow to the main tabs, prints the screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Host host = Host.launchToMain();
		host.waitFor(() -> host.texts().size() > 8);
		// The first-use tip covers the home tab: tap it away, as a person would.
		if (host.find(R.id.home_frist).getVisibility() == View.VISIBLE) {
			host.click(R.id.home_frist);
		}
		host.advance(500);
		System.out.println("Screen: " + host.top().getClass().getSimpleName());
		for (String text : host.texts()) {
			System.out.println("  " + text);
		}
		View decor = host.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
