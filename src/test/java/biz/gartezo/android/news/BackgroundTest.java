/*
 * Robolectric tests of the app's background work in the it-IT locale. A boot broadcast must
 * schedule a repeating daily RTC_WAKEUP alarm whose intent starts GartezoNewsService. The service
 * compares the catalogue served by WebServiceStub with the comics in the local database, and the
 * tests expect a notification only when the catalogue has more. A version 1 database must be
 * upgraded when the launcher starts. boot() sends the broadcast, runs the main looper and returns
 * the alarm's intent; checkNews seeds the database, starts the service with that intent and waits
 * for its log line.
 */
package biz.gartezo.android.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import biz.gartezo.android.news.gui.GartezoNewsActivity;
import biz.gartezo.android.news.service.GartezoNewsService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Jobs 14 to 16: the boot receiver's alarm, the news check it starts, the database upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class BackgroundTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Read back through its shadow to find the notification posted under id 1339.
	 */
	private final NotificationManager notifications =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Boots the device and returns the intent of the alarm that the receiver set. */
	private Intent boot() {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// sendBroadcast only queues delivery; idling the main looper runs the boot receiver, and
		// without it no alarm would be scheduled yet.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The intent saved in the alarm's PendingIntent, so tests can start the service exactly as
		// the alarm would.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void bootSetsTheDailyAlarmOfTheNewsService() {
		assertEquals(GartezoNewsService.class.getName(), boot().getComponent().getClassName());
	}

	/** Stores one comic of this week and runs the news check that the alarm starts. */
	private void checkNews(String... catalogue) throws Exception {
		// Same file name the app uses, so the service reads this row; the table comes from the
		// app's own DDL so the columns match.
		SQLiteDatabase db = context.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
		db.execSQL(ConstantsAN.CREATE_TABLE_FUMETTI);
		ContentValues stored = new ContentValues();
		stored.put("id", 1);
		// Today's date as yyyy-MM-dd puts the stored comic in the current week.
		stored.put("data_uscita", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
		db.insert("fumetti", null, stored);
		// Closed before the service opens the same database.
		db.close();
		WebServiceStub stub = WebServiceStub.start(catalogue);
		try {
			Robolectric.buildService(GartezoNewsService.class, boot()).create().startCommand(0, 1);
			// "UNSUCCESS" also ends with "SUCCESS", so the wait ends on either outcome of the
			// check, and each test then asserts which one it got.
			Screens.waitFor(() -> ShadowLog.getLogsForTag("GartezoNews").stream()
					.anyMatch(log -> log.msg.endsWith("SUCCESS")));
		} finally {
			// Stopped even on a timeout: WebServiceStub.start returns as soon as port 8089
			// answers, so a leftover process would be taken for the next test's.
			stub.stop();
		}
	}

	@Test
	public void newsCheckNotifiesWhenTheServiceHasMoreComicsThanStored() throws Exception {
		// Vibration on and a chosen tone, so the notification must carry the vibrate pattern and
		// this sound URI.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkboxV", true)
				.putString("ringtone", "file:///system/media/audio/notifications/Campanello.ogg").commit();
		Calendar today = Calendar.getInstance();
		// Two comics dated today against one stored: the catalogue has 2 for this week and the
		// database 1, so a notification is posted.
		checkNews(WebServiceStub.fumetto(1, 1, today, 1, "Uno"), WebServiceStub.fumetto(2, 2, today, 1, "Due"));

		Notification note = shadowOf(notifications).getNotification(1339);
		assertEquals("News Disponibili", String.valueOf(note.tickerText));
		assertEquals(R.drawable.notify, note.icon);
		assertArrayEquals(new long[] {500, 200, 200, 500}, note.vibrate);
		assertEquals("file:///system/media/audio/notifications/Campanello.ogg", String.valueOf(note.sound));
		Intent opens = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(GartezoNewsActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void newsNotificationSoundsTheDefaultToneWhenNoneIsChosen() throws Exception {
		Calendar today = Calendar.getInstance();
		checkNews(WebServiceStub.fumetto(1, 1, today, 1, "Uno"), WebServiceStub.fumetto(2, 2, today, 1, "Due"));
		// With no tone stored in the preferences, the sound is the system default ringtone.
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI, shadowOf(notifications).getNotification(1339).sound);
	}

	@Test
	public void newsCheckPostsNothingWhenAllAreStored() throws Exception {
		Calendar lastWeek = Calendar.getInstance();
		// One comic this week and one the week before: this week counts 1 in the catalogue and 1
		// stored, so nothing is posted.
		lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
		checkNews(WebServiceStub.fumetto(1, 1, Calendar.getInstance(), 1, "Uno"),
				WebServiceStub.fumetto(2, 2, lastWeek, 1, "Due"));
		assertTrue(ShadowLog.getLogsForTag("GartezoNews").stream().anyMatch(log -> log.msg.equals("UNSUCCESS")));
		assertNull(shadowOf(notifications).getNotification(1339));
	}

	@Test
	public void newsCheckMakesNoRequestOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, as when the device is offline; no stub is started either.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildService(GartezoNewsService.class, boot()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither SUCCESS nor UNSUCCESS is logged, so the check never reached an outcome.
		assertTrue(ShadowLog.getLogsForTag("GartezoNews").stream().noneMatch(log -> log.msg.endsWith("SUCCESS")));
	}

	@Test
	public void versionOneDatabaseGainsAcquistatoAndVersioneAtStart() throws Exception {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("alastornews.db"), null);
		// Dropping the two columns from the current DDL gives the version 1 layout of fumetti.
		old.execSQL(ConstantsAN.CREATE_TABLE_FUMETTI.replace(
				",acquistato TEXT default 'N',versione INTEGER default 0", ""));
		old.execSQL(ConstantsAN.CREATE_TABLE_EDITORI);
		old.execSQL("insert into fumetti (id, titolo) values (7, 'Vecchio')");
		// The older version number is what makes the app's database open run its upgrade.
		old.setVersion(1);
		old.close();

		Screens.launch();

		SQLiteDatabase db = context.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
		assertEquals(2, db.getVersion());
		Cursor row = db.rawQuery("select titolo, acquistato, versione from fumetti where id = 7", null);
		row.moveToFirst();
		assertEquals("Vecchio", row.getString(0));
		// The existing row keeps its title and gets the defaults of the added columns, 'N' and 0.
		assertEquals("N", row.getString(1));
		assertEquals(0, row.getInt(2));
		row.close();
		db.close();
	}
}
