/*
 * Builds the settings screen from three preference XML resources and wires each known preference
 * to its behaviour. The auto-update checkbox starts or stops a scheduled service, and the
 * vibration checkbox vibrates for one second on change. The ringtone entry shows the chosen tone's
 * title as its summary, and three text entries show the version and package values stored by
 * GartezoNewsActivity. A cache entry asks for confirmation and then runs DeleteNewsTask. Values
 * come from the default shared preferences, and each preference is looked up by key and skipped
 * when absent.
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
import android.os.Bundle;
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

public class EditPreferencesF extends PreferenceActivity implements OnPreferenceChangeListener,OnPreferenceClickListener {
    
	private CheckBoxPreference	cboxV 			= null;
	private CheckBoxPreference	cboxAA 			= null;
	private RingtonePreference 	ringt			= null; 
	private EditTextPreference 	txtVersName		= null; 
	private EditTextPreference 	txtNameApp		= null; 
	private EditTextPreference 	txtVersCode		= null;
	private Preference			txtPulisciCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        // The three resources are merged into one screen in this order, so any key looked up below
        // can come from any of them.
        addPreferencesFromResource(R.xml.preferences);
        addPreferencesFromResource(R.xml.preferences2);
        addPreferencesFromResource(R.xml.preferences3);
        
        setTitle(R.string.app_name_imp);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        cboxAA = (CheckBoxPreference) findPreference("checkboxAA");
        if(cboxAA != null){
        	
        	cboxAA.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					Boolean isCheck = (Boolean) newValue;
					
					// newValue is the value about to be stored, so checking starts the service and
					// unchecking stops it; returning true lets the new value be saved.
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
					
					// Vibrates for 1000 ms on any change, checked or unchecked; if there is no
					// vibrator service, this step is skipped.
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		            if (v != null) v.vibrate(1000);
					
					return true;
				}
        		
        	});
        	
        }
        
        
        ringt = (RingtonePreference) findPreference("ringtone");
        if(ringt != null){
        	
        	// With no saved tone, the default ringtone's URI goes to getSummaryRingtone, which
        	// yields an empty summary if no ringtone resolves from it.
        	String strRingtonePreference = prefs.getString("ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
        	ringt.setSummary(getSummaryRingtone(strRingtonePreference));
        	ringt.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) { 
					// The listener runs before the new value is persisted, so the summary is built
					// from newValue rather than re-read from prefs.
					ringt.setSummary(getSummaryRingtone(newValue.toString()));
					return true;
				}
			});
        	
        }
        
        txtVersName = (EditTextPreference) findPreference("txtVersName");
        if(txtVersName != null){
        	
        	// Stored by GartezoNewsActivity on each launch; the empty default leaves the summary
        	// blank until that has run.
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
					
					// Nothing is deleted until Yes is pressed; No closes the dialog, and the back
					// key cannot dismiss it.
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
			        
			        return true;
				}
				
			}); 
			
		}
        
    }

	/**
	 * These class-level listener methods accept every click and change; the preferences above use
	 * their own anonymous listeners.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		return true;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		return true;
	}
    
	/**
	 * Resolves a ringtone URI string to its display title, or returns an empty string when
	 * RingtoneManager finds no Ringtone for it.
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
	 * Runs DeleteNewsTask with an empty parameter array and reports the outcome in a toast: a
	 * true result counts as success, false or null as failure. Exceptions while creating or starting
	 * the task are only logged.
	 */
	private void callDeleteGartezoNewsTask(){
		
		try{
			
			// The base context goes to the task and is also used for the toasts, which need no
			// window.
			DeleteNewsTask task = new DeleteNewsTask(this.getBaseContext(),
			new DeleteNewsTask.OnPostExecuteListener() {
				
				public void onPostExecute(Boolean result) {
									
					if(result != null && result){
						Toast.makeText(EditPreferencesF.this.getBaseContext(), "Cancellazione dati locali avvenuta con successo", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(EditPreferencesF.this.getBaseContext(), "Cancellazione dati locali non riuscita", Toast.LENGTH_LONG).show();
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
