/*
 * Runs the inherited fresh-install setup, then builds the launcher CompanyActivity as a visible
 * activity under Robolectric. It draws the whole window into a PNG under target and prints every
 * visible text or hint in view-tree order. Nothing is asserted: the image and the printed lines
 * are meant to be read by a person.
 */
package com.sf.scanhouse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test; README: mvn -B test -Dtest=AppStart): the ERP server stand-in, then ERPApplication
 * and the launcher CompanyActivity under Robolectric; saves target/start.png and prints the screen's texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// visible() attaches the window, so the decor view is measured and laid out before its
		// width and height are read below.
		Activity launcher = Robolectric.buildActivity(CompanyActivity.class).setup().visible().get();
		View screen = launcher.getWindow().getDecorView();
		// With the native graphics mode declared on the class, drawing onto this canvas produces
		// real pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + launcher.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
		printTexts(screen);
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView t = (TextView) view;
			// An empty field prints its hint in brackets, for example [hint]. A TextView with
			// neither text nor hint prints nothing.
			if (t.getText().length() > 0 || t.getHint() != null) {
				System.out.println(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]");
			}
		}
		// Recurses depth-first, so lines appear in the same order as the children in the tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
