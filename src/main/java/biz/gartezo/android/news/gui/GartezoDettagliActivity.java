/*
 * Shows the details of one Fumetto. onCreate reads string extras set by the caller and appends a
 * styled TextView to linear1 for each field worth showing, in a fixed order. It then opens
 * alastornews.db, loads the cover for the Id extra through getCopertinaFumetto and closes the
 * database again. Every extra except Id is compared with equals, so all of them must be present
 * and non-null, and Id must parse as a long. The options menu comes from option_dettagli, and
 * selections go straight to the superclass.
 */
package biz.gartezo.android.news.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.gartezo.android.news.R;

public class GartezoDettagliActivity extends Activity {
	private SQLiteDatabase dbApp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dettagli);
		TextView txtView = null;
		ImageView imgCopertina = null;
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		String strId = b.getString("Id");
		String collana = b.getString("Collana");
		String numeroCollana = b.getString("NumCollana");
		String serie = b.getString("Serie");
		String numeroSerie = b.getString("NumSerie");
		String tipoNumeroSerie = b.getString("TipoNumSerie");
		String codice = b.getString("Codice");
		String formato = b.getString("Formato");
		String autori = b.getString("Autori");
		String contenuto = b.getString("Contenuto");
		String prezzo = b.getString("Prezzo");
		String descrizione = b.getString("Descrizione");
		String titolo = b.getString("Titolo");

		
		LinearLayout linLayout = (LinearLayout)findViewById(R.id.linear1);

		///Aggiungo i dati grafici
		
		if (!collana.equals("NC"))
		{
			txtView = new TextView(this);
		
			if (!numeroCollana.equals(""))
				txtView.setText(collana + " N." + numeroCollana);
			else
				txtView.setText(collana);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setTextSize(20);
			txtView.setTextColor(Color.BLUE);
			linLayout.addView(txtView);
			
		}
		// Unless serie is "NS", the line is serie, " N.", numeroSerie, then the type and title
		// when non-empty: "S", "2", "", "T" gives "S N.2 : T", and type "x" gives "S N.2 x : T".
		// Without a serie, the title alone is shown if present.
		if (!serie.equals("NS"))
		{
			txtView = new TextView(this);
			if (!tipoNumeroSerie.equals(""))
			{
				if (!titolo.equals(""))
					txtView.setText(serie + " N." + numeroSerie + " " + tipoNumeroSerie + " : " + titolo);
				else
					txtView.setText(serie + " N." + numeroSerie + " " + tipoNumeroSerie);
			}
			else
			{
				if (!titolo.equals(""))
					txtView.setText(serie + " N." + numeroSerie + " : " + titolo);
				else
					txtView.setText(serie + " N." + numeroSerie);
			}
			
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setTextSize(18);
			txtView.setTextColor(Color.RED);
			linLayout.addView(txtView);
		}
		else
		{
			if (!titolo.equals(""))
			{
				txtView = new TextView(this);
				txtView.setText(titolo);
				txtView.setTypeface(Typeface.DEFAULT_BOLD);
				txtView.setTextSize(18);
				txtView.setTextColor(Color.RED);
				linLayout.addView(txtView);
			}
		}
		if (!autori.equals(""))
		{
			txtView = new TextView(this);
			txtView.setText("di " + autori);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setTextSize(16);
			linLayout.addView(txtView);
		}
		
		if (!contenuto.equals(""))
		{
			txtView = new TextView(this);
			txtView.setText(contenuto);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setTextSize(16);
			linLayout.addView(txtView);
		}
		
		if (!codice.equals(""))
		{
			txtView = new TextView(this);
			txtView.setText(codice);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setTextSize(16);
			linLayout.addView(txtView);
		}
		
		if (!formato.equals(""))
		{
			txtView = new TextView(this);
			txtView.setText(formato);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setTextSize(16);
			linLayout.addView(txtView);
		}
		
		// Price and description are always added, even when empty, so an empty price shows as the
		// bare "€ " prefix.
		txtView = new TextView(this);
		txtView.setText("€ " + prezzo );
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		txtView.setTextSize(16);
		linLayout.addView(txtView);
		
		txtView = new TextView(this);
		txtView.setText(descrizione );
		txtView.setTypeface(null , Typeface.BOLD_ITALIC);
		txtView.setTextSize(16);
		linLayout.addView(txtView);
		
		
		imgCopertina = (ImageView)findViewById(R.id.imgdettagli);
		// The database is needed only for the cover lookup and is closed before onCreate returns;
		// the decoded Bitmap stays usable after closing.
		dbApp = openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
 		final Bitmap copertinaBitmap = getCopertinaFumetto(dbApp, Long.parseLong(strId));
 		imgCopertina.setImageBitmap(copertinaBitmap);
 		// The click only logs the cover height, and a missing cover is guarded so the click then
 		// does nothing.
 		imgCopertina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (copertinaBitmap != null)
					Log.d("GartezoNews", "Height " + copertinaBitmap.getHeight());
			}
		});
 		dbApp.close();
		
		
		
	}
	
	/**
	 * Returns the decoded cover of the row with this id, or null when no row matches, the blob is
	 * null or BitmapFactory cannot decode it; any later row would overwrite theImage.
	 */
	private Bitmap getCopertinaFumetto(SQLiteDatabase dbApp, long id) {

		byte[] photo = null;
		Bitmap theImage = null;
		Cursor cur = dbApp.rawQuery("select copertina from fumetti where id = ?",
				new String[] {String.valueOf(id) });
		Log.d("GartezoNews", "getCopertina : " + id );
		
		// Get the blob data from the first (and only) column
		cur.moveToFirst();
		// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
		// null is returned.
		while (!cur.isAfterLast()) {
			photo = cur.getBlob(0);
			if (photo != null)
				theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			cur.moveToNext();
		}
		cur.close();
		
		return theImage;
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.option_dettagli, menu);
	
		return (super.onCreateOptionsMenu(menu));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		return (super.onOptionsItemSelected(item));
	}

}
