/*
 * On every broadcast, schedules a wake-up alarm with first trigger time 0, which is already past,
 * so GartezoNewsService starts at once and then about once a day.
 */
package biz.gartezo.android.news.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On each broadcast, replaces the repeating daily alarm that starts GartezoNewsService.
 */
public class GartezoNewsReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("GartezoNews", "------------------->onReceive");
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("biz.gartezo.android.news.service.");
		serviceIntent.setClass(context, GartezoNewsService.class);
		// With request code 0 and no flags, an equal intent maps to the same PendingIntent, so
		// setRepeating overwrites the earlier alarm instead of adding a second one.
		PendingIntent mAlarmSender = PendingIntent.getService(context,0,serviceIntent,0);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		am.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, mAlarmSender);

	}
}
