/*
 * Tests the week screen under Robolectric in the Italian locale, against a local web service stub
 * that serves the catalogue built in startService. Each test opens a week through the Screens
 * helpers and reads the expandable list through its adapter with listed, find, childRow and tap.
 * It then checks what the app stored by querying the app's SQLite database directly. The stub is
 * started before each test and stopped after it, and tests that change the catalogue write it back
 * to the stub's file so later requests see the change.
 */
package biz.gartezo.android.news;

import static biz.gartezo.android.news.WebServiceStub.fumetto;
import static biz.gartezo.android.news.WebServiceStub.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 3 to 8: a week downloaded, listed by publisher, refreshed, marked and shown in detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class WeekTest {
	/**
	 * Row positions passed to Screens.openRow; the test named for the next week row opens position
	 * 2.
	 */
	private static final int QUESTA_SETTIMANA = 1;
	private static final int PROSSIMA_SETTIMANA = 2;

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Both calendars start at construction time; nextWeek is moved seven days ahead in
	 * startService so that comic 5 falls in the following week.
	 */
	private final Calendar today = Calendar.getInstance();
	private final Calendar nextWeek = Calendar.getInstance();
	private final List<String> catalogue = new ArrayList<>();
	private WebServiceStub stub;

	@Before
	public void startService() throws Exception {
		nextWeek.add(Calendar.DAY_OF_MONTH, 7);
		Calendar pickedDay = Calendar.getInstance();
		// 13 March 2025 lies in the week from 10 to 16 March, which the test opens by picking 12
		// March, so Sei is listed there.
		pickedDay.set(2025, Calendar.MARCH, 13);
		// As the listing assertions show, the second argument groups comics by publisher: 1 and 2
		// under Edizioni Verdi, 3 and 4 under Viola Comics.
		catalogue.add(with(with(with(fumetto(1, 1, today, 1, "Uno"), "collana", "Collana Verde"),
				"numero_collana", "45"), "contenuto", "Episodio 1"));
		// These three rows drive the Formato line: Due (NF, 0 pages, empty interno) gives "", Tre
		// (NF, empty interno) gives "96pp", and Quattro (Cartonato, 0 pages) gives "Cartonato,
		// B/N".
		catalogue.add(with(with(with(fumetto(2, 1, today, 1, "Due"), "formato", "NF"), "pagine", "0"), "interno", ""));
		catalogue.add(with(with(fumetto(3, 2, today, 1, "Tre"), "formato", "NF"), "interno", ""));
		catalogue.add(with(with(fumetto(4, 2, today, 1, "Quattro"), "formato", "Cartonato"), "pagine", "0"));
		catalogue.add(fumetto(5, 2, nextWeek, 1, "Cinque"));
		catalogue.add(fumetto(6, 1, pickedDay, 1, "Sei"));
		// fumetto has already returned Sei as a String, so moving pickedDay now leaves Sei's date
		// unchanged.
		pickedDay.set(2025, Calendar.DECEMBER, 30);
		catalogue.add(fumetto(8, 2, pickedDay, 1, "Otto"));
		pickedDay.set(2027, Calendar.JANUARY, 2);
		catalogue.add(fumetto(9, 2, pickedDay, 1, "Nove"));
		stub = WebServiceStub.start(catalogue.toArray(new String[0]));
	}

	@After
	public void stopService() throws Exception {
		// A new stub starts in each @Before, so every test stops its own.
		stub.stop();
	}

	private static ExpandableListView list(Activity week) {
		return (ExpandableListView) week.findViewById(R.id.ExpandableListView01);
	}

	/** Publisher name to titles of its comics, as the week screen lists them. */
	private static String listed(Activity week) {
		// Both the titles and the groups are sorted, so the string does not depend on the
		// adapter's order; for example "[Edizioni Verdi=[Due, Uno], Viola Comics=[Quattro, Tre]]".
		ExpandableListAdapter adapter = list(week).getExpandableListAdapter();
		List<String> groups = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			List<String> titles = new ArrayList<>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				titles.add(((Fumetto) adapter.getChild(g, c)).getTitolo());
			}
			titles.sort(null);
			groups.add(((Editore) adapter.getGroup(g)).getNome() + "=" + titles);
		}
		groups.sort(null);
		return groups.toString();
	}

	/** Group and child position of the comic with this title. */
	private static int[] find(Activity week, String titolo) {
		// Returns the first match; a title that is not listed throws an AssertionError, so the
		// test fails at that point.
		ExpandableListAdapter adapter = list(week).getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (((Fumetto) adapter.getChild(g, c)).getTitolo().equals(titolo)) {
					return new int[] {g, c};
				}
			}
		}
		throw new AssertionError(titolo + " not listed");
	}

	private static View childRow(Activity week, String titolo) {
		int[] at = find(week, titolo);
		// With a null convertView the adapter builds a fresh row on each call, so a row fetched
		// after a click shows the current bought state.
		return list(week).getExpandableListAdapter().getChildView(at[0], at[1], false, null, list(week));
	}

	private static Bitmap bitmap(View image) {
		// Expects an ImageView holding a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	/** Taps the comic's row and returns the intent of the details screen that it starts. */
	private static Intent tap(Activity week, String titolo) {
		int[] at = find(week, titolo);
		ExpandableListView list = list(week);
		// A child has a flat list position only while its group is expanded, so the group is
		// expanded before the click.
		list.expandGroup(at[0]);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
		// Takes the intent off the shadow's queue of started activities, so each tap returns the
		// intent it caused.
		return shadowOf(week).getNextStartedActivity();
	}

	private Cursor query(String sql) {
		// Opens the app's own database file by name in the same context, so these queries read the
		// rows the app wrote.
		SQLiteDatabase db = context.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery(sql, null);
		// Moved to the first row so callers can read column 0 directly.
		cursor.moveToFirst();
		return cursor;
	}

	@Test
	public void openWeekStoresComicsAndPublishersAndListsThemByPublisher() throws Exception {
		Activity week = Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);

		// Cinque, Sei, Otto and Nove are absent because only comics dated in the current week are
		// listed.
		assertEquals("[Edizioni Verdi=[Due, Uno], Viola Comics=[Quattro, Tre]]", listed(week));
		View group = list(week).getExpandableListAdapter().getGroupView(find(week, "Tre")[0], false, null, list(week));
		TextView name = (TextView) group.findViewById(R.id.parentname);
		assertEquals("Viola Comics", name.getText().toString());
		assertEquals(Color.rgb(0, 128, 0), name.getCurrentTextColor());
		assertEquals(80, bitmap(group.findViewById(R.id.editore_logo)).getWidth());
		View row = childRow(week, "Uno");
		assertEquals("Collana Verde N.45\nSerie 1 N.1 : Uno\nC1\nBrossurato, 96pp, B/N\n\u20AC 4,90\n",
				((TextView) row.findViewById(R.id.childname)).getText().toString());
		assertEquals(90, bitmap(row.findViewById(R.id.cover_img)).getHeight());
		assertFalse(((CheckBox) row.findViewById(R.id.acquistato)).isChecked());

		// All four of this week's comics are stored with a cover, not bought and at version 1; the
		// two publishers are stored with a logo.
		assertEquals(4, query("select count(*) from fumetti where copertina is not null and acquistato = 'N' and versione = 1").getInt(0));
		assertEquals(2, query("select count(*) from editori where logo_editore is not null").getInt(0));
	}

	@Test
	public void nextWeekRowAndPickedDateOpenTheirWeeks() throws Exception {
		assertEquals("[Viola Comics=[Cinque]]", listed(Screens.openRow(Screens.launch(), PROSSIMA_SETTIMANA)));

		Activity picked = Screens.openDate(Screens.launch(), 2025, Calendar.MARCH, 12);
		// 12 March 2025 is a Wednesday; the week runs from Monday the 10th to Sunday the 16th.
		assertEquals("Dal 10/3/2025 al 16/3/2025", picked.getTitle().toString());
		assertEquals("[Edizioni Verdi=[Sei]]", listed(picked));

		// the last days of 2025 are in week 1 of 2026, the first of 2027 in week 53 of 2026
		Activity yearEnd = Screens.openDate(Screens.launch(), 2025, Calendar.DECEMBER, 31);
		assertEquals("Dal 29/12/2025 al 4/1/2026", yearEnd.getTitle().toString());
		assertEquals("[Viola Comics=[Otto]]", listed(yearEnd));
		Activity yearStart = Screens.openDate(Screens.launch(), 2027, Calendar.JANUARY, 1);
		assertEquals("Dal 28/12/2026 al 3/1/2027", yearStart.getTitle().toString());
		assertEquals("[Viola Comics=[Nove]]", listed(yearStart));
	}

	@Test
	public void offlineModeListsStoredComicsWithoutARequest() throws Exception {
		Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);
		// Sette is added only after the first open has stored the week. With checkboxMO set, the
		// second open must not show it, which proves that no request was made.
		catalogue.add(fumetto(7, 1, today, 2, "Sette"));
		WebServiceStub.write(stub.catalogue, catalogue.toArray(new String[0]));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkboxMO", true).commit();

		Activity week = Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);
		assertEquals("[Edizioni Verdi=[Due, Uno], Viola Comics=[Quattro, Tre]]", listed(week));
	}

	@Test
	public void refreshRewritesAComicWhoseVersionRoseAndKeepsItBought() throws Exception {
		Activity week = Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);
		((CheckBox) childRow(week, "Uno").findViewById(R.id.acquistato)).performClick();
		// A higher versione makes the stub return comic 1 again on refresh, now with the new
		// title.
		catalogue.set(0, with(with(catalogue.get(0), "versione", "2"), "titolo", "Uno bis"));
		WebServiceStub.write(stub.catalogue, catalogue.toArray(new String[0]));

		shadowOf(week).clickMenuItem(R.id.menu_refresh);
		// The test waits until the new title is listed before reading any rows.
		Screens.waitFor(() -> listed(week).contains("Uno bis"));

		View row = childRow(week, "Uno bis");
		assertTrue(((TextView) row.findViewById(R.id.childname)).getText().toString().contains("Serie 1 N.1 : Uno bis"));
		assertTrue(((CheckBox) row.findViewById(R.id.acquistato)).isChecked());
		Cursor stored = query("select titolo, versione, acquistato, data_uscita from fumetti where id = 1");
		// The rewrite takes the new title and versione but keeps acquistato at 'S' from the
		// earlier click.
		assertEquals("Uno bis 2 S", stored.getString(0) + " " + stored.getInt(1) + " " + stored.getString(2));
		// data_uscita is stored as yyyy-MM-dd, for example 2025-03-13.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()), stored.getString(3));
	}

	@Test
	public void boughtMarkIsKeptWhenTheWeekIsOpenedAgain() throws Exception {
		Activity week = Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);
		((CheckBox) childRow(week, "Tre").findViewById(R.id.acquistato)).performClick();
		// The click is written to the database at once, before the week is opened again.
		assertEquals("S", query("select acquistato from fumetti where id = 3").getString(0));

		Activity again = Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);
		assertTrue(((CheckBox) childRow(again, "Tre").findViewById(R.id.acquistato)).isChecked());
		assertFalse(((CheckBox) childRow(again, "Due").findViewById(R.id.acquistato)).isChecked());

		((CheckBox) childRow(again, "Tre").findViewById(R.id.acquistato)).performClick();
		// A second click clears the mark back to 'N'.
		assertEquals("N", query("select acquistato from fumetti where id = 3").getString(0));
	}

	@Test
	public void detailsShowTheFieldsInOrderAndTheCoverFromTheDatabase() throws Exception {
		Activity week = Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);
		Activity details = Screens.open(tap(week, "Uno"));

		LinearLayout fields = (LinearLayout) details.findViewById(R.id.linear1);
		List<String> texts = new ArrayList<>();
		// Only TextView children are collected, so other views in the layout do not enter the
		// list.
		for (int i = 0; i < fields.getChildCount(); i++) {
			if (fields.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) fields.getChildAt(i)).getText().toString());
			}
		}
		assertEquals("[Collana Verde N.45, Serie 1 N.1 : Uno, di Autore 1, Episodio 1, C1, Brossurato, 96pp, B/N, "
				+ "\u20AC 4,90, Descrizione 1]", texts.toString());
		Bitmap cover = bitmap(details.findViewById(R.id.imgdettagli));
		// The details screen shows the cover at 60 by 90, the same height as the row's cover.
		assertEquals(60, cover.getWidth());
		assertEquals(90, cover.getHeight());
	}

	@Test
	public void formatoLineLeavesOutNfZeroPagesAndEmptyInterno() throws Exception {
		Activity week = Screens.openRow(Screens.launch(), QUESTA_SETTIMANA);
		// The details intent carries the Formato line that tap returns, built from the fields set
		// in startService.
		assertEquals("", tap(week, "Due").getStringExtra("Formato"));
		assertEquals("96pp", tap(week, "Tre").getStringExtra("Formato"));
		assertEquals("Cartonato, B/N", tap(week, "Quattro").getStringExtra("Formato"));
	}
}
