/*
 * Lists every stored playlist and, when one is tapped, hands it to the shared TickManager to load
 * and closes the screen. The playlists are read once in onCreate between opening and closing the
 * data source. The list view's items are the Playlist objects themselves, which lets the click
 * handler cast the tapped item straight back.
 */
package com.zenvaro.metronome.PlayList;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.PlaylistDS;
import com.zenvaro.metronome.Model.Playlist;
import com.zenvaro.metronome.R;
import com.zenvaro.metronome.TickManager;

import java.util.List;

public class PlaylistLoadActivity extends Activity
{
	
	/**
	 * Opened only around the playlist query in onCreate and closed again before the list is built.
	 */
	MainDS ds;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.playlist_load);
		ds = MainDS.GetInstance(this);
		
		final PlaylistLoadActivity activity = this;
		findViewById(R.id.playlist_load_buttonBack).setOnClickListener(v -> activity.finish());
		
		ds.open();
		List<Playlist> listPlaylist = PlaylistDS.getAll();
		Playlist[] playlists = listPlaylist.toArray(new Playlist[listPlaylist.size()]);
		ds.close();
		PlayListAdapter adapter = new PlayListAdapter(this, playlists);
		ListView listView = findViewById(R.id.playlist_load_listView);
		listView.setAdapter(adapter);
		
		findViewById(R.id.playlist_load_listView).setClickable(true);
		((ListView) findViewById(R.id.playlist_load_listView)).setOnItemClickListener((parent, view, position, id) ->
		{
			ListView pl = activity.findViewById(R.id.playlist_load_listView);
			Playlist playlist = (Playlist) pl.getItemAtPosition(position);
			TickManager.GetInstance().LoadPlaylist(playlist, activity);
			activity.finish();
		});
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Finishing on stop keeps this screen out of the back stack, so leaving it by any route
		// closes it for good.
		this.finish();
	}
	
	public class PlayListAdapter extends ArrayAdapter<Playlist>
	{
		private final Context context;
		/**
		 * Same array as handed to the superclass; getView reads each row's label from it by
		 * position.
		 */
		private final Playlist[] lists;
		
		public PlayListAdapter(Context context, Playlist[] values)
		{
			super(context, R.layout.playlist_detail, values);
			this.context = context;
			this.lists = values;
		}
		
		/**
		 * A row is inflated only when there is no view to recycle, and either way it is filled for
		 * its position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			if (rowView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.playlist_detail, parent, false);
			}
			Button textView = rowView.findViewById(R.id.playlist_detail_title);
			// Each row label is PLAYLIST followed by the playlist's toString text.
			textView.setText("PLAYLIST " + this.lists[position].toString());
			
			return rowView;
		}
	}
}
