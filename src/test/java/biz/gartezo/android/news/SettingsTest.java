/*
 * Robolectric tests, in the it-IT locale, of the settings reached from the start screen's menu.
 * They cover the header screen EditPreferencesHI, whose headers all load EditPreferencesHIFragment
 * with a "resource" argument, and the single screen EditPreferencesF. They also check what the
 * automatic update, vibration, ringtone and clear-data settings do. openHeader drives the menu,
 * the header list and the fragment transaction and hands back the fragment, so each test can click
 * preferences on it. The version, code and package name shown on the info screen come from
 * preferences that launching the start screen stores.
 */
package biz.gartezo.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import biz.gartezo.android.news.pref.EditPreferencesF;
import biz.gartezo.android.news.pref.EditPreferencesHI;
import biz.gartezo.android.news.pref.EditPreferencesHIFragment;
import biz.gartezo.android.news.service.GartezoNewsService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 9 to 13: the settings screens and what each setting does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the settings from the start screen's menu, and the header that holds the given xml. */
	private PreferenceFragment openHeader(String resource) throws Exception {
		Activity start = Screens.launch();
		// The editprefs menu item must start EditPreferencesHI; the activity is then built from
		// that same intent.
		shadowOf(start).clickMenuItem(R.id.editprefs);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(EditPreferencesHI.class.getName(), next.getComponent().getClassName());
		PreferenceActivity settings = Robolectric.buildActivity(EditPreferencesHI.class, next).setup().get();
		List<PreferenceActivity.Header> headers = new ArrayList<>();
		// Fills the list from the activity's header definition; the headers differ only in their
		// "resource" argument.
		settings.onBuildHeaders(headers);
		for (PreferenceActivity.Header header : headers) {
			assertEquals(EditPreferencesHIFragment.class.getName(), header.fragment);
			if (resource.equals(header.fragmentArguments.getString("resource"))) {
				settings.onHeaderClick(header, headers.indexOf(header));
				// onHeaderClick only schedules the fragment transaction; idling the looper commits
				// it, and without that no fragment would be found.
				shadowOf(Looper.getMainLooper()).idle();
				for (Fragment fragment : settings.getFragmentManager().getFragments()) {
					if (fragment instanceof EditPreferencesHIFragment) {
						return (PreferenceFragment) fragment;
					}
				}
			}
		}
		// Reached when no header names the resource or its fragment never appeared.
		throw new AssertionError("no header for " + resource);
	}

	@Test
	public void headersOpenTheirScreensAndShowTheStoredVersion() throws Exception {
		assertNotNull(openHeader("preferences").findPreference("checkboxAA"));
		assertNotNull(openHeader("preferences2").findPreference("ringtone"));
		// preferences3 shows the version name, version code and package name as summaries.
		PreferenceFragment info = openHeader("preferences3");
		assertEquals("1.0", info.findPreference("txtVersName").getSummary().toString());
		assertEquals("1", info.findPreference("txtVersCode").getSummary().toString());
		assertEquals("biz.gartezo.android.news", info.findPreference("txtNameApp").getSummary().toString());
	}

	@Test
	public void singleScreenBelowApi11HoldsAllThreeResources() throws Exception {
		// Launched first so the version preferences exist before the single screen reads them.
		Screens.launch();
		PreferenceActivity settings = Robolectric.buildActivity(EditPreferencesF.class).setup().get();
		// Keys from all three resources, found on one screen.
		for (String key : new String[] {"checkboxAA", "checkboxMO", "txtPulisciCache", "checkboxV", "ringtone"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertEquals("1.0", settings.findPreference("txtVersName").getSummary().toString());
		assertEquals("1", settings.findPreference("txtVersCode").getSummary().toString());
		assertEquals("biz.gartezo.android.news", settings.findPreference("txtNameApp").getSummary().toString());
	}

	@Test
	public void automaticUpdateSetsAndCancelsTheDailyAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		PreferenceFragment screen = openHeader("preferences");
		Preference update = screen.findPreference("checkboxAA");

		// First click checks checkboxAA and schedules a daily RTC_WAKEUP alarm that starts
		// GartezoNewsService.
		update.performClick(screen.getPreferenceScreen());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(GartezoNewsService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(((CheckBoxPreference) update).isChecked());

		// Second click unchecks it and cancels the alarm, leaving none scheduled.
		update.performClick(screen.getPreferenceScreen());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(((CheckBoxPreference) update).isChecked());

		// Called directly with an hourly interval, the next alarm repeats hourly, so the interval
		// is the caller's and not fixed.
		UtilGartezoNews.startServiceAgg(null, AlarmManager.INTERVAL_HOUR, context);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void vibrationChangeVibratesForOneSecond() throws Exception {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		PreferenceFragment screen = openHeader("preferences2");
		// Clicking checkboxV vibrates for 1000 ms and stores true.
		screen.findPreference("checkboxV").performClick(screen.getPreferenceScreen());
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxV", false));
	}

	@Test
	public void ringtoneSummaryShowsTheChosenTone() throws Exception {
		// two tones on the device, one of them already chosen
		Uri stored = Uri.parse("file:///system/media/audio/notifications/Campanello.ogg");
		Uri chosen = Uri.parse("file:///system/media/audio/notifications/Fischio.ogg");
		// Both URIs are registered with the media player shadow so the ringtone code can open them
		// under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, stored), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, chosen), new ShadowMediaPlayer.MediaInfo(1000, 0));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ringtone", stored.toString()).commit();

		Preference ringtone = openHeader("preferences2").findPreference("ringtone");
		// The summary shows the stored tone's file name.
		assertEquals("Campanello.ogg", String.valueOf(ringtone.getSummary()));
		// The listener is called directly with the new URI, as a tone picker would report it,
		// since no picker runs here.
		ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, chosen.toString());
		assertEquals("Fischio.ogg", String.valueOf(ringtone.getSummary()));
	}

	@Test
	public void clearLocalDataEmptiesBothTablesOnlyOnYes() throws Exception {
		PreferenceFragment screen = openHeader("preferences");
		Preference clear = screen.findPreference("txtPulisciCache");
		// A second connection to the app's database, used to seed one editore and a fumetto of it
		// and to count rows afterwards.
		SQLiteDatabase db = context.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
		ContentValues editore = new ContentValues();
		editore.put("id", 1);
		editore.put("nome", "Edizioni Verdi");
		db.insert("editori", null, editore);
		ContentValues fumetto = new ContentValues();
		fumetto.put("id", 10);
		fumetto.put("editore", 1);
		db.insert("fumetti", null, fumetto);

		clear.performClick(screen.getPreferenceScreen());
		// No keeps the fumetti row.
		answer("Vuoi eliminare i dati delle uscite in locale?", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "fumetti"));

		clear.performClick(screen.getPreferenceScreen());
		answer("Vuoi eliminare i dati delle uscite in locale?", DialogInterface.BUTTON_POSITIVE);
		// The deletion may finish after the click, so the test waits for the toast before counting
		// rows.
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Cancellazione dati locali avvenuta con successo", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "fumetti"));
		// Both tables are emptied, not only fumetti.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "editori"));
		db.close();
	}

	/**
	 * Checks the prompt's message before pressing the button, then idles the looper so the
	 * button's handler runs.
	 */
	private static void answer(String message, int button) {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(prompt).getMessage().toString());
		prompt.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
