/*
 * Launches the app through AppTest.launch(), lets queued main-looper work run, and prints the
 * activity with the URL its web view loaded. It then draws the window into a PNG. NATIVE graphics
 * mode makes Robolectric render real pixels.
 */
package com.garnolia.bindoo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as its launcher does (mvn test -Dtest=Start): prints what shows and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity main = AppTest.launch().get();
		// Idling first lets posted work such as ad loads finish before the screen is drawn.
		ShadowLooper.idleMainLooper();
		System.out.println("Showing " + main.getLocalClassName() + ", its web view loads " + shadowOf(main.webview).getLastLoadedUrl());
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
