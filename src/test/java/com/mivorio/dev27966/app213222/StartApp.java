/*
 * Launches one screen through AppHost, chosen by the screen system property and resolved as a
 * class in this package. It prints the screen's visible text depth-first and renders its decor
 * view into a 480 by 800 PNG under target. print walks the view tree but summarises spinners and
 * lists by their adapters, and rowText flattens each list row into one line. NATIVE graphics mode
 * makes Robolectric draw real pixels into the bitmap.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: runs the launcher screen (or -Dscreen=Audio205xx) in the host, prints
 * what it shows and writes target/screen-&lt;name&gt;.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		String name = System.getProperty("screen", "Audio20576");
		AppHost host = new AppHost();
		// A name that is no class here fails with ClassNotFoundException, and a class that is no
		// Activity fails with ClassCastException from asSubclass.
		Activity activity = host.launch(Class.forName(getClass().getPackage().getName() + "." + name)
				.asSubclass(Activity.class));
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + name + " \"" + activity.getTitle() + "\"");
		print(root);
		// Measures and lays out at exactly the bitmap's 480 by 800, so the draw fills the whole
		// picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. FileOutputStream fails if no target
		// folder exists there, so run it from the project root.
		File png = new File("target/screen-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Spinners and lists print their adapter items instead of their children, because a
		// ListView holds child views only for the rows on screen. Neither one is descended into.
		if (view instanceof AbsSpinner) {
			Adapter adapter = ((AbsSpinner) view).getAdapter();
			System.out.println("Drop-down:");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				System.out.println("  " + adapter.getItem(i));
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println("Rows:");
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				System.out.println("  " + rowText(list.getAdapter().getView(i, null, list)));
			return;
		}
		if (view instanceof ImageButton)
			System.out.println("[" + view.getContentDescription() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	/**
	 * Joins the non-empty texts of a row's TextViews depth-first with " | ". A row with title and
	 * description views gives "title | description", and a row without text gives the empty
	 * string.
	 */
	private static String rowText(View row) {
		if (row instanceof TextView)
			return ((TextView) row).getText().toString();
		StringBuilder text = new StringBuilder();
		if (row instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				String part = rowText(((ViewGroup) row).getChildAt(i));
				if (part.length() > 0)
					text.append(text.length() > 0 ? " | " : "").append(part);
			}
		return text.toString();
	}
}
