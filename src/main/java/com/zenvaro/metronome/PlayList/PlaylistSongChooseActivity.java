/*
 * Opens the database only for the read of all saved songs, builds one label per song in the same
 * order, and on a tap returns that song's id as the activity result and finishes. The back button
 * finishes with no result set.
 */
package com.zenvaro.metronome.PlayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.SongDS;
import com.zenvaro.metronome.Model.Song;
import com.zenvaro.metronome.R;

import java.util.List;

/**
 * Lists the saved songs; the one tapped goes back to PlaylistSaveActivity as "SelectedSong".
 */
public class PlaylistSongChooseActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.song_load);
		MainDS ds = MainDS.GetInstance(this);
		ds.open();
		// The list is read and the connection closed before any view is built, so the click
		// handler below works from this in-memory list and never touches the database.
		final List<Song> songs = SongDS.getAll();
		ds.close();
		
		// An empty name shows the id instead, as in the other song lists.
		String[] names = new String[songs.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = "".equals(songs.get(i).GetName()) ? "" + songs.get(i).GetId() : songs.get(i).GetName();
		}
		ListView listView = findViewById(R.id.song_load_listViewSongs);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, names));
		listView.setOnItemClickListener((parent, view, position, id) ->
		{
			Intent result = new Intent();
			// The id is narrowed to int before it is put in the extra, so the receiving activity
			// has to read "SelectedSong" as an int extra.
			result.putExtra("SelectedSong", (int) songs.get(position).GetId());
			setResult(RESULT_OK, result);
			finish();
		});
		findViewById(R.id.song_load_buttonBack).setOnClickListener(v -> finish());
	}
}
