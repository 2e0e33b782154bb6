/*
 * Offers four fixed buttons, each of which loads one stored playlist into TickManager and closes
 * the screen. The playlists are read once in onCreate, and buttons a to d map to array indexes 0
 * to 3 in the order PlaylistDS.getAll returns them.
 */
package com.zenvaro.metronome.PlayList;

import android.app.Activity;
import android.os.Bundle;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.PlaylistDS;
import com.zenvaro.metronome.Model.Playlist;
import com.zenvaro.metronome.R;
import com.zenvaro.metronome.TickManager;

import java.util.List;

public class PlaylistLoadBoxesActivity extends Activity
{
	MainDS ds;
	/**
	 * Filled in onCreate and read by the button handlers, so which playlist a button loads depends
	 * on the query's order.
	 */
	Playlist[] parr;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.playlist_load_button);
		ds = MainDS.GetInstance(this);
		ds.open();
		List<Playlist> listPlaylist = PlaylistDS.getAll();
		parr = listPlaylist.toArray(new Playlist[listPlaylist.size()]);
		ds.close();
		
		final PlaylistLoadBoxesActivity activity = this;
		findViewById(R.id.playlist_load_buttonBack).setOnClickListener(v -> activity.finish());
		
		findViewById(R.id.playlist_load_pl_a).setOnClickListener(v ->
		{
			TickManager.GetInstance().LoadPlaylist(activity.parr[0], activity);
			activity.finish();
		});
		
		findViewById(R.id.playlist_load_pl_b).setOnClickListener(v ->
		{
			TickManager.GetInstance().LoadPlaylist(activity.parr[1], activity);
			activity.finish();
		});
		
		findViewById(R.id.playlist_load_pl_c).setOnClickListener(v ->
		{
			TickManager.GetInstance().LoadPlaylist(activity.parr[2], activity);
			activity.finish();
		});
		
		findViewById(R.id.playlist_load_pl_d).setOnClickListener(v ->
		{
			TickManager.GetInstance().LoadPlaylist(activity.parr[3], activity);
			activity.finish();
		});
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Finishing on stop removes the screen from the back stack once it is hidden.
		this.finish();
	}
	
}
