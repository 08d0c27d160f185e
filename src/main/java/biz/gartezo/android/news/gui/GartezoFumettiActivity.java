/*
 * Shows the Fumetto items of one week, grouped by Editore, for the Anno and Settimana ints passed
 * in the intent. onCreate titles the screen with the week's Monday and Sunday dates, wires child
 * clicks to open GartezoDettagliActivity and then starts GartezoNewsTask. The task's listener
 * turns the returned Hashtable into a list, and loadAdapter either creates the expandable adapter
 * or swaps its data. The refresh menu item reruns the same task for the stored week.
 */
package biz.gartezo.android.news.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import biz.gartezo.android.news.DatabaseHelper;
import biz.gartezo.android.news.Editore;
import biz.gartezo.android.news.Fumetto;
import biz.gartezo.android.news.R;
import biz.gartezo.android.news.adapter.GartezoNewsExpandableListAdapter;
import biz.gartezo.android.news.task.GartezoNewsTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class GartezoFumettiActivity extends Activity {
	private ExpandableListView explist = null;
	private Resources res = null;
	private DatabaseHelper db = null;
	/**
	 * Zero means the extra was absent, since getInt defaults to 0; the refresh item checks this.
	 */
	private int anno = 0;
	private int settimana = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Estraggo anno e settimana per poter creare la ListView dei fumetti relativa a quella... settimana
		anno = b.getInt("Anno");
		settimana = b.getInt("Settimana");
		
		res = getResources();
		
		Calendar c = Calendar.getInstance();
		// clear drops the current date's fields, so only year, week and weekday decide the date;
		// the week follows the default locale's week rules.
		c.clear();
		c.set(Calendar.YEAR, anno);
		c.set(Calendar.WEEK_OF_YEAR, settimana);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		
		// Calendar months start at 0, so one is added for display: a MONTH of 0 is shown as 1.
		int meseBase1From = c.get(Calendar.MONTH) + 1;
		
		// The end date uses its own Calendar because its Sunday can fall in another month or year
		// than the Monday.
		Calendar cEnd = Calendar.getInstance();
		cEnd.clear();
		cEnd.set(Calendar.YEAR, anno);
		cEnd.set(Calendar.WEEK_OF_YEAR, settimana);
		cEnd.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		
		int meseBase1To = cEnd.get(Calendar.MONTH) + 1;
		
		// Dates are built as day/month/year without zero padding.
		String strDateFrom = c.get(Calendar.DAY_OF_MONTH) + "/" + meseBase1From + "/" + c.get(Calendar.YEAR);
		String strDateTo = cEnd.get(Calendar.DAY_OF_MONTH) + "/" + meseBase1To + "/" + cEnd.get(Calendar.YEAR);
		
		this.setTitle("Dal " + strDateFrom + " al " + strDateTo);
		
		explist = (ExpandableListView)findViewById(R.id.ExpandableListView01);
		explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A child can only be clicked once loadAdapter has set this adapter, so the cast
				// finds it.
				GartezoNewsExpandableListAdapter adapter = (GartezoNewsExpandableListAdapter)parent.getExpandableListAdapter();
				Fumetto fumetto = (Fumetto)adapter.getChild(groupPosition, childPosition);
				if (fumetto != null)
				{
					Intent i = new Intent(GartezoFumettiActivity.this, GartezoDettagliActivity.class);
					i.putExtra("Id", String.valueOf(fumetto.getId()));
					i.putExtra("Collana", fumetto.getCollanaFumetto());
					i.putExtra("NumCollana", fumetto.getNumeroCollana());
					i.putExtra("Serie", fumetto.getSerieFumetto());
					i.putExtra("NumSerie", fumetto.getNumeroSerie());
					i.putExtra("TipoNumSerie", fumetto.getTipoNumeroSerie());
					i.putExtra("Codice", fumetto.getCodice());
					i.putExtra("Prezzo", fumetto.getPrezzo());
					i.putExtra("Autori", fumetto.getAutori());
					i.putExtra("Contenuto", fumetto.getContenuto());
					// formato joins the format, page count and interno with ", ", leaving out the
					// format when it is "NF" (ignoring case), the pages when zero and interno when
					// empty: "F", 96 and "I" give "F, 96pp, I", while "NF", 0 and "" give an empty
					// string.
					String formato = "";
					if (!fumetto.getFormato().equalsIgnoreCase("NF"))
					{
						if (fumetto.getPagine() != 0)
						{
							if (!fumetto.getInterno().equalsIgnoreCase(""))
							{
								formato = fumetto.getFormato() + ", " +  fumetto.getPagine() + "pp, " + fumetto.getInterno();
							}
							else
							{
								formato =  fumetto.getFormato() + ", " +  fumetto.getPagine() + "pp";
							}
						}
						else
						{
							if (!fumetto.getInterno().equalsIgnoreCase(""))
								formato = fumetto.getFormato() + ", " +  fumetto.getInterno();
							else
								formato = fumetto.getFormato();
						}
						
					}
					else
					{
						if (fumetto.getPagine() != 0)
						{
							if (!fumetto.getInterno().equalsIgnoreCase(""))
								formato =  fumetto.getPagine() + "pp, " + fumetto.getInterno();
							else
								formato =  fumetto.getPagine() + "pp";
						}
						else
						{
							if (!fumetto.getInterno().equalsIgnoreCase(""))
								formato = fumetto.getInterno();
						}
					}
					i.putExtra("Formato", formato);
					i.putExtra("Titolo", fumetto.getTitolo());
					i.putExtra("Descrizione", fumetto.getDescrizione());
					startActivity(i);
				}
				// Returning true marks the click as handled even when nothing is started.
				return true;
			}
		});
		
		
		this.callUpdateGartezoNewsTask(this.anno, this.settimana);
	}
	
	
	
	private void callUpdateGartezoNewsTask(int anno, int settimana)
	{
		try
		{
			// The listener runs with the task's result; null stands for a failed update, which
			// shows a toast and leaves any current list in place.
			final GartezoNewsTask task = new GartezoNewsTask(GartezoFumettiActivity.this, new GartezoNewsTask.OnPostExecuteListener()
			{

				@Override
				public void onPostExecute(Hashtable<String, Editore> result) {
					if (result != null)
					{
						ArrayList<Editore> editori = new ArrayList<Editore>();
						// Hashtable values come in no set order, so the order of groups on screen
						// can change between loads.
						for(Editore edtTemp : result.values())
						{
							editori.add(edtTemp);
						}
						loadAdapter(editori);
									
						Log.d("GartezoNews", "GartezoNewsTask - SUCCESS");
						Log.d("GartezoNews", "----->" + result.size());
					}
					else
					{
						Toast.makeText(
								GartezoFumettiActivity.this,
								"Controllare la connettività e/o l'utente di sincronizzazione CORVIA",
								Toast.LENGTH_LONG).show();
						Log.d("GartezoNews", "UpdateMarketCorviaTask - UNSUCCESS");

					}
				}
				
				
			});
			// Passed as strings in the order week, then year.
			task.execute(String.valueOf(settimana), String.valueOf(anno));
		}
		catch (Exception e)
		{
			// A failure to create or start the task is only logged, leaving the list unchanged.
			Log.d("GartezoNews",e.getLocalizedMessage());
		}
	}
	
	   private void loadAdapter(ArrayList<Editore> listaEditori) {
		    	
		    	if (listaEditori != null) {
		    		
		    		// The first load builds the adapter, which also registers its expand and
		    		// collapse listeners on explist. Later loads reuse it: setEditori resizes its
		    		// state array before notifyDataSetChanged redraws the groups.
		    		if (explist.getExpandableListAdapter() == null) {
		    			GartezoNewsExpandableListAdapter mAdapter = new GartezoNewsExpandableListAdapter(listaEditori, explist, GartezoFumettiActivity.this);
		    			explist.setAdapter(mAdapter);
		    		} else {
		    			GartezoNewsExpandableListAdapter adapter = (GartezoNewsExpandableListAdapter)explist.getExpandableListAdapter();
		    			adapter.setEditori(listaEditori);
		    			adapter.notifyDataSetChanged();
		    		}
		    		
		    	}
		    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.option_news, menu);
	
		return (super.onCreateOptionsMenu(menu));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Refresh is skipped when either extra was missing, so no task runs for a zero
				// week or year.
				if (anno != 0 && settimana != 0)
					this.callUpdateGartezoNewsTask(anno, settimana);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		
		
		return result;
	}
}
