/*
 * Starts MainActivity and runs the main looper for 500 ms, then checks that the hot-goods grid
 * holds 20 goods and the fragment tagged "home" is visible. With native graphics mode, the decor
 * view is drawn into a real bitmap and written as a PNG under target. The test then switches tabs
 * twice: to "category" by calling activeCategory directly, and to "mine" through a click on
 * tv_mine. Fragment visibility is checked by tag after each switch.
 */
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity opens on the home tab; the README's start command runs this test and keeps its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void opensOnHomeAndSwitchesTabs() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs main-looper tasks that fall due within 500 ms, before the grid count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		GridView hot = (GridView) activity.findViewById(R.id.gv_ProductList);
		assertEquals(20, hot.getAdapter().getCount());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home").isVisible());

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. createBitmap rejects a zero width or
		// height, so the activity must already be visible and measured, which setup() ensures.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory. mkdirs creates target when it is missing
		// and does nothing when it exists.
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 is ignored by the compressor.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The category tab is reached through the activity method, while the mine tab is reached
		// through a view click. Together they cover both ways of switching.
		activity.activeCategory();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("category").isVisible());
		activity.findViewById(R.id.tv_mine).performClick();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
		assertTrue(!activity.getSupportFragmentManager().findFragmentByTag("home").isVisible());
	}
}
