package biz.gartezo.android.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Goes through the app's screens as a user does: the launcher, a week row, the date picker. */
public final class Screens {

	/** Launches the activity that the manifest names as launcher. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
	}

	/** Taps a row of the start screen's week list and opens the week it starts. */
	public static Activity openRow(Activity start, int row) throws Exception {
		ListView weeks = (ListView) start.findViewById(R.id.listSettimane);
		weeks.performItemClick(null, row, 0);
		return openNext(start);
	}

	/** Picks a day (month 0-based) through the "Seleziona settimana" row and opens its week. */
	public static Activity openDate(Activity start, int year, int month, int day) throws Exception {
		ListView weeks = (ListView) start.findViewById(R.id.listSettimane);
		weeks.performItemClick(null, weeks.getAdapter().getCount() - 1, 0);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return openNext(start);
	}

	/** Starts the activity that the given one asked for, and waits for the week to be listed. */
	public static Activity openNext(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the activity of the intent, and waits for a week screen to be listed. */
	public static Activity open(Intent next) throws Exception {
		Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		ExpandableListView list = (ExpandableListView) opened.findViewById(R.id.ExpandableListView01);
		if (list != null) {
			waitFor(() -> list.getExpandableListAdapter() != null);
		}
		return opened;
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
