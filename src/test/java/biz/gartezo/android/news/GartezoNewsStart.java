/*
 * Prints what a user would see instead of asserting anything. The output covers the start screen's
 * title, its week rows and any online or offline prompt. When a date is given, it also prints each
 * publisher group with its logo size, and each comic on one line with its cover size and purchase
 * box. The catalogue file comes from -Dcatalogue and defaults to stubs/catalogo.xml.
 */
package biz.gartezo.android.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, with the web service stand-in serving: launches the
 * manifest's launcher activity in the it-IT locale and prints the start screen. With
 * -Ddate=yyyy-MM-dd it then picks that day through "Seleziona settimana" and prints its week.
 * Not part of the test run: mvn -q test -Dtest=GartezoNewsStart [-Ddate=2026-12-16]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class GartezoNewsStart {

	@Test
	public void start() throws Exception {
		WebServiceStub stub = WebServiceStub.start(Paths.get(System.getProperty("catalogue", "stubs/catalogo.xml")));
		try {
			Activity start = Screens.launch();
			System.out.println("== " + start.getTitle());
			ListView weeks = (ListView) start.findViewById(R.id.listSettimane);
			ListAdapter rows = weeks.getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				System.out.println("  " + ((TextView) rows.getView(i, null, weeks)).getText());
			}
			// The latest dialog may no longer be showing, so only one still open is printed and
			// dismissed before the date is picked.
			Dialog prompt = ShadowDialog.getLatestDialog();
			if (prompt instanceof AlertDialog && prompt.isShowing()) {
				System.out.println("  [" + shadowOf((AlertDialog) prompt).getMessage() + "]");
				prompt.dismiss();
			}
			String date = System.getProperty("date");
			if (date != null) {
				// openDate takes a 0-based month: 2026-12-16 becomes year 2026, month 11, day 16.
				String[] ymd = date.split("-");
				Activity week = Screens.openDate(start, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
						Integer.parseInt(ymd[2]));
				System.out.println("== " + week.getTitle());
				ExpandableListView list = (ExpandableListView) week.findViewById(R.id.ExpandableListView01);
				ExpandableListAdapter adapter = list.getExpandableListAdapter();
				for (int g = 0; g < adapter.getGroupCount(); g++) {
					android.view.View group = adapter.getGroupView(g, true, null, list);
					System.out.println("  " + ((TextView) group.findViewById(R.id.parentname)).getText()
							+ image((ImageView) group.findViewById(R.id.editore_logo)));
					for (int c = 0; c < adapter.getChildrenCount(g); c++) {
						// isLastChild is true only for a group's final child, as the list itself
						// would pass it.
						android.view.View child = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
						// Newlines of the multi-line label become " | " so each comic prints on
						// one line.
						System.out.println("    " + ((TextView) child.findViewById(R.id.childname)).getText()
								.toString().trim().replace("\n", " | ")
								+ image((ImageView) child.findViewById(R.id.cover_img))
								+ (((CheckBox) child.findViewById(R.id.acquistato)).isChecked() ? " [acquistato]" : " [ ]"));
					}
				}
			}
		} finally {
			stub.stop();
		}
	}

	/**
	 * Size of the bitmap shown, or "(no image)" for any other drawable or none.
	 */
	private static String image(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				? " (" + ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() + "x"
						+ ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() + ")"
				: " (no image)";
	}
}
