/*
 * When started while the device is online, counts the locally stored items whose release date
 * falls in the current week and year. It puts the week, year and count into a web-service URL and
 * runs VerifyNewsTask with it. A true result posts a notification that opens GartezoNewsActivity,
 * using the vibration and ringtone settings saved by the preference screen. onCreate gets the
 * NotificationManager, and onStart reloads the preferences before anything else runs.
 */
package biz.gartezo.android.news.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import biz.gartezo.android.news.ConstantsAN;
import biz.gartezo.android.news.R;
import biz.gartezo.android.news.UtilGartezoNews;
import biz.gartezo.android.news.gui.GartezoNewsActivity;
import biz.gartezo.android.news.task.VerifyNewsTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Servizio per il check delle nuove news.
 */
public class GartezoNewsService extends Service {

	/**
	 * This is reloaded on each onStart, so notifyMe uses the settings current at that start.
	 */
	private SharedPreferences prefs;
	private NotificationManager mgr = null;

	@Override
	public IBinder onBind(Intent intent) {
		return (null);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// If this comes back null, onStart logs it and skips the news check entirely.
		mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Log.d("GartezoNews", "service created");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (mgr == null)
			Log.d("GartezoNews", "errore in NOTIFICATION_SERVICE");
		else {
			try {
				// No check is made while offline; any exception from the check, including database
				// errors, is caught and logged here.
				if (UtilGartezoNews.isOnline(getBaseContext()))
					callVerifyNews();
			} catch (Exception e) {
				Log.d("GartezoNews", e.getLocalizedMessage());
			}
		}
		Log.d("GartezoNews", "service started at "
				+ System.currentTimeMillis());
	}

	@Override
	public void onDestroy() {
		Log.d("GartezoNews", "service destroyed");
		super.onDestroy();
	}

	private void callVerifyNews() {
		Calendar c = Calendar.getInstance();

		Resources res = getResources();
		// Week and year are taken from the same Calendar, so they describe the same moment.
		int settimanaInCorso = c.get(Calendar.WEEK_OF_YEAR);
		int annoInCorso = UtilGartezoNews.getAnnoSettimana(c);
		int numFumettiOnBoard = getNewsFromDB(settimanaInCorso, annoInCorso);

		try {
			VerifyNewsTask task = new VerifyNewsTask(getBaseContext(),
					new VerifyNewsTask.OnPostExecuteListener() {

						@Override
						public void onPostExecute(Boolean result) {
							if (result) {
								notifyMe();
								Log.d("GartezoNews", "SUCCESS");
							} // if (result)
							else
								Log.d("GartezoNews", "UNSUCCESS");
						} // public void onPostExecute(Boolean result)
					});

			// The ws_news format string is filled with week, year and local count, in that order.
			String strUrl = res.getString(R.string.ws_news, settimanaInCorso,
					annoInCorso, numFumettiOnBoard);

			String[] strParams = { strUrl, String.valueOf(settimanaInCorso),
					String.valueOf(settimanaInCorso),
					String.valueOf(numFumettiOnBoard) };

			// The task works in the background; onPostExecute above then decides whether to
			// notify.
			task.execute(strParams);
		} catch (Exception e) {
			Log.d("GartezoNews", e.getLocalizedMessage());
		}
	} // private void callVerifyNews()

	/**
	 * Query sulla tabella delle news
	 * 
	 * @return numero di fumetti in uscita nella settimana e anno indicati
	 */
	private int getNewsFromDB(int settimana, int anno) {
		int count = 0;
		// Release dates are stored as yyyy-MM-dd text; a row that fails to parse is logged and
		// skipped without being counted.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase dbApp = openOrCreateDatabase("alastornews.db",
				MODE_PRIVATE, null);

		// Every row is read and filtered in Java, not in SQL, because the match needs week-of-year
		// arithmetic.
		Cursor cur = dbApp.rawQuery(
				"select a1.id, a1.data_uscita from fumetti a1 ", null);

		// On an empty table, moveToFirst leaves the cursor after the last row, so the loop never
		// runs and the count is 0.
		cur.moveToFirst();

		while (!cur.isAfterLast()) {

			try {
				Date date = formatter.parse(cur.getString(1));
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// The year is the one the week belongs to, so late December days of week 1
				// count for the next year.
				if (cal.get(Calendar.WEEK_OF_YEAR) == settimana
						&& UtilGartezoNews.getAnnoSettimana(cal) == anno)
					count++;
			} catch (Exception e) {
				Log.d("GartezoNews", e.getLocalizedMessage());
			}

			cur.moveToNext();
		}

		cur.close(); // close the cursor
		dbApp.close();// close the database connection
		return count;
	}// private int getNewsFromDB(int settimana, int anno)

	private void notifyMe() {
		try {
			Log.d("GartezoNews", "---------------> notifyMe");

			Notification note = new Notification(R.drawable.notify,
					"News Disponibili", System.currentTimeMillis());

			// Releases before Honeycomb use an alternate icon.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				note.icon = R.drawable.notify2;
			}

			Intent i = new Intent(this, GartezoNewsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tapping the notification opens GartezoNewsActivity in a new task.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);

			Boolean boolVibrate = prefs.getBoolean("checkboxV", false);
			if (boolVibrate) {
				// The pattern alternates off and on times in milliseconds: wait 500, vibrate 200,
				// pause 200, vibrate 500.
				note.vibrate = new long[] { 500, 200, 200, 500 };
			}

			// This uses the same default-ringtone fallback as the preference screen when no
			// ringtone has been saved.
			String strRingtonePreference = prefs.getString("ringtone",
					Settings.System.DEFAULT_RINGTONE_URI.toString());
			Log.d("GartezoNews", strRingtonePreference);
			Uri uriRingtone = Uri.parse(strRingtonePreference);
			note.sound = uriRingtone;

			// This sets the expanded title and text and attaches the tap intent; it must come
			// before notify, which posts the notification.
			note.setLatestEventInfo(this, "News Disponibili",
					"Sono state pubblicate le uscite di questa settimana",
					pendingIntent);

			// A fixed id makes each new notification replace the previous one instead of stacking.
			mgr.notify(ConstantsAN.NOTIFY_ME_ID, note);
		} catch (Exception e) {
			Log.d("GartezoNews", e.getLocalizedMessage());
		}
	}
}
