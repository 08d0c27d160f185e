/*
 * Holds one comic-book record and moves it to and from the "fumetti" SQLite table, and builds a
 * multi-line text label for it. insertDB writes every persisted column, including id and the
 * purchase flag. updateDB rewrites the row matched by id but leaves the purchase flag alone, which
 * only updateAcquistato changes. The release date and the cover must be set before insertDB or
 * updateDB runs, and getLabelElenco needs its string fields non-null.
 */
package biz.gartezo.android.news;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Fumetto {
	private long id;
	private String serie;
	private int pagine;
	private String titolo;
	private String descrizione;
	private String prezzo;
	/**
	 * Release date, read by getNumSettimanaAnno, insertDB and updateDB; if it is null, each of
	 * them throws NullPointerException.
	 */
	private Calendar uscita;
	private String editoreFumetto;
	private String numeroSerie;
	private String formato;
	/**
	 * Cover image, compressed again on every insertDB and updateDB call; it must be non-null
	 * there.
	 */
	private Bitmap copertina;
	private String collana;
	private String numeroCollana;
	private String autori;
	private String codice;
	private String contenuto;	
	private String tipoNumeroSerie;
	private String interno;
	/**
	 * Both insertDB and updateDB write this number to the "editore" column; editoreFumetto is
	 * never persisted by them.
	 */
	private int idEditore;
	/**
	 * Purchase flag, either "S" or "N" once updateAcquistato has run; insertDB writes whatever
	 * value it holds.
	 */
	private String acquisto;
	private int versione;

	public long getId() {
		return id;
	}



	public void setId(long id) {
		this.id = id;
	}



	public String getSerieFumetto() {
		return serie;
	}



	public void setSerieFumetto(String serieFumetto) {
		this.serie = serieFumetto;
	}



	public String getCollanaFumetto() {
		return collana;
	}



	public void setCollanaFumetto(String collanaFumetto) {
		this.collana = collanaFumetto;
	}



	public String getEditoreFumetto() {
		return editoreFumetto;
	}



	public void setEditoreFumetto(String editoreFumetto) {
		this.editoreFumetto = editoreFumetto;
	}



	public String getTitolo() {
		return titolo;
	}



	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}



	public String getFormato() {
		return formato;
	}



	public void setFormato(String formato) {
		this.formato = formato;
	}



	public String getInterno() {
		return interno;
	}



	public void setInterno(String interno) {
		this.interno = interno;
	}



	public int getPagine() {
		return pagine;
	}



	public void setPagine(int pagine) {
		this.pagine = pagine;
	}



	public String getDescrizione() {
		return descrizione;
	}



	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}



	public String getAutori() {
		return autori;
	}



	public void setAutori(String autori) {
		this.autori = autori;
	}



	public String getPrezzo() {
		return prezzo;
	}



	public void setPrezzo(String prezzo) {
		this.prezzo = prezzo;
	}



	public String getCodice() {
		return codice;
	}



	public void setCodice(String codice) {
		this.codice = codice;
	}



	public String getTipoNumeroSerie() {
		return tipoNumeroSerie;
	}



	public void setTipoNumeroSerie(String tipoNumeroSerie) {
		this.tipoNumeroSerie = tipoNumeroSerie;
	}



	public String getContenuto() {
		return contenuto;
	}



	public void setContenuto(String contenuto) {
		this.contenuto = contenuto;
	}



	public String getNumeroSerie() {
		return numeroSerie;
	}



	public void setNumeroSerie(String numeroSerie) {
		this.numeroSerie = numeroSerie;
	}



	public String getNumeroCollana() {
		return numeroCollana;
	}



	public void setNumeroCollana(String numeroCollana) {
		this.numeroCollana = numeroCollana;
	}



	public Calendar getUscita() {
		return uscita;
	}



	public void setUscita(Calendar uscita) {
		this.uscita = uscita;
	}



	public Bitmap getCopertina() {
		return copertina;
	}



	public void setCopertina(Bitmap copertina) {
		this.copertina = copertina;
	}



	public int getIdEditore() {
		return idEditore;
	}



	public void setIdEditore(int idEditore) {
		this.idEditore = idEditore;
	}



	public String getAcquisto() {
		return acquisto;
	}



	public void setAcquisto(String acquisto) {
		this.acquisto = acquisto;
	}



	public int getVersione() {
		return versione;
	}



	public void setVersione(int versione) {
		this.versione = versione;
	}



	/**
	 * Leaves every field at its default, so the setters must fill the release date, cover and
	 * label strings before the methods that read them are called.
	 */
	public Fumetto() {}



	/**
	 * Each argument is stored as given, so the Calendar and Bitmap are shared with the caller
	 * rather than copied.
	 */
	public Fumetto(long id, String serieValue, int pagineValue, String titolo, String descrizione, String prezzo,Calendar dataUscitaValue,
			String editoreValue, String numeroSerie, String formato, Bitmap copertina, String collana, String numeroCollana, 
			String autori, String codice, String contenuto, String tipoNumeroSerie, String interno, int idEditore, String acquisto, int versione) {
		this.id=id;
		this.serie=serieValue;
		this.pagine=pagineValue;
		this.titolo=titolo;
		this.descrizione=descrizione;
		this.prezzo=prezzo;
		this.uscita=dataUscitaValue;
		this.editoreFumetto=editoreValue;
		this.numeroSerie=numeroSerie;
		this.formato=formato;
		this.copertina=copertina;
		this.collana=collana;
		this.numeroCollana=numeroCollana;
		this.autori=autori;
		this.codice=codice;
		this.contenuto=contenuto;
		this.tipoNumeroSerie=tipoNumeroSerie;
		this.interno=interno;
		this.idEditore=idEditore;
		this.acquisto=acquisto;
		this.versione=versione;
	}		

	/**
	 * WEEK_OF_YEAR follows the Calendar's first-day-of-week rules, so late December can fall in
	 * week 1; UtilGartezoNews.getAnnoSettimana gives the year that week number belongs to.
	 */
	public int getNumSettimanaAnno(){
		return uscita.get(Calendar.WEEK_OF_YEAR);
	}	
	/*
	 * inserisce fumetto e copertina nel db
	 */
	public Boolean insertDB(SQLiteDatabase dbApp){
		Date dateUscita = uscita.getTime();
		// Only the date part is kept, for example 2013-05-08, as updateDB writes it too.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDateUscita = formatter.format(dateUscita);
		
		ContentValues initialValues = new ContentValues();

		// The object's own id is written, so the row keeps the key that updateAcquistato and
		// updateDB later match on.
		initialValues.put("id", id);
		initialValues.put("serie", serie);
		initialValues.put("pagine", pagine);
		initialValues.put("titolo", titolo);
		initialValues.put("prezzo", prezzo);
		initialValues.put("data_uscita", strDateUscita);
		initialValues.put("editore", idEditore);
		initialValues.put("numero_serie", numeroSerie);
		initialValues.put("formato", formato);
		initialValues.put("collana", collana);
		initialValues.put("numero_collana", numeroCollana);
		initialValues.put("autori", autori);
		initialValues.put("codice", codice);
		initialValues.put("contenuto", contenuto);
		initialValues.put("tipo_numero_serie", tipoNumeroSerie);
		initialValues.put("interno", interno);
		initialValues.put("acquistato", acquisto);
		initialValues.put("versione", versione);
		initialValues.put("descrizione", descrizione);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// The cover is stored as JPEG bytes at quality 100 in the "copertina" column.
		copertina.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		initialValues.put("copertina", baos.toByteArray());
		try{
			// insertOrThrow reports errors by throwing rather than by returning -1, so the check
			// and the catch both turn a failed insert into false.
			if (dbApp.insertOrThrow("fumetti", null, initialValues) == -1)
				return false;
		}catch (Exception e) {
			Log.d("GartezoNews",e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * The field is changed before the write, so the object shows the new flag even when the update
	 * throws and false is returned.
	 */
	public Boolean updateAcquistato(SQLiteDatabase dbApp, Boolean isAcquistato){
		ContentValues initialValues = new ContentValues();
		if(isAcquistato)
			this.acquisto = "S";
		else
			this.acquisto = "N";
		initialValues.put("acquistato", this.acquisto);
		String where = "id=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = String.valueOf(this.getId());
		try{
			// The returned row count is ignored, so true is returned even when no row has this id.
			dbApp.update("fumetti",initialValues,where,whereArgs);
		}catch (Exception e) {
			Log.d("GartezoNews",e.getLocalizedMessage());
			return false;
		}
		return true;		
	}
	
	public Boolean updateDB(SQLiteDatabase dbApp){
		Date dateUscita = uscita.getTime();
		// The same date-only pattern as insertDB, for example 2013-05-08.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDateUscita = formatter.format(dateUscita);
		
		// id and acquistato are left out, so a purchase flag set through updateAcquistato is not
		// overwritten here.
		ContentValues initialValues = new ContentValues();

		initialValues.put("serie", serie);
		initialValues.put("pagine", pagine);
		initialValues.put("titolo", titolo);
		initialValues.put("prezzo", prezzo);
		initialValues.put("data_uscita", strDateUscita);
		initialValues.put("editore", idEditore);
		initialValues.put("numero_serie", numeroSerie);
		initialValues.put("formato", formato);
		initialValues.put("collana", collana);
		initialValues.put("numero_collana", numeroCollana);
		initialValues.put("autori", autori);
		initialValues.put("codice", codice);
		initialValues.put("contenuto", contenuto);
		initialValues.put("tipo_numero_serie", tipoNumeroSerie);
		initialValues.put("interno", interno);
		initialValues.put("descrizione", descrizione);
		initialValues.put("versione", versione);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// Unlike insertDB, the cover is written as PNG, where the quality value of 100 has no
		// effect.
		copertina.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		initialValues.put("copertina", baos.toByteArray());
		String where = "id=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = String.valueOf(this.getId());
		try{
			// As in updateAcquistato, zero matched rows still yields true.
			dbApp.update("fumetti",initialValues,where,whereArgs);
		}catch (Exception e) {
			Log.d("GartezoNews",e.getLocalizedMessage());
			return false;
		}
		return true;		
	}

	/**
	 * Appends one line per present part; "NC", "NS" and "NF" mean no collana, serie or formato,
	 * and empty strings skip their part. With isLight true, contenuto, autori and descrizione are
	 * left out.
	 */
	public String getLabelElenco(Boolean isLight){
		String returnValue = "";
		
		if (!collana.equals("NC")){
			// For example, collana "Classici" with numeroCollana "12" gives "Classici N.12\n".
			if (!numeroCollana.equals("")){
				returnValue = collana + " N."+ numeroCollana +"\n";
			}else{
				returnValue = collana +"\n";				
			}
		}
		if (!serie.equals("NS")){
			// For example, serie "Alfa", numeroSerie "5", tipoNumeroSerie "bis" and titolo "Il
			// ritorno" give "Alfa N.5 bis: Il ritorno\n".
			if (!numeroSerie.equals("")){
				if (!titolo.equals(""))
					returnValue = returnValue +serie + " N."+ numeroSerie +" "+tipoNumeroSerie+": "+titolo+"\n";
				else
					returnValue = returnValue +serie + " N."+ numeroSerie +" "+tipoNumeroSerie+"\n";					
			}else{
				// Here an empty titolo still adds a blank line, while the "NS" branch adds
				// nothing.
				if (!titolo.equals(""))
					returnValue = returnValue +titolo+"\n";
				else
					returnValue = returnValue+"\n";				
			}
		}else{ //Serie NS
			if (!titolo.equals(""))
				returnValue = returnValue +titolo+"\n";
		}			
		if (!isLight){
			if (!contenuto.equals(""))
				returnValue = returnValue+contenuto+"\n";
			if (!autori.equals(""))
				returnValue = returnValue +"di "+ autori +"\n";
		}
		if (!codice.equals(""))
			returnValue = returnValue+codice+"\n";
		// For example, formato "Brossurato", pagine 96 and interno "colori" give "Brossurato,
		// 96pp, colori\n"; a pagine of 0 drops the page count.
		if (!formato.equalsIgnoreCase("NF")){
			if (pagine == 0){
				if (!interno.equalsIgnoreCase(""))
					returnValue = returnValue+formato+", "+interno+"\n";
				else
					returnValue = returnValue+formato+"\n";
			}else{
				if (!interno.equalsIgnoreCase(""))
					returnValue = returnValue+formato+", "+pagine+"pp"+", "+interno+"\n";
				else
					returnValue = returnValue+formato+", "+pagine+"pp"+"\n";
			}
		}else{
			if (pagine == 0){ //Formato NF
				if (!interno.equalsIgnoreCase(""))
					returnValue = returnValue+interno+"\n";
			}else{
				if (!interno.equalsIgnoreCase(""))
					returnValue = returnValue+pagine+"pp"+", "+interno+"\n";
				else
					returnValue = returnValue+pagine+"pp"+"\n";
			}				
		}
		// For example, prezzo "3.50" gives "€ 3.50\n".
		if (!prezzo.equals(""))
			returnValue = returnValue+ "\u20AC " + prezzo +"\n";
		if (!isLight){
			// descrizione comes last and gets no trailing newline.
			if (!descrizione.equals(""))
				returnValue = returnValue +descrizione;
		}
		return returnValue;
	}
}
