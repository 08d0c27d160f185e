package biz.gartezo.android.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import biz.gartezo.android.news.service.GartezoNewsService;

import java.util.Calendar;

public final class UtilGartezoNews {
	
	//Controlla se la rete è attiva
	public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. No active network yields false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        Log.d("GartezoNews","Rete non presente");
        return false;
    }
	
	/*
	 * Legge il versionName del pacchetto dell'applicazione.
	 */
	public static String getAppVersionName(Context ctx, String packageName){
	       // Returns "0" when the package is not found. versionName itself may be null, and is
	       // returned as is.
	       String appVersion = "0";

	       try {
	           PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
	           appVersion = pkgInfo.versionName;
	       } catch (PackageManager.NameNotFoundException e) {}

	       return appVersion;
	}
	/*
	 * Legge il versionCode del pacchetto dell'applicazione.
	 */
	public static String getAppVersionCode(Context ctx, String packageName){
	       // The versionCode is returned as text, with "0" when the package is not found.
	       String appVersion = "0";

	       try {
	           PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
	           appVersion = String.valueOf(pkgInfo.versionCode);
	       } catch (PackageManager.NameNotFoundException e) {}

	       return appVersion;
	}
	
	/*
	 * Anno a cui appartiene la settimana della data: gli ultimi giorni di dicembre possono cadere
	 * nella settimana 1 dell'anno dopo, i primi di gennaio nell'ultima settimana dell'anno prima.
	 */
	public static int getAnnoSettimana(Calendar cal){
		int anno = cal.get(Calendar.YEAR);
		int settimana = cal.get(Calendar.WEEK_OF_YEAR);
		if (settimana == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER)
			return anno + 1;
		if (settimana >= 52 && cal.get(Calendar.MONTH) == Calendar.JANUARY)
			return anno - 1;
		return anno;
	}
	
  public static void stopServiceAgg(View v,Context mContext) {
	  //ferma l'allarme e il servizio di aggiornamento
		Intent serviceIntent = new Intent();
		// Action and class must match startServiceAgg exactly, otherwise getService yields a
		// different PendingIntent and cancel leaves the alarm in place. The View parameter is not
		// used.
		serviceIntent.setAction("biz.gartezo.android.news.service.");
		serviceIntent.setClass(mContext, GartezoNewsService.class);
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0,
				 serviceIntent, 0);
		AlarmManager alarmManager =
		(AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// The alarm is cancelled before the service is stopped, so no new run is scheduled while a
		// running service is being stopped.
		mContext.stopService(serviceIntent);	  
	}
  
  public static void startServiceAgg(View v,long updateInterval, Context mContext){
	    //avvia l'allarme per il servizio di aggiornamento
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("biz.gartezo.android.news.service.");
		serviceIntent.setClass(mContext, GartezoNewsService.class);
		PendingIntent mAlarmSender = PendingIntent.getService(mContext, 0,
		 serviceIntent, 0);
		//start the service with the settings
		AlarmManager mAlarmManager = (AlarmManager) 
				mContext.getSystemService(Context.ALARM_SERVICE);
		// A trigger time of 0 is already past in RTC terms, so the first run happens right away
		// and then repeats every updateInterval ms. RTC_WAKEUP wakes the device for each run.
		mAlarmManager.setRepeating( AlarmManager.RTC_WAKEUP, 
		   	  0, updateInterval, mAlarmSender );
	}
}
