/*
 * Empties the stored comics and publishers in the app's local SQLite database on a background
 * thread while a non-cancellable progress dialog is shown, then passes a success flag to the
 * caller's listener. The constructor shows the dialog, doInBackground clears the two tables in
 * turn, and onPostExecute dismisses the dialog before calling the listener.
 */
package biz.gartezo.android.news.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import biz.gartezo.android.news.R;

public class DeleteNewsTask extends AsyncTask<String, Void, Boolean>{
	
	private OnPostExecuteListener mPostExecuteListener = null;
	private ProgressDialog mDialog=null; 
	private Context mContext;
	
	/**
	 * If the dialog cannot be shown, mDialog stays null and the task still runs; a null listener
	 * makes construction throw.
	 */
	public DeleteNewsTask(Context ctx, OnPostExecuteListener pListener) throws Exception {
		
		mContext =ctx;
		try{
			mDialog = ProgressDialog.show(mContext, "",
					ctx.getString(R.string.deleting), true, false);				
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
	protected Boolean doInBackground(String... params) {
		
		Boolean result = true;
		
		try{					

			// Comics are cleared first because their rows hold the publisher id that the read
			// queries join on. If the first delete throws, the second is skipped and the result is
			// false.
			this.deleteFumettiFromDB();
			this.deleteEditoriFromDB();
			
		}catch (Exception ex){
			Log.d("GartezoNews",ex.getLocalizedMessage());
			result = false;
		}
		
		return result;		

	}
	
	private void deleteFumettiFromDB(){
		
		SQLiteDatabase dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);		
		// SQLite enables foreign-key enforcement per connection, so it is switched on just for
		// this delete and off again before closing.
		dbApp.execSQL("PRAGMA foreign_keys=ON;");			
		dbApp.delete("fumetti", null, null);		
		dbApp.execSQL("PRAGMA foreign_keys=OFF;");		
		dbApp.close();
		
	}
	
	private void deleteEditoriFromDB(){
		
		SQLiteDatabase dbApp = this.mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);	
		dbApp.execSQL("PRAGMA foreign_keys=ON;");			
		dbApp.delete("editori", null, null);		
		dbApp.execSQL("PRAGMA foreign_keys=OFF;");		
		dbApp.close();
		
	}			
	
	@Override
	protected void onPostExecute(Boolean result) {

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
	
	public interface OnPostExecuteListener {	
		public void onPostExecute(Boolean result);
	}
        
    
}
