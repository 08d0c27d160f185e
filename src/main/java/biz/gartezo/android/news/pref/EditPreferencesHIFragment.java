/*
 * Loads a preference screen from an XML resource named in the fragment's "resource" argument, then
 * wires behaviour onto whichever of the known preference keys that resource contains. Toggling
 * "checkboxAA" starts or stops a daily background job through UtilGartezoNews, and toggling
 * "checkboxV" gives a one-second vibration. The ringtone and three text preferences show their
 * stored values as summaries. The cache entry asks for confirmation before running DeleteNewsTask
 * and toasting its outcome. The "checkboxV" and "ringtone" values land in the default shared
 * preferences, where GartezoNewsService reads them when it posts its notification.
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
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import biz.gartezo.android.news.R;
import biz.gartezo.android.news.UtilGartezoNews;
import biz.gartezo.android.news.task.DeleteNewsTask;

public class EditPreferencesHIFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Returning true marks the click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}

	/**
	 * Returning true lets the preference store the new value.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	private CheckBoxPreference cboxV = null;
	private CheckBoxPreference cboxAA = null;
	private RingtonePreference ringt = null;
	private EditTextPreference txtVersName = null;
	private EditTextPreference txtNameApp = null;
	private EditTextPreference txtVersCode = null;
	private Preference txtPulisciCache = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The resource name comes from the fragment arguments, so the fragment must be created
		// with a "resource" string; getIdentifier returns 0 when no XML resource of that name
		// exists in this package.
		int res = getActivity().getResources().getIdentifier(
				getArguments().getString("resource"), "xml",
				getActivity().getPackageName());

		addPreferencesFromResource(res);

		getActivity().setTitle(R.string.app_name_imp);

		// These are the same default preferences the preference widgets write to, so the summaries
		// below reflect saved values.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

		// findPreference returns null when the loaded XML has no such key, which is why every
		// lookup below is guarded.
		cboxAA = (CheckBoxPreference) findPreference("checkboxAA");
		if (cboxAA != null) {
			cboxAA
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// newValue is the checkbox's new state: checked schedules the job with
							// a one-day interval, and unchecked cancels it.
							Boolean isCheck = (Boolean) newValue;
							if (isCheck)
								UtilGartezoNews.startServiceAgg(null, AlarmManager.INTERVAL_DAY, getActivity().getBaseContext());
							else
								UtilGartezoNews.stopServiceAgg(null, getActivity().getBaseContext());
							return true;
						}
					});
		}

		cboxV = (CheckBoxPreference) findPreference("checkboxV");
		if (cboxV != null) {
			cboxV
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// The device vibrates for 1000 ms on any change, whether the box is
							// being checked or unchecked.
							Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
							if (v != null) {
								v.vibrate(1000);
							}
							return true;
						}
					});
		}

		ringt = (RingtonePreference) findPreference("ringtone");
		if (ringt != null) {
			// The fallback is the default ringtone's URI, which may yield no Ringtone, giving an
			// empty summary.
			String strRingtonePreference = prefs.getString("ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
			// The summary is set once here from the saved URI and then kept current by the
			// listener below.
			ringt.setSummary(getSummaryRingtone(strRingtonePreference));
			ringt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// newValue is the picked ringtone URI as a string; the summary is updated
					// before the value is saved, and returning true allows the save.
					ringt.setSummary(getSummaryRingtone(newValue.toString()));
					return true;
				}
			});
		}

		// EditText Preferences per il debugg delle release installate
		txtVersName = (EditTextPreference) findPreference("txtVersName");
		if (txtVersName != null) {
			// An unset value gives an empty summary.
			String strPrefVersName = prefs.getString("txtVersName", "");
			txtVersName.setSummary(strPrefVersName);
		}

		txtNameApp = (EditTextPreference) findPreference("txtNameApp");
		if (txtNameApp != null) {
			String strPrefNameApp = prefs.getString("txtNameApp", "");
			txtNameApp.setSummary(strPrefNameApp);
		}

		txtVersCode = (EditTextPreference) findPreference("txtVersCode");
		if (txtVersCode != null) {
			String strPrefVersCode = prefs.getString("txtVersCode", "");
			txtVersCode.setSummary(strPrefVersCode);
		}

		txtPulisciCache = findPreference("txtPulisciCache");
		if (txtPulisciCache != null) {
			txtPulisciCache
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {

							// The dialog is not cancelable, so only the two buttons dismiss it.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder
									.setMessage(
											"Vuoi eliminare i dati delle uscite in locale?")
									.setCancelable(false)
									.setNegativeButton(
											"No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											})
									.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													// Deletion starts only from the positive button; the
													// negative button just closes the dialog.
													callDeleteGartezoNewsTask();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
							// Returning false leaves the click unhandled, so the preference's
							// default click handling still runs after the dialog is shown.
							return false;
						}
					});
		}

	}

	/**
	 * @param strRingtoneUri URI della suoneria
	 * @return titolo della suoneria, oppure stringa vuota se non trovata
	 */
	private String getSummaryRingtone(String strRingtoneUri) {
		// RingtoneManager resolves the URI against the activity's context, so this needs the
		// fragment to be attached to its activity.
		Uri uriRingtone = Uri.parse(strRingtoneUri);
		Ringtone r = RingtoneManager.getRingtone(getActivity().getBaseContext(), uriRingtone);
		return (r != null ? r.getTitle(getActivity().getBaseContext()) : "");
	}

	private void callDeleteGartezoNewsTask() {
		try {
			// The task gets the activity and reports back through the listener, which shows a
			// toast for the result; any exception while creating or starting the task is only
			// logged.
			DeleteNewsTask task = new DeleteNewsTask(getActivity(),
					new DeleteNewsTask.OnPostExecuteListener() {
						@Override
						public void onPostExecute(Boolean result) {
							// Only a true result counts as success; false or null is reported as
							// failure.
							if (result != null && result)
								Toast.makeText(
										getActivity(),
										"Cancellazione dati locali avvenuta con successo",
										Toast.LENGTH_LONG).show();
							else
								Toast.makeText(
										getActivity(),
										"Cancellazione dati locali non riuscita",
										Toast.LENGTH_LONG).show();
							Log.d("GartezoNews", "DeleteNewsTask - UNSUCCESS");
						} // public void onPostExecute(Boolean result)
					});
			task.execute();
		} catch (Exception e) {
			Log.d("GartezoNews", e.getLocalizedMessage());
		}
	}

}
