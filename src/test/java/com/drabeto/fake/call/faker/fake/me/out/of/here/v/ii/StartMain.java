/*
 * Builds Main through its full lifecycle and prints each visible, non-empty text in its window,
 * then in the latest dialog if one exists. In native graphics mode it also draws the window into a
 * bitmap and saves it as a PNG.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does and prints what its main screen shows; on x86_64 (native
 * graphics) it also writes target/main-screen.png. Run: mvn test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View screen = main.getWindow().getDecorView();
		print(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			System.out.println("-- dialog --");
			print(dialog.getWindow().getDecorView());
		}
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			// The bitmap takes the decor view's laid-out size; the quality of 100 is ignored for
			// PNG, which is lossless.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File file = new File("target/main-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
		}
	}

	/**
	 * Depth-first walk: a view that is not visible stops the walk for its whole subtree, and
	 * TextViews with empty text print nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
