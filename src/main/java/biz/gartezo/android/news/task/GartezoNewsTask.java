/*
 * Loads one week's comic releases, grouped by publisher name, from a week number and a year.
 * Unless offline mode is set in the default shared preferences, it first downloads the week's XML
 * feed and writes every listed comic and publisher into the local SQLite database. The returned
 * map always comes from reading that database back afterwards. The dbApp field is shared by the
 * helpers: each opens it, closes it and sets it back to null, and getFumetti borrows the
 * connection that getNewsFromDB holds open. The caller gets the map through the listener after the
 * progress dialog shown at construction is dismissed.
 */
package biz.gartezo.android.news.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import biz.gartezo.android.news.ConstantsAN;
import biz.gartezo.android.news.DownloadManager;
import biz.gartezo.android.news.Editore;
import biz.gartezo.android.news.Fumetto;
import biz.gartezo.android.news.R;
import biz.gartezo.android.news.UtilGartezoNews;

import java.io.IOException;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GartezoNewsTask extends AsyncTask<String, Void, Hashtable<String, Editore>>{
	
	private OnPostExecuteListener mPostExecuteListener = null;
	private SQLiteDatabase dbApp = null;
	private ProgressDialog mDialog = null;
	private Context mContext;
	
	/**
	 * A failed dialog show only leaves mDialog null; a null listener makes construction throw.
	 */
	public GartezoNewsTask(Context ctx, OnPostExecuteListener pListener) throws Exception
	{
		mContext =ctx;
		try{
			mDialog = ProgressDialog.show(mContext, "",
					ctx.getString(R.string.updating), true, false);				
			mDialog.setCancelable(false);
		}catch (Exception ex){
			mDialog = null;
			Log.d("GartezoNews",ex.getLocalizedMessage());
		}
		
		mPostExecuteListener = pListener;
		if (mPostExecuteListener == null) {
			throw new Exception("Param cannot be null.");
		}       
	}
	
	@Override
	protected Hashtable<String, Editore> doInBackground(String... params) {
		
		// Expects the week in params[0] and the year in params[1] as decimal strings, for example
		// {"12", year} gives settimana 12. A missing or non-numeric value throws here, before the
		// try.
		String strSettimana = params[0];
		String strAnno = params[1];
		
		int settimana =Integer.parseInt(strSettimana);
		int anno = Integer.parseInt(strAnno);
	
		Resources res = this.mContext.getResources();

		// The request URL comes from a string resource filled in with the week, the year and the
		// version stored for that week, which is 0 when no stored comic falls in it.
		String strUrl = res.getString(R.string.ws_fumetti, settimana, anno,
				getVersioneSettimana(settimana, anno));
		
		Hashtable<String, Editore> peditori = null;
		try{

			Boolean isModeOffline = PreferenceManager.getDefaultSharedPreferences(this.mContext).getBoolean("checkboxMO", false);

			// consumeWebService catches its own failures, so a failed download still leads to the
			// database read. Only an exception from the read leaves peditori null for the
			// listener.
			if (!isModeOffline)
				this.consumeWebService(strUrl);
			
			peditori = this.getNewsFromDB(settimana, anno);
			
		}catch (Exception ex){
			Log.d("GartezoNews",ex.getLocalizedMessage());	
		}
		
		return peditori;
	}
	
	/**
	 * Restituisce la versione degli aggiornamenti salvata per la settimana indicata (0 se assente).
	 * @param settimana
	 * @param anno
	 * @return
	 */
	private int getVersioneSettimana(int settimana, int anno) {

		// Scans every stored comic and takes the version of the first row whose release date falls
		// in the given week and year. Rows with unparseable dates are logged and skipped.
		// WEEK_OF_YEAR and the week's year follow the default locale's Calendar rules, so the week
		// numbers passed in must use the same convention.
		int result = 0;
		dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);

		String sql = "select distinct data_uscita, versione from " + ConstantsAN.TABLE_FUMETTI;
		Cursor cur = dbApp.rawQuery(sql, null);
		// On an empty table the cursor is already after the last row, so the loop never runs and 0
		// is returned.
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			try{

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date = formatter.parse(cur.getString(0));				
				Calendar cal= Calendar.getInstance();
				cal.setTime(date);

				if (cal.get(Calendar.WEEK_OF_YEAR)==settimana 
						&& UtilGartezoNews.getAnnoSettimana(cal)==anno){
					// Rows are distinct on both date and version, so one week can match several
					// rows; the first in cursor order decides the version.
					result=cur.getInt(1);
					break;
				}	

			}catch(Exception ex){
				Log.d("GartezoNews", ex.getLocalizedMessage());
			}

			cur.moveToNext();
		}		
		
		cur.close();
		dbApp.close();
		dbApp = null;
		
		return result;
	}

	/**
	 * Joins every comic to its publisher and keeps publishers whose joined comic has a release
	 * date in the requested week and year. The week test runs in Java on each row, not in SQL.
	 * Rows are distinct per publisher and release date, so a publisher with two release dates in
	 * the week matches twice. Each match rebuilds the Editore and its comic list, and the later
	 * put under the same name replaces the earlier one.
	 */
	private Hashtable<String, Editore> getNewsFromDB(int settimana, int anno) {
		Hashtable<String, Editore> editori = new Hashtable<String,  Editore>();
		dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
		
		String sql = "select distinct a2.id, a2.nome, a2.descrizione,a2.logo_editore, a2.logo_editore_width, logo_editore_height, a1.data_uscita from " 
			+ ConstantsAN.TABLE_FUMETTI + " a1, " 
			+ ConstantsAN.TABLE_EDITORI +" a2 where a1.editore = a2.id";  
		
		Cursor cur = dbApp.rawQuery(sql, null);
		Log.d("GartezoNews", "getNewsFromDB : " + settimana);
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			try{
				
				// A null logo blob makes photo.length throw and a bad date makes parse throw. In
				// both cases the row is logged and skipped.
				byte[] photo = cur.getBlob(3);
	            Bitmap theImage = BitmapFactory.decodeByteArray(photo, 0 ,photo.length); 
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date = formatter.parse(cur.getString(6));				
				Calendar cal= Calendar.getInstance();
				cal.setTime(date);
				
				if (cal.get(Calendar.WEEK_OF_YEAR)==settimana 
						&& UtilGartezoNews.getAnnoSettimana(cal)==anno){

					Editore editore = new Editore(cur.getLong(0),cur.getString(1),
												  cur.getString(2), 
												  theImage,
												  cur.getInt(4),cur.getInt(5));
					// getFumetti queries through this still-open connection and does not close it,
					// so dbApp must stay open until this loop ends.
					editore.setFumetti(getFumetti(editore.getId(), settimana, anno, dbApp));
					editori.put(editore.getNome(),editore);
				}
				
			}catch(Exception ex){
				Log.d("GartezoNews", "getNewsFromDB : " + ex.getLocalizedMessage());
			}
						
			cur.moveToNext();
		}	
		
		cur.close();
		dbApp.close();
		dbApp = null;
		
		return editori;
	}	

	/**
	 * Selects every comic of the publisher, then keeps only those in the requested week, using the
	 * same week-and-year test as the publisher query. Returns an empty list when no comic matches
	 * and null when the query itself throws.
	 */
	private ArrayList<Fumetto> getFumetti(long idEditore, int settimana, int anno, SQLiteDatabase dbFumetti){
		ArrayList<Fumetto> fumetti = new ArrayList<Fumetto>();
		
		try{
						
			String sql = "select distinct a1.id, a1.serie, a1.numero_serie, a1.tipo_numero_serie,a1.collana, a1.numero_collana, a1.titolo, a1.descrizione, a1.formato," 
				 +"a1.data_uscita, a1.pagine, a1.prezzo, a1.autori, a1.contenuto,a1.interno, a1.codice, a1.copertina, a1.editore, a2.nome, a1.acquistato, a1.versione "
				+" from " + ConstantsAN.TABLE_FUMETTI+" a1, " 
			+ ConstantsAN.TABLE_EDITORI +" a2 where a1.editore = a2.id "
			+" and a1.editore = ?";
			
			Cursor cur1 = dbFumetti.rawQuery(sql, new String[]{String.valueOf(idEditore)});
			Log.d("GartezoNews", "getFumetti : " + settimana);
			cur1.moveToFirst();
			
			while(!cur1.isAfterLast()){
				try{
					// A null cover blob or an unparseable date skips only this comic.
					byte[] photo1 = cur1.getBlob(16);
		            Bitmap theImage1 = BitmapFactory.decodeByteArray(photo1, 0 ,photo1.length); 
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
					Date date = formatter1.parse(cur1.getString(9));				
					Calendar cal= Calendar.getInstance();
					cal.setTime(date);
									
					if (cal.get(Calendar.WEEK_OF_YEAR)==settimana 
							&& UtilGartezoNews.getAnnoSettimana(cal)==anno){
						
						// Cursor indexes follow the Fumetto constructor's argument order, not the
						// select order. For example, pages (10) comes before title (6). Any change
						// to the select list means renumbering these indexes.
						Fumetto fumetto = new Fumetto(cur1.getLong(0), cur1.getString(1), 
								cur1.getInt(10),cur1.getString(6),cur1.getString(7),cur1.getString(11),
								cal, cur1.getString(18),cur1.getString(2),cur1.getString(8), theImage1,
								cur1.getString(4),cur1.getString(5),cur1.getString(12),cur1.getString(15),cur1.getString(13),
								cur1.getString(3),cur1.getString(14), cur1.getInt(17), cur1.getString(19), cur1.getInt(20));						
						
						fumetti.add(fumetto);
					}			
					
				}catch(Exception ex){
					Log.d("GartezoNews", ex.getLocalizedMessage());
				}
	
				cur1.moveToNext();
			}		
			
			cur1.close();
			
		}catch (Exception ex){
			Log.d("GartezoNews",ex.getLocalizedMessage());
			fumetti = null;
		}
			
		return fumetti;
		
	}
	
	/**
	 * Fetches the feed and parses it, and the parse stores the rows as it goes. An empty body from
	 * getResponseBody skips parsing and yields an empty map; any exception yields null.
	 */
	private Hashtable<String, Editore> consumeWebService(String strUrl){
		
		Hashtable<String, Editore> editori = new Hashtable<String, Editore>();
				
		try{
			
			String strResultWs =  this.getResponseBody(strUrl) ;
			Log.d("GartezoNews",strResultWs);	
			
			if (!strResultWs.equals(""))
				editori = this.parseResultXMLUtente(strResultWs);
			
		}catch (Exception ex){
			Log.d("GartezoNews",ex.getLocalizedMessage());
			editori = null;
		}
		
		return editori;
	}

	/**
	 * Parsing del documento XML in ingresso contenente i fumetti e i relativi editori
	 * @param strDocument
	 */
	private Hashtable<String, Editore> parseResultXMLUtente(final String strDocument) throws ParseException {
		
		Hashtable<String, Editore> editori = new Hashtable<String, Editore>(); 
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Niente DTD: evita la risoluzione di entità esterne
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// When the parser lacks this feature, parsing goes ahead with DOCTYPE declarations
			// allowed.
			Log.d("GartezoNews", "Feature not supported");
		}
		
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			Log.d("GartezoNews", e1.getLocalizedMessage());
			return null;
		}
		
		Document doc;
		try {
			doc = builder.parse(new InputSource(
					new StringReader(strDocument)));
		} catch (SAXException e) {
			Log.d("GartezoNews", e.getLocalizedMessage());
			return null;
		} catch (IOException e) {
			Log.d("GartezoNews", e.getLocalizedMessage());
			return null;
		}
		
		// getElementsByTagName matches fumetto elements at any depth, in document order.
		NodeList nodes = doc.getElementsByTagName("fumetto");
		
		for (int i = 0; i < nodes.getLength(); i++) {
			
			String idValue = "";
			String serieValue = "";
			String titoloValue = "";
			String descrizioneValue = "";
			String formatoValue = "";
			String pagineValue="";
			String dataUscitaValue ="";
			String numeroSerieValue="";
			String editoreValue="";
			String copertinaValue="";
			String collanaValue="";
			String numeroCollanaValue="";
			String autoriValue = "";
			String codiceValue = "";
			String prezzoValue = "";
			String contenutoValue = "";
			String tipoNumeroSerieValue = "";
			String internoValue="";
			String logoEditoreValue="";
			String descrizioneEditoreValue="";
			String logoHeightEditoreValue="";
			String logoWidthEditoreValue="";
			String idEditoreValue="";
			String versioneValue="";
			
			Element node = (Element) nodes.item(i);
			NodeList nodesAppl = node.getChildNodes();
			
			// If a child tag repeats, the later value overwrites the earlier one.
			for (int j = 0; j < nodesAppl.getLength(); j++) {
				
				// skip whitespace text and other non-element children
				if (nodesAppl.item(j).getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element nodeAppl = (Element) nodesAppl.item(j);
				
				if (nodeAppl.getNodeName().equals("id"))
					idValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("serie"))
					serieValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("numero_serie"))
					numeroSerieValue=nodeAppl.getTextContent();	
				
				if (nodeAppl.getNodeName().equals("titolo"))
					titoloValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("descrizione"))
					descrizioneValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("formato"))
					formatoValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("data_uscita"))
					dataUscitaValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("pagine"))
					pagineValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("editore"))
					editoreValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("copertina"))
					copertinaValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("collana"))
					collanaValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("numero_collana"))
					numeroCollanaValue=nodeAppl.getTextContent();			
				
				if (nodeAppl.getNodeName().equals("autori"))
					autoriValue=nodeAppl.getTextContent();		
				
				if (nodeAppl.getNodeName().equals("codice"))
					codiceValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("prezzo"))
					prezzoValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("contenuto"))
					contenutoValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("tipo_numero_serie"))
					tipoNumeroSerieValue=nodeAppl.getTextContent();	
				
				if (nodeAppl.getNodeName().equals("interno"))
					internoValue=nodeAppl.getTextContent();	
				
				if (nodeAppl.getNodeName().equals("logo_editore"))
					logoEditoreValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("descrizione_editore"))
					descrizioneEditoreValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("logo_height"))
					logoHeightEditoreValue=nodeAppl.getTextContent();

				if (nodeAppl.getNodeName().equals("logo_width"))
					logoWidthEditoreValue=nodeAppl.getTextContent();
				
				if (nodeAppl.getNodeName().equals("id_editore"))
					idEditoreValue=nodeAppl.getTextContent();	
				
				if (nodeAppl.getNodeName().equals("versione"))
					versioneValue=nodeAppl.getTextContent();									
				
			}
			
			// An empty or malformed date or numeric field throws here or in the constructor call
			// below. That exception is not caught in this method, so later elements are skipped
			// and consumeWebService returns null. Comics already written for earlier elements stay
			// stored.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = formatter.parse(dataUscitaValue);
			Calendar cal= Calendar.getInstance();
			cal.setTime(date);
			
			DownloadManager mngDownload = new DownloadManager(this.mContext);
			Bitmap copertina =  mngDownload.downloadLogo(copertinaValue, 0, 0);
			
			Fumetto fumetto = new Fumetto( Long.parseLong(idValue), 
					serieValue, Integer.parseInt(pagineValue), titoloValue,descrizioneValue, 
					prezzoValue,cal, editoreValue,numeroSerieValue,formatoValue,copertina,collanaValue,numeroCollanaValue,
					autoriValue,codiceValue,contenutoValue,
					tipoNumeroSerieValue, internoValue, Integer.parseInt(idEditoreValue),
					"N", Integer.parseInt(versioneValue));		
			
			// When insertDB reports false, the same comic is written with updateDB instead, each
			// on its own freshly opened connection. A failure is logged and the loop moves on to
			// the publisher step.
			try{		
				
				dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
				Boolean esito = fumetto.insertDB(dbApp);
				dbApp.close();

				if (!esito){
					dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
					fumetto.updateDB(dbApp);
					dbApp.close();
				}

			}catch(Exception ex){
				Log.d("GartezoNews", ex.getLocalizedMessage());
			}
			
			if (!editori.containsKey(editoreValue)){	
				
				DownloadManager mngDownload1 = new DownloadManager(this.mContext);
				Bitmap logoEditore = null;

				// Below API level 11 the logo is requested with the declared height and then
				// width; newer versions pass 0 for both. Note that Editore takes width before
				// height.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
					logoEditore=  mngDownload1.downloadLogo(logoEditoreValue, Integer.parseInt(logoHeightEditoreValue), Integer.parseInt(logoWidthEditoreValue));				
				else
					logoEditore = mngDownload1.downloadLogo(logoEditoreValue, 0, 0);				
				
				Editore editore = new Editore(Long.parseLong(idEditoreValue) , editoreValue, descrizioneEditoreValue , logoEditore,
						Integer.parseInt(logoWidthEditoreValue),Integer.parseInt(logoHeightEditoreValue));
				editore.getFumetti().add(fumetto);
				editori.put(editoreValue,editore);
				
				// Same insert-then-update pattern as for the comic. It runs once per publisher
				// name, so the values from the first comic naming it are the ones stored.
				try{
					
					dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
					Boolean esito = editore.insertDB(dbApp);
					dbApp.close();
					
					if (!esito){
						dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
						editore.updateDB(dbApp);
						dbApp.close();		
					}
					
				}catch(Exception ex){
					Log.d("GartezoNews", ex.getLocalizedMessage());
				}
								
			}else{
	
				editori.get(editoreValue).getFumetti().add(fumetto);
			}
			
		}
		
		return editori;
		
	}	
	
	/**
	 * Returns "" on any failure instead of throwing, and callers test for "". The connection
	 * manager is shut down in every case. Example timeouts: 20000 ms to connect, 200000 ms
	 * between reads.
	 */
	private String getResponseBody(String url) {
		
		HttpParams httpParameters = new BasicHttpParams();
		//Impostiamo il valore del timeout connessione per  20 secondi
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Impostiamo il timeout per le socket per 200 secondi
		int timeoutSocket = 200000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		String responseBody;
        try {
        	
        	Log.d("GartezoNews", url);
        	HttpGet get = new HttpGet(url);
        	ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws for a status of 300 or above, and the generic catch
            // turns that into "" as well.
            responseBody = client.execute(get, responseHandler);
        	Log.d("GartezoNews", "Body response : " +responseBody);	

        } catch (SocketTimeoutException etx) {
        	Log.d("GartezoNews","Exception conn : " +etx.getLocalizedMessage());
        	responseBody = "";	
        }
        catch (Exception ex) {
        	Log.d("GartezoNews","Exception conn : " +ex.getLocalizedMessage());
        	responseBody = "";
        }
        finally {
        	client.getConnectionManager().shutdown();
        }

		return responseBody;
	}	
	
	/**
	 * Runs on the UI thread. A failed dismiss is only logged, so the listener is still called,
	 * possibly with null.
	 */
	@Override
    protected void onPostExecute(Hashtable<String, Editore> result) {
		
		try{
			
			if (mDialog!=null)
				mDialog.dismiss();
			
		}catch (Exception ex){
			Log.d("GartezoNews",ex.getLocalizedMessage());
		}

		if (mPostExecuteListener != null) {
			mPostExecuteListener.onPostExecute(result);
		}				
    }
	
	/**
	 * Receives null when the database read failed, and an empty map when no stored publisher has
	 * comics in the requested week.
	 */
	public interface OnPostExecuteListener {	

		public void onPostExecute(Hashtable<String, Editore> result);	
	}

}
