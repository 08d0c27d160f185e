/*
 * Feeds an ExpandableListView with Editore groups, each showing its name in green and its logo,
 * and with each group's Fumetto children showing a label, a cover and a checkbox. The constructor
 * keeps the list and registers expand and collapse listeners on the given view, which write 1 or 0
 * into groupStatus for that group, so the view passed in should be the one this adapter is set on.
 * Each checkbox toggle opens alastornews.db, passes it to that Fumetto's updateAcquistato and
 * closes it at once. After setEditori the caller must call notifyDataSetChanged so the view
 * re-reads the counts.
 */
package biz.gartezo.android.news.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import biz.gartezo.android.news.Editore;
import biz.gartezo.android.news.Fumetto;
import biz.gartezo.android.news.R;

import java.util.ArrayList;

public class GartezoNewsExpandableListAdapter extends BaseExpandableListAdapter {
	
		private LayoutInflater inflater = null;
		/**
		 * One entry per group, 1 when expanded and 0 when collapsed; its length must match the
		 * group count or the listeners index past its end.
		 */
		private int[] groupStatus;
		private ExpandableListView mExpandableListView = null;
		private Context mContext = null;
		private SQLiteDatabase dbApp = null;
		
		private ArrayList<Editore> editori = new ArrayList<Editore>();

		// Constructor
		public GartezoNewsExpandableListAdapter(ArrayList<Editore> editori,
				ExpandableListView expandableListView, Context context) {
			inflater = LayoutInflater.from(context);
			this.mExpandableListView = expandableListView;
			this.editori = editori;
			this.mContext = context;
			// Sized from the initial list; setEditori resizes it whenever the list is replaced.
			groupStatus = new int[editori.size()];
			// Must run after mExpandableListView is assigned, since the listeners are set on that
			// view.
			setListEvent();

		}
		
		
		public void setEditori(ArrayList<Editore> editori)
		{
			this.editori = editori;
			// keep the expand/collapse state array in step with the group count
			groupStatus = new int[editori == null ? 0 : editori.size()];
		}
		
		public ArrayList<Editore> getEditori() {
			return this.editori;
		}


		private void setListEvent() {
			mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					groupStatus[groupPosition] = 1;

				}
			});

			mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

				@Override
				public void onGroupCollapse(int groupPosition) {
					groupStatus[groupPosition] = 0;

				}
			});

		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return editori.get(groupPosition).getFumetti().get(
					childPosition);
		}

		/**
		 * Ids are positions inside the group, so children at the same index in different groups
		 * share an id.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Captured as final so the checkbox listener below updates this row's Fumetto, not
			// whichever child is bound later.
			final Fumetto dettFumetto = editori.get(groupPosition).getFumetti().get(childPosition);

			// Every call inflates a fresh row rather than reusing convertView, so each binding
			// gets its own checkbox and listener.
			View v = inflater.inflate(R.layout.childrow, parent, false);
			((TextView) v.findViewById(R.id.childname)).setText(dettFumetto.getLabelElenco(true));

			((ImageView) v.findViewById(R.id.cover_img)).setImageBitmap(dettFumetto.getCopertina());
			
			CheckBox chkAcquistato = (CheckBox) v.findViewById(R.id.acquistato);
			chkAcquistato.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.d("GartezoNews", "------>" + isChecked);
					// The database is opened for each toggle and closed right after the update, so
					// no handle stays open between clicks; dbApp is cleared to match.
					dbApp = mContext.openOrCreateDatabase("alastornews.db", Context.MODE_PRIVATE, null);
					dettFumetto.updateAcquistato(dbApp, isChecked);
					dbApp.close();
					dbApp = null;
					
					
				}
			});
			
			chkAcquistato.setTextColor(Color.RED);
			// Only the exact string "S" checks the box; any other value leaves it unchecked.
			// Because the listener is already attached, a change from the inflated default state
			// fires onCheckedChanged and writes that value back to the database.
			if (dettFumetto.getAcquisto().equals("S"))
			{
				chkAcquistato.setChecked(true);
			}
			else
				chkAcquistato.setChecked(false);

			return v;
		}

		public int getChildrenCount(int groupPosition) {
			return editori.get(groupPosition).getFumetti().size();
		}

		public Object getGroup(int groupPosition) {
			return this.editori.get(groupPosition);
		}

		public int getGroupCount() {
			return this.editori.size();
		}

		public long getGroupId(int groupPosition) {
			// Group ids are the group positions, so they change if the list is reordered.
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v;

			Editore item = (Editore) getGroup(groupPosition);
			v = inflater.inflate(R.layout.grouprow, parent, false);
			((TextView) v.findViewById(R.id.parentname)).setText(item
					.getNome());
			((TextView) v.findViewById(R.id.parentname)).setTextColor(Color.rgb(0, 128, 0));
			
			// Without a logo the image view is left as inflated.
			if (item.getLogo() != null)
				((ImageView) v.findViewById(R.id.editore_logo)).setImageBitmap(item.getLogo());

			return v;
		}


		public boolean hasStableIds() {
			return true;
		}


		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

}
