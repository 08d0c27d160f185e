/*
 * Gives the same settings behaviour as EditPreferencesF and is used from API level 11 on.
 * onBuildHeaders loads the header list from preference_headers, sets the title, and then looks up
 * the same keys. Those keys get the auto-update, vibration, ringtone, version-summary and
 * cache-deletion handlers. Each lookup is null-checked, so a key not in the activity's current
 * preference hierarchy leaves that preference without its handler.
 */
package biz.gartezo.android.news.pref;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import biz.gartezo.android.news.R;
import biz.gartezo.android.news.UtilGartezoNews;
import biz.gartezo.android.news.task.DeleteNewsTask;

import java.util.List;

public class EditPreferencesHI extends PreferenceActivity {
	
	private CheckBoxPreference	cboxV 			= null;
	private CheckBoxPreference	cboxAA 			= null;
	private RingtonePreference 	ringt			= null; 
	private EditTextPreference 	txtVersName		= null; 
	private EditTextPreference 	txtNameApp		= null; 
	private EditTextPreference 	txtVersCode		= null;
	private Preference			txtPulisciCache = null;
	
    public void onBuildHeaders(List<Header> target) {
    	
        // Headers go into target, the list the framework displays; the key lookups below run in
        // the same call.
        loadHeadersFromResource(R.xml.preference_headers, target);
        setTitle(R.string.app_name_imp);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        cboxAA = (CheckBoxPreference) findPreference("checkboxAA");
        if(cboxAA != null){
        	
        	cboxAA.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					Boolean isCheck = (Boolean) newValue;
					
					// Checking starts the service with a one-day interval; unchecking calls
					// stopServiceAgg with the same null first argument.
					if(isCheck){
						UtilGartezoNews.startServiceAgg(null, AlarmManager.INTERVAL_DAY, getBaseContext());
					}else{
						UtilGartezoNews.stopServiceAgg(null, getBaseContext());
					}
				
					return true;
				}
        		
        	});
        	
        }
        
        cboxV = (CheckBoxPreference) findPreference("checkboxV");
        if(cboxV != null){
        	
        	cboxV.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		            // One-second vibration on every toggle; skipped if the service is unavailable.
		            if (v != null) v.vibrate(1000);
					
					return true;
				}
        		
        	});
        }
        
        ringt = (RingtonePreference) findPreference("ringtone");
        if(ringt != null){
        	
        	// The stored ringtone URI string, or the default ringtone's URI when none is saved;
        	// getSummaryRingtone turns it into a title or an empty summary.
        	String strRingtonePreference = prefs.getString("ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
        	ringt.setSummary(getSummaryRingtone(strRingtonePreference));
        	ringt.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) { 
					// newValue holds the new URI before it is stored, so the summary is rebuilt
					// from it.
					ringt.setSummary(getSummaryRingtone(newValue.toString()));
					return true;
				}
			});
        	
        }
        
        txtVersName = (EditTextPreference) findPreference("txtVersName");
        if(txtVersName != null){
        	
        	// Values stored by GartezoNewsActivity; the empty default keeps the summary blank if
        	// that activity never ran.
        	String strPrefVersName = prefs.getString("txtVersName", "");
        	txtVersName.setSummary(strPrefVersName);
        	
        }
        
        txtNameApp = (EditTextPreference) findPreference("txtNameApp");
        if(txtNameApp != null){
        	
        	String strPrefNameApp = prefs.getString("txtNameApp", "");
        	txtNameApp.setSummary(strPrefNameApp);
        	
        }
        
        txtVersCode = (EditTextPreference) findPreference("txtVersCode");
        if(txtVersCode != null){
        	
        	String strPrefVersCode = prefs.getString("txtVersCode", "");
        	txtVersCode.setSummary(strPrefVersCode);
        	
        }
        
        txtPulisciCache = findPreference("txtPulisciCache");
		if(txtPulisciCache != null){
			
			txtPulisciCache.setOnPreferenceClickListener(new OnPreferenceClickListener(){

				public boolean onPreferenceClick(Preference preference) {
					
					// Yes is the only path to deletion; closing the dialog with the back key is
					// disabled.
					AlertDialog.Builder builder = new AlertDialog.Builder(getPreferenceScreen().getContext());
			    	builder.setMessage("Vuoi eliminare i dati delle uscite in locale?")
			    	       .setCancelable(false)
			    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			    	                dialog.cancel();
			    	           }
			    	       })
			    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			    	        	   				callDeleteGartezoNewsTask();
			    	           }
			    	       });
			    	
			    	AlertDialog alert = builder.create();
			    	alert.show();
			        
			        return false;
				}
				
			}); 
			
		}
        
    }
	
	/**
	 * Returns the ringtone's title, or an empty string when no Ringtone is found for the parsed
	 * URI.
	 */
	private String getSummaryRingtone(String strRingtoneUri){
		
    	String ringtoneName		= "";
    	
    	Uri ringtoneUri = Uri.parse(strRingtoneUri);
    	Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), ringtoneUri);
    	if(ringtone != null){
    		ringtoneName = ringtone.getTitle(getBaseContext());
    	}
    	
		return ringtoneName;
	}
	
	/**
	 * Starts DeleteNewsTask with no parameters. The callback shows a success toast for a true
	 * result and a failure toast for false or null, and errors while building or starting the task
	 * are only logged.
	 */
	private void callDeleteGartezoNewsTask(){
		
		try{
			
			DeleteNewsTask task = new DeleteNewsTask(this.getBaseContext(),
			new DeleteNewsTask.OnPostExecuteListener() {
				
				public void onPostExecute(Boolean result) {
									
					if(result != null && result){
						Toast.makeText(EditPreferencesHI.this.getBaseContext(), "Cancellazione dati locali avvenuta con successo", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(EditPreferencesHI.this.getBaseContext(), "Cancellazione dati locali non riuscita", Toast.LENGTH_LONG).show();
					}
					
					Log.d("GartezoNews","DeleteNewsTask - UNSUCCESS");	
				}
				
			});
			
			task.execute();
			
		}catch(Exception e){
			Log.d("GartezoNews",e.getLocalizedMessage());
		}
		
	}

}
