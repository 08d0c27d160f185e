/*
 * Shows the app's start screen: a list of four week rows (previous, current, next, and a
 * pick-a-date row), each of which opens GartezoFumettiActivity with a week number and a year. On
 * creation it also queries the local database so that it exists. It stores the app's version name,
 * version code and package name in the default shared preferences, where the settings screens show
 * them. It then compares the network state with the stored offline-mode flag and offers to flip
 * the flag when the two disagree. The options menu opens one of two settings activities, chosen by
 * platform level.
 */
package biz.gartezo.android.news.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import biz.gartezo.android.news.DatabaseHelper;
import biz.gartezo.android.news.R;
import biz.gartezo.android.news.Settimana;
import biz.gartezo.android.news.UtilGartezoNews;
import biz.gartezo.android.news.adapter.GartezoWeekListAdapter;
import biz.gartezo.android.news.pref.EditPreferencesF;
import biz.gartezo.android.news.pref.EditPreferencesHI;

import java.util.ArrayList;
import java.util.Calendar;

public class GartezoNewsActivity extends Activity 
{
    
    /**
     * The week list; its adapter is created on the first loadAdapter call and reused afterwards.
     */
    private ListView 	 listWeeks 			= null;
    private ImageView 	 imgGartezo	 		= null;
    private Resources 	 res				= null;
    /**
     * Held only for the check in setDatabase, which closes it again.
     */
    private DatabaseHelper db 				= null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_news);
        
        res = getResources();
		
		listWeeks = (ListView) findViewById(R.id.listSettimane);
		listWeeks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Rows are the Settimana objects that loadAdapter hands to GartezoWeekListAdapter,
				// so the cast matches what the list holds.
				Settimana settimana = (Settimana) parent.getItemAtPosition(position);
				
				// Week number 0 marks the last row built below ("Seleziona settimana"); instead of
				// opening a week directly, that row lets the user pick any date.
				if(settimana.getNumero() == 0){
					
					Calendar c = Calendar.getInstance();
	    		    int mYear 	= c.get(Calendar.YEAR);
	    		    int mMonth 	= c.get(Calendar.MONTH);
	    		    int mDay 	= c.get(Calendar.DAY_OF_MONTH);
					
	    		    DatePickerDialog dpd = new DatePickerDialog(GartezoNewsActivity.this, 
	    		    		
	    		    		new DatePickerDialog.OnDateSetListener() {
	    		    		    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
	    		    		    		
	    		    		    		Calendar calR = Calendar.getInstance();
	    		    		    		// DatePickerDialog reports the month zero-based, the same
	    		    		    		// convention Calendar.set expects, so no adjustment is
	    		    		    		// needed; picking the 3rd of March arrives as month 2.
	    		    		    		calR.set(year, month, dayOfMonth);
	    		    		    		
	    		    		    		Intent i = new Intent(GartezoNewsActivity.this,GartezoFumettiActivity.class);
	    		    		    		// The target activity gets only the week of year and the
	    		    		    		// year that week belongs to, not the day itself; both
	    		    		    		// extra keys must match what GartezoFumettiActivity
	    		    		    		// reads.
	    		    		    		i.putExtra("Settimana", calR.get(Calendar.WEEK_OF_YEAR));
	    		    		    		i.putExtra("Anno", UtilGartezoNews.getAnnoSettimana(calR));

	    		    		    		GartezoNewsActivity.this.startActivity(i);
	    		    		    		
	    		    		    }
	    		    	    }, mYear, mMonth, mDay);
	    		    
	    		    dpd.show();
					
				}else{
				
					// Fixed rows already carry their week and year, so they open the same activity
					// with the same two extras and no dialog.
					Intent i = new Intent(GartezoNewsActivity.this,GartezoFumettiActivity.class);
					i.putExtra("Settimana", settimana.getNumero());
					i.putExtra("Anno", settimana.getAnno());
					
					GartezoNewsActivity.this.startActivity(i);
					
				}

			}
			
		});
		
        imgGartezo = (ImageView)findViewById(R.id.icon_gartezo);
        imgGartezo.setImageResource(R.drawable.gartezo_logo);
        
		// Runs before the list is filled, so the local table is in place before the user can open
		// a week.
		setDatabase();
		
		Calendar now = Calendar.getInstance();
		// Week and year are read before the calendar is shifted, because the add below mutates
		// now.
		int settimanaInCorso = now.get(Calendar.WEEK_OF_YEAR);
		int annoSettimanaInCorso = UtilGartezoNews.getAnnoSettimana(now);
		
		// The year is read after the shift, so from a day in week 1 the previous row gets the
		// prior year's last week with that earlier year; from week 10 it simply gives 9.
		now.add(Calendar.WEEK_OF_YEAR, -1);
		int settimanaPrecedente = now.get(Calendar.WEEK_OF_YEAR);
		int annoSettimanaPrecedente = UtilGartezoNews.getAnnoSettimana(now);
		
		now.clear();
		// A fresh instance restarts from the current moment; adding one week to the calendar
		// already shifted back would land on the current week, not the next.
		now = Calendar.getInstance();
		now.add(Calendar.WEEK_OF_YEAR, 1);
		int settimanaProssima = now.get(Calendar.WEEK_OF_YEAR);
		int annoSettimanaProssima = UtilGartezoNews.getAnnoSettimana(now);
		
		// List order is display order; the last row must keep week 0 so the click handler can
		// recognise it.
		ArrayList<Settimana> settimane = new ArrayList<Settimana>();
    	
    	Settimana pastWeek = new Settimana(annoSettimanaPrecedente,settimanaPrecedente,"Settimana precedente");
    	settimane.add(pastWeek);
    	
    	Settimana thisWeek = new Settimana(annoSettimanaInCorso,settimanaInCorso,"Questa settimana");
    	settimane.add(thisWeek);

    	Settimana proxWeek = new Settimana(annoSettimanaProssima,settimanaProssima,"Prossima settimana");
    	settimane.add(proxWeek);
    	
    	Settimana noWeek = new Settimana(0,0,"Seleziona settimana");
    	settimane.add(noWeek);
    	
    	loadAdapter(settimane);
        
        String versName = UtilGartezoNews.getAppVersionName(this, getPackageName());
        Log.d("GartezoNews","Version Name :" + versName);

        String versCode = UtilGartezoNews.getAppVersionCode(this, getPackageName());
        Log.d("GartezoNews","Version Code :" + versCode);
        
        // Written on every launch so EditPreferencesF and EditPreferencesHI can show them as the
        // summaries of txtVersName, txtVersCode and txtNameApp; commit writes synchronously.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	 	final SharedPreferences.Editor editor = prefs.edit();
	 	editor.putString("txtVersName", versName);
	 	editor.putString("txtVersCode", versCode);
	 	editor.putString("txtNameApp", getPackageName());
	 	editor.commit();
	 	
	 	// checkboxMO is the offline-mode flag; it is false until the user or one of the dialogs
	 	// below sets it.
	 	Boolean isModeOffline = prefs.getBoolean("checkboxMO",false);
	 	
	 	// Offline while offline mode is off: offer to turn it on. Only Yes changes the flag; No
	 	// just closes the dialog.
	 	if(!UtilGartezoNews.isOnline(this) && !isModeOffline){
	 		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("Connessione di rete non presente. Passare alla modalità off-line?")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   				// Reuses the editor created above, which the listener can
	    	        	   				// capture because it is final.
	    	        	   				editor.putBoolean("checkboxMO",true);
	    	    	        			editor.commit();
	    	           }
	    	       })
	    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	
	    	builder.create().show();
	 	}
	 	
	 	// The opposite mismatch: online while offline mode is on, so offer to switch it off. Both
	 	// checks use the flag value read once above.
	 	if(UtilGartezoNews.isOnline(this) && isModeOffline){
	 		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("Connessione di rete presente. Passare alla modalità on-line?")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   				// A separate editor from prefs; as in the first dialog,
	    	        	   				// the flag is committed only on Yes.
	    	        	   				SharedPreferences.Editor editor = prefs.edit();
	    	        	   				editor.putBoolean("checkboxMO",false);
	    	    	        			editor.commit();
	    	           }
	    	       })
	    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	
	    	builder.create().show();
	 	}

    }
    
    /**
     * A null list is ignored and the current rows stay; otherwise the first call builds the
     * adapter and later calls swap its data and notify the ListView to redraw.
     */
    private void loadAdapter(ArrayList<Settimana> settimane){
    	
    	if(settimane != null){
    		
    		if(listWeeks.getAdapter() == null){
    			
    			GartezoWeekListAdapter mAdapter = new GartezoWeekListAdapter(settimane,this);
        		listWeeks.setAdapter(mAdapter);
        		
    		}else{
    			
    			GartezoWeekListAdapter adapter = (GartezoWeekListAdapter) listWeeks.getAdapter();
    			adapter.setSettimane(settimane);
    			adapter.notifyDataSetChanged();
    			
    		}
        	
    	}
    }
    
	/*
	 * Metodo che permette di creare il database al primo avvio dell'applicazione.
	 */
	private void setDatabase(){
	
		// The query result is closed unread; what matters is opening the database and reaching the
		// fumetti table. Any exception is only logged, so the activity still starts.
		try{
	 		
			db = new DatabaseHelper(this);
	        db.getReadableDatabase().rawQuery("SELECT ID FROM fumetti", null).close();
	        
	        // Closed straight away; the helper is not kept open between uses.
	        db.close();
	 		
	 	}catch(Exception e){
	 		
	 		Log.d("GartezoNews", e.getLocalizedMessage());
	 		
	 	}
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option, menu);
		
	    return super.onCreateOptionsMenu(menu);
	    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    boolean result = true;
	    
	    switch (item.getItemId()) {
			
			case R.id.editprefs:
									
				// Below API level 11 the single-screen EditPreferencesF is used; from 11 on,
				// EditPreferencesHI builds its screen from preference headers.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
					
					startActivity(new Intent(this, EditPreferencesF.class));
					
				}else{
					
					startActivity(new Intent(this, EditPreferencesHI.class));
				
				}
				
				break;
			
			default:
				
				// Items other than editprefs get the default handling and its return value.
				result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}


	
}
