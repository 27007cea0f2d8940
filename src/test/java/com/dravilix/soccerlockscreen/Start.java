/*
 * Serves as a runner rather than a check: it asserts nothing and fails only if setup or the file
 * write throws. NATIVE graphics mode lets draw produce real pixels for the picture.
 */
package com.dravilix.soccerlockscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the launcher does: mvn -q test -Dtest=Start
 * Prints the toggle's label and writes a picture of the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Toggle: " + ((Button) activity.findViewById(R.id.button_enable_disable)).getText());

		View screen = activity.getWindow().getDecorView();
		// The decor view was laid out by setup, so its size is known here.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream creates no folders, so target must already exist, as it does once Maven
		// has built the tests.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/main-screen.png");
	}
}
