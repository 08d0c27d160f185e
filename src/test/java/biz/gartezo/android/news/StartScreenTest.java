/*
 * Robolectric tests of the launcher screen in the it-IT locale. They check its logo, the four rows
 * of the week list, the fumetti and editori tables it creates and the version preferences it
 * stores. They also check the prompt shown when the network state and offline mode, checkboxMO,
 * disagree. Each prompt test answers No on one launch and Yes on a second one, and checks the
 * preference after each.
 */
package biz.gartezo.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the start screen, and the prompts when the network and offline mode disagree. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class StartScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void startShowsLogoAndWeeksCreatesDatabaseAndStoresVersion() throws Exception {
		Activity start = Screens.launch();

		ImageView logo = (ImageView) start.findViewById(R.id.icon_gartezo);
		// getCreatedFromResId tells which drawable resource the logo was loaded from.
		assertEquals(R.drawable.gartezo_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		ListView weeks = (ListView) start.findViewById(R.id.listSettimane);
		// In this order; the last row is the one that opens the date picker.
		String[] labels = {"Settimana precedente", "Questa settimana", "Prossima settimana", "Seleziona settimana"};
		assertEquals(labels.length, weeks.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) weeks.getAdapter().getView(i, null, weeks)).getText().toString());
		}

		// Opened read-only so the check cannot change what the app created.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("alastornews.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name in ('fumetti', 'editori')", null);
		assertEquals(2, tables.getCount());
		tables.close();
		db.close();

		assertEquals("1.0", prefs.getString("txtVersName", null));
		assertEquals("1", prefs.getString("txtVersCode", null));
		assertEquals("biz.gartezo.android.news", prefs.getString("txtNameApp", null));
		// With the network connected and offline mode off, no dialog at all should have been
		// created.
		assertNull("no prompt while online with offline mode off", ShadowDialog.getLatestDialog());
	}

	@Test
	public void offlinePromptTurnsOfflineModeOnOnlyOnYes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		// No leaves checkboxMO at its unset default, false.
		answer(Screens.launch(), "Connessione di rete non presente. Passare alla modalità off-line?", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("checkboxMO", false));

		answer(Screens.launch(), "Connessione di rete non presente. Passare alla modalità off-line?", DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("checkboxMO", false));
	}

	@Test
	public void onlinePromptTurnsOfflineModeOffOnlyOnYes() throws Exception {
		// Offline mode on while the network stays connected brings up the on-line prompt.
		prefs.edit().putBoolean("checkboxMO", true).commit();

		answer(Screens.launch(), "Connessione di rete presente. Passare alla modalità on-line?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("checkboxMO", false));

		answer(Screens.launch(), "Connessione di rete presente. Passare alla modalità on-line?", DialogInterface.BUTTON_POSITIVE);
		// The default here is true, so false can only come from a stored value.
		assertFalse(prefs.getBoolean("checkboxMO", true));
	}

	/**
	 * Each launch shows a new prompt; it must be showing and carry the expected message before the
	 * button is pressed and the looper idled to run its handler.
	 */
	private static void answer(Activity start, String message, int button) {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(message, shadowOf(prompt).getMessage().toString());
		prompt.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
