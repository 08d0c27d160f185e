/*
 * Holds one editori row: an id, name, description, logo Bitmap and logo width and height, plus a
 * list of Fumetto objects that its database methods never write. insertDB and updateDB build
 * ContentValues from the fields under the ConstantsAN column names, compress the logo to JPEG at
 * quality 100 for the BLOB column, and return a Boolean for success. Both call compress on the
 * logo, so the logo must be set first. The caller supplies an open, writable database, and this
 * class neither opens nor closes it.
 */
package biz.gartezo.android.news;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Editore {
	private long id;
	private String nome;
	private String descrizione;
	/**
	 * Created empty by both constructors, but setFumetti can replace it with any list, including
	 * null.
	 */
	private ArrayList<Fumetto> fumetti;
	private Bitmap logo;
	/**
	 * Stored in their own columns as given and never read from the bitmap, so they can differ from
	 * its real size.
	 */
	private int widthLogo;
	private int heightLogo;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public Editore() {
		fumetti = new ArrayList<Fumetto>();
	}

	/**
	 * Takes width before height, while DownloadManager.downloadLogo takes height before width.
	 */
	public Editore(long id, String nome, String descrizione, Bitmap logo, int widthLogo,
			int heightLogo) {
		fumetti = new ArrayList<Fumetto>();
		this.nome = nome;
		this.descrizione = descrizione;
		this.logo = logo;
		this.widthLogo = widthLogo;
		this.heightLogo = heightLogo;
		this.id = id;
	}

	public ArrayList<Fumetto> getFumetti() {
		return fumetti;
	}

	public void setFumetti(ArrayList<Fumetto> fumetti) {
		this.fumetti = fumetti;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public int getWidthLogo() {
		return widthLogo;
	}

	public void setWidthLogo(int widthLogo) {
		this.widthLogo = widthLogo;
	}

	public int getHeightLogo() {
		return heightLogo;
	}

	public void setHeightLogo(int heightLogo) {
		this.heightLogo = heightLogo;
	}
	
	/**
	 * insertOrThrow throws on a constraint failure, such as an id already in the table, and that
	 * is caught here and returned as false, just like a -1 result.
	 */
	public Boolean insertDB(SQLiteDatabase dbApp) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ConstantsAN.COLUMN_ID, id);
		initialValues.put(ConstantsAN.COLUMN_NOME, nome);
		initialValues.put(ConstantsAN.COLUMN_DESCRIZIONE, descrizione);
		initialValues.put(ConstantsAN.COLUMN_LOGO_EDITORE_HEIGHT, heightLogo);
		initialValues.put(ConstantsAN.COLUMN_LOGO_EDITORE_WIDTH, widthLogo);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so any transparent areas of the logo are not kept.
		this.logo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		initialValues.put(ConstantsAN.COLUMN_LOGO_EDITORE, baos.toByteArray());
		try {
			if (dbApp.insertOrThrow(ConstantsAN.TABLE_EDITORI, null, initialValues) == -1) {
				return false;
			}
		} catch (Exception e) {
			Log.d(ConstantsAN.LOG_APP, e.getLocalizedMessage());
			return false;
		} 
		return true;
	}

	public Boolean updateDB(SQLiteDatabase dbApp) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(ConstantsAN.COLUMN_NOME, nome);
		initialValues.put(ConstantsAN.COLUMN_DESCRIZIONE, descrizione);
		initialValues.put(ConstantsAN.COLUMN_LOGO_EDITORE_HEIGHT, heightLogo);
		initialValues.put(ConstantsAN.COLUMN_LOGO_EDITORE_WIDTH, widthLogo);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		this.logo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		initialValues.put(ConstantsAN.COLUMN_LOGO_EDITORE, baos.toByteArray());
		
		// The row is matched by id only. update's row count is ignored, so an id with no row
		// changes nothing and still returns true.
		String where = ConstantsAN.COLUMN_ID + "=?";
		String[] whereArgs = {
			String.valueOf(id)
		};
		try {
			dbApp.update(ConstantsAN.TABLE_EDITORI, initialValues, where, whereArgs);
		} catch (Exception e) {
			Log.d(ConstantsAN.LOG_APP, e.getLocalizedMessage());
			return false;
		}
		
		return true;
		
	}
}
