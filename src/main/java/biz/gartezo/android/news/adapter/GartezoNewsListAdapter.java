/*
 * Shows Editore items as rows with a name and a logo inside an ArrayAdapter, reusing each inflated
 * row through a ListaFumettiWrapper kept in the row's tag. The constructor's list goes both to
 * ArrayAdapter and to editori. As a result, clearList empties the same list that getView reads
 * through getItem, while setEditori only replaces the local reference used by getPosition and
 * clearList.
 */
package biz.gartezo.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.gartezo.android.news.Editore;
import biz.gartezo.android.news.R;

import java.util.ArrayList;

public class GartezoNewsListAdapter extends ArrayAdapter<Editore> {
	private ListaFumettiWrapper wrapper = null;
	private ArrayList<Editore> editori = new ArrayList<Editore>();
	private Context mContext = null;

	public GartezoNewsListAdapter(ArrayList<Editore> items, Context context)
	{
		super(context, R.layout.row_fumetto, R.id.label_fumetto, items);
		editori = items;
		this.mContext = context;
	}
	
	public void setEditori(ArrayList<Editore> editori) {
		this.editori = editori;
	}
	
	public ArrayList<Editore> getEditori() {
		return this.editori;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its wrapper in the tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_fumetto, null);
			wrapper = new ListaFumettiWrapper(convertView);
			convertView.setTag(wrapper);
		}
		else
		{
			wrapper = (ListaFumettiWrapper)convertView.getTag();
		}
		
		wrapper.populateFrom(getItem(position));
		
		return (convertView);
	}
	
	
	/**
	 * Matches by name ignoring case rather than by identity, so any Editore with an equal name
	 * maps to the first such row; -1 when none matches.
	 */
	@Override
	public int getPosition(Editore app)
	{
		for (int i=0;i<this.editori.size();i++)
		{
			Editore apptemp = this.editori.get(i);
			if (apptemp.getNome().equalsIgnoreCase(app.getNome()))
			{
				return i;
			}
		}
		return -1;
	}
	
	
	public void clearList()
	{
		this.editori.clear();
	}
	
	static class ListaFumettiWrapper {
		private TextView datiFumetto = null;
		private ImageView coverFumetto = null;
		private View row = null;
		
		ListaFumettiWrapper(View row) {
			this.row = row;
			this.coverFumetto = (ImageView)this.row.findViewById(R.id.cover_fumetto);
			this.datiFumetto = (TextView)this.row.findViewById(R.id.label_fumetto);
			
		}
		
		TextView getDatiFumetto()
		{
			return(datiFumetto);
		}
		
		ImageView getCoverFumetto()
		{
			return(coverFumetto);
		}
		/**
		 * Sets the logo even when it is null, which clears any image left from a recycled row.
		 */
		void populateFrom(Editore editore)
		{
			getDatiFumetto().setText(editore.getNome());
			getCoverFumetto().setImageBitmap(editore.getLogo());
			
		}
		
		
	}
}
