/*
 * Lists Settimana items in an ArrayAdapter, each row a single green label from getLabelSettimana.
 * The label view is cached in a ListaSettimaneWrapper stored in the row's tag for reuse. The
 * constructor's list goes both to ArrayAdapter and to settimane, so clearList changes what getView
 * shows, while setSettimane only changes the list that getPosition and clearList use.
 */
package biz.gartezo.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.gartezo.android.news.R;
import biz.gartezo.android.news.Settimana;

import java.util.ArrayList;

public class GartezoWeekListAdapter extends ArrayAdapter<Settimana> {
	private ListaSettimaneWrapper wrapper = null;
	private Context mContext = null;
	private ArrayList<Settimana> settimane = null;
	
	public GartezoWeekListAdapter(ArrayList<Settimana> list, Context context)
	{
		super(context, R.layout.row_settimana, R.id.label_settimana, list);
		settimane = list;
		this.mContext = context;
	}
	
	public ArrayList<Settimana> getSettimane() {
		return this.settimane;
	}
	
	public void setSettimane(ArrayList<Settimana> settimane) {
		this.settimane = settimane;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflating only on a null convertView lets the list recycle rows, and the wrapper avoids
		// repeating the findViewById lookup.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_settimana, null);
			wrapper = new ListaSettimaneWrapper(convertView);
			convertView.setTag(wrapper);
		}
		else
		{
			wrapper = (ListaSettimaneWrapper)convertView.getTag();
		}
		
		wrapper.populateFrom(getItem(position));
		
		return (convertView);
	}
	
	/**
	 * Two weeks are equal when both getAnno and getNumero match with ==, whatever the object
	 * identity; the first match wins and -1 means absent.
	 */
	@Override
	public int getPosition(Settimana app)
	{
		for (int i=0;i<this.settimane.size();i++)
		{
			Settimana apptemp = this.settimane.get(i);
			if (apptemp.getAnno() == app.getAnno() && apptemp.getNumero() == app.getNumero())
				return i;
		}
		return -1;
	}
	
	public void clearList()
	{
		this.settimane.clear();
	}
	
	static class ListaSettimaneWrapper {
		private TextView datiSettimana = null;
		private View row = null;
		
		ListaSettimaneWrapper(View row) {
			this.row = row;
			this.datiSettimana = (TextView)this.row.findViewById(R.id.label_settimana);
			
		}
		
		TextView getDatiSettimana()
		{
			return(datiSettimana);
		}
		
		/**
		 * Text and color are set on every bind, so a recycled row never keeps the previous week's
		 * label.
		 */
		void populateFrom(Settimana settimana)
		{
			getDatiSettimana().setText(settimana.getLabelSettimana());
			getDatiSettimana().setTextColor(Color.rgb(0, 128, 0));
			
		}
	}
}
