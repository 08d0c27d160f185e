/*
 * Shared constants with no behaviour of their own: a log tag, preference keys, notification text
 * and id, capitalised keys, XML element names for the news feed, and the SQLite schema for the
 * fumetti and editori tables with its DDL strings. DatabaseHelper runs the create and alter
 * statements, and Editore uses the column names when it writes editori rows. The fumetti create
 * statement already has the acquistato and versione columns that the two ALTER statements add, so
 * a fresh version 2 database and an upgraded version 1 database end up with the same columns.
 * Column names and XML names often share a value but are separate constants, so changing one
 * leaves the other as it is.
 */
package biz.gartezo.android.news;

public class ConstantsAN {
	/**
	 * Used as the tag of every Log.d call in DatabaseHelper, DownloadManager and Editore, so
	 * filtering the log on this value shows all of their messages.
	 */
	public static final String LOG_APP = "GartezoNews";
	
	public static final String INFO_NAME_APP = "txtNameApp";
	public static final String INFO_VERSION_NAME = "txtVersName";
	public static final String INFO_VERSION_CODE = "txtVersCode";
	
	/**
	 * Preferenze
	 */
	public static final String PREF_AGG_AUTOMATICO = "checkboxAA";
	/**
	 * Saved settings are looked up by these exact strings, so changing a value means anything
	 * stored under the old key is no longer read.
	 */
	public static final String PREF_MODALITA_OFFLINE = "checkboxMO";
	public static final String PREF_PULISCI_CACHE = "txtPulisciCache";
	public static final String NOTIFICA_VIBRAZIONE = "checkboxV";
	public static final String NOTIFICA_SUONERIA = "ringtone";
	
	/**
	 * Notifica
	 */
	public final static String LABEL_TITLE_NOTIFICA = "News Disponibili";
	public final static String LABEL_TEXT_NOTIFICA = "Sono state pubblicate le uscite di questa settimana";
	public static final int NOTIFY_ME_ID = 1339;
	
	/**
	 * These capitalised keys differ in case from the XML and column constants that have similar
	 * meanings, so the two sets cannot be used in place of each other.
	 */
	public final static String ID = "Id";
	public final static String SERIE = "Serie";
	public final static String NUMSERIE = "NumSerie";
	public final static String TIPONUMSERIE = "TipoNumSerie";
	public final static String COLLANA = "Collana";
	public final static String NUMCOLLANA = "NumCollana";
	public final static String TITOLO = "Titolo";
	public final static String DESCRIZIONE = "Descrizione";
	public final static String FORMATO = "Formato";
	public final static String ANNO = "Anno";
	public final static String SETTIMANA = "Settimana";
	public final static String PAGINE = "Pagine";
	public final static String PREZZO = "Prezzo";
	public final static String AUTORI = "Autori";
	public final static String CONTENUTO = "Contenuto";
	public final static String CODICE = "Codice";
	
	/**
	 * Costanti XML
	 */
	public final static String XML_NEWS = "news";
	/**
	 * Element names that are matched against the feed, so each value must equal the tag text
	 * exactly, including underscores.
	 */
	public final static String XML_FUMETTO = "fumetto";
	public final static String XML_ID = "id";
	public final static String XML_NUMNEWS = "numnews";
	public final static String XML_SERIE = "serie";
	public final static String XML_NUMERO_SERIE = "numero_serie"; 
	public final static String XML_TIPO_NUMERO_SERIE = "tipo_numero_serie";
	public final static String XML_COLLANA = "collana";
	public final static String XML_NUMERO_COLLANA = "numero_collana";
	public final static String XML_TITOLO = "titolo";
	public final static String XML_DESCRIZIONE = "descrizione";
	public final static String XML_FORMATO = "formato"; 
	public final static String XML_DATA_USCITA = "data_uscita";
	public final static String XML_PAGINE = "pagine";
	public final static String XML_PREZZO = "prezzo";
	public final static String XML_AUTORI = "autori";
	public final static String XML_CONTENUTO = "contenuto";
	public final static String XML_INTERNO = "interno";
	public final static String XML_CODICE = "codice";
	public final static String XML_EDITORE = "editore";
	public final static String XML_ID_EDITORE = "id_editore";
	public final static String XML_DESCRIZIONE_EDITORE = "descrizione_editore";
	public final static String XML_LOGO_EDITORE = "logo_editore";
	/**
	 * These two values differ from COLUMN_LOGO_EDITORE_HEIGHT and COLUMN_LOGO_EDITORE_WIDTH, so
	 * code that copies feed values into editori columns must translate the names.
	 */
	public final static String XML_EDITORE_LOGO_HEIGHT = "logo_height";
	public final static String XML_EDITORE_LOGO_WIDTH = "logo_width";
	public final static String XML_COPERTINA = "copertina";
	public final static String XML_VERSIONE = "versione";
	
	/**
	 * Database costants
	 */
	public final static String TABLE_FUMETTI = "fumetti";
	public final static String TABLE_EDITORI = "editori";
	
	/**
	 * Both tables use this name for their INTEGER PRIMARY KEY.
	 */
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_SERIE = "serie";
	public final static String COLUMN_NUMERO_SERIE = "numero_serie"; 
	public final static String COLUMN_TIPO_NUMERO_SERIE = "tipo_numero_serie";
	public final static String COLUMN_COLLANA = "collana";
	public final static String COLUMN_NUMERO_COLLANA = "numero_collana";
	public final static String COLUMN_TITOLO = "titolo";
	public final static String COLUMN_DESCRIZIONE = "descrizione";
	public final static String COLUMN_FORMATO = "formato"; 
	public final static String COLUMN_DATA_USCITA = "data_uscita";
	public final static String COLUMN_PAGINE = "pagine";
	public final static String COLUMN_PREZZO = "prezzo";
	public final static String COLUMN_AUTORI = "autori";
	public final static String COLUMN_CONTENUTO = "contenuto";
	public final static String COLUMN_INTERNO = "interno";
	public final static String COLUMN_CODICE = "codice";
	/**
	 * Declared only as INTEGER with no foreign key clause, so the schema itself does not tie this
	 * value to an editori row.
	 */
	public final static String COLUMN_EDITORE = "editore";
	public final static String COLUMN_COPERTINA = "copertina";
	/**
	 * Holds the text 'N' unless it is set explicitly, both in the create statement and in the
	 * matching ALTER.
	 */
	public final static String COLUMN_ACQUISTATO = "acquistato";
	public final static String COLUMN_VERSIONE = "versione";
	
	public final static String COLUMN_NOME = "nome";
	public final static String COLUMN_LOGO_EDITORE = "logo_editore";
	public final static String COLUMN_LOGO_EDITORE_HEIGHT = "logo_editore_height";
	public final static String COLUMN_LOGO_EDITORE_WIDTH = "logo_editore_width";
	
	/**
	 * IF EXISTS makes this statement do nothing, rather than fail, when the table is absent.
	 */
	public final static String DROP_TABLE_FUMETTI = "DROP TABLE IF EXISTS " + TABLE_FUMETTI;
	
	/**
	 * In SQLite an INTEGER PRIMARY KEY is the rowid, so ids are stored as the row key and a second
	 * insert with the same id fails. There is no IF NOT EXISTS clause, so running this on a
	 * database that already has the table throws.
	 */
	public final static String CREATE_TABLE_FUMETTI = "create table " +
			TABLE_FUMETTI + " ( " +
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			COLUMN_SERIE + " TEXT," +
			COLUMN_NUMERO_SERIE + " TEXT," +
			COLUMN_TIPO_NUMERO_SERIE + " TEXT," +
			COLUMN_COLLANA + " TEXT," +
			COLUMN_NUMERO_COLLANA + " TEXT," +
			COLUMN_TITOLO + " TEXT," +
			COLUMN_DESCRIZIONE + " TEXT," +
			COLUMN_FORMATO + " TEXT," +
			COLUMN_DATA_USCITA + " TEXT," +
			COLUMN_PAGINE + " TEXT," +
			COLUMN_PREZZO + " TEXT," +
			COLUMN_AUTORI + " TEXT," +
			COLUMN_CONTENUTO + " TEXT," +
			COLUMN_INTERNO + " TEXT," +
			COLUMN_CODICE + " TEXT," +
			COLUMN_EDITORE + " INTEGER," +
			COLUMN_COPERTINA + " BLOB," +
			COLUMN_ACQUISTATO + " TEXT default 'N'," +
			COLUMN_VERSIONE + " INTEGER default 0" +
			");";
	
	/**
	 * The logo image goes in a BLOB column, and its height and width are kept in separate INTEGER
	 * columns.
	 */
	public final static String CREATE_TABLE_EDITORI = "create table " +
			TABLE_EDITORI + " ( " +
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			COLUMN_NOME + " TEXT," +
			COLUMN_DESCRIZIONE + " TEXT," +
			COLUMN_LOGO_EDITORE + " BLOB," +
			COLUMN_LOGO_EDITORE_HEIGHT + " INTEGER," +
			COLUMN_LOGO_EDITORE_WIDTH + " INTEGER" +
			");";
	
	/**
	 * Versioni
	 */
	public final static String ALTER_ADD_ACQUISTATO = 
			"ALTER TABLE " + TABLE_FUMETTI + " ADD COLUMN " + COLUMN_ACQUISTATO + " TEXT default 'N';";
	/**
	 * Together with ALTER_ADD_ACQUISTATO, this brings a version 1 fumetti table up to the version
	 * 2 columns, with the same defaults that CREATE_TABLE_FUMETTI declares.
	 */
	public final static String ALTER_ADD_VERSIONE = 
			"ALTER TABLE " + TABLE_FUMETTI + " ADD COLUMN " + COLUMN_VERSIONE + " INTEGER default 0;";
	public final static String DATABASE_NAME = "alastornews.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this value is higher. onUpgrade acts only when the new version is 2.
	 */
	public final static int DATABASE_VERSION = 2;
}
