/*
 * Edits which songs a chosen playlist holds and in what order, then writes them back. Choosing a
 * playlist in the spinner loads its songs into selectedSongs. Adding a song runs
 * PlaylistSongChooseActivity for a result and appends the pick, while row buttons move or delete
 * songs in memory, and redrawSongList rebuilds the list view after each change. Every edit keeps
 * each song's order value equal to its index, which the save handler stores after deleting the
 * playlist's old song links.
 */
package com.zenvaro.metronome.PlayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.PlaylistDS;
import com.zenvaro.metronome.DataSource.PlaylistSongDS;
import com.zenvaro.metronome.DataSource.SongDS;
import com.zenvaro.metronome.Model.Playlist;
import com.zenvaro.metronome.Model.Song;
import com.zenvaro.metronome.R;
import com.zenvaro.metronome.TickManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class PlaylistSaveActivity extends Activity
{
	
	MainDS ds;
	/**
	 * Request code that onActivityResult matches to recognise the song chooser's reply.
	 */
	public static final int SONG_SELECT = 4563;
	Playlist currentPlaylist;
	/**
	 * Working copy of the playlist's songs; nothing reaches storage until Save is pressed.
	 */
	List<Song> selectedSongs;
	SongListAdapter adapter = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// onActivityResult runs before onResume, so the data source instance is fetched here as
		// well.
		ds = MainDS.GetInstance(this);
		if (requestCode == SONG_SELECT)
		{
			// Make sure the request was successful
			if (resultCode == RESULT_OK)
			{
				// Add the chosen song to the end of the current song list
				int idSongToAdd = data.getIntExtra("SelectedSong", -1);
				// -1 is the default returned when the chooser sent back no SelectedSong extra.
				if (idSongToAdd == -1)
				{
					Toast.makeText(this, "Error during song selection - please try again", Toast.LENGTH_SHORT).show();
				}
				else
				{
					ds.open();
					Song s = SongDS.getById(idSongToAdd);
					// Setting the order to the current size before adding makes it equal the new
					// index: with three songs at 0 to 2, the new one gets 3.
					s.SetOrder(selectedSongs.size());
					selectedSongs.add(s);
					ds.close();
					redrawSongList();
					Toast.makeText(this, R.string.toast_playlist_songadded, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		ds = MainDS.GetInstance(this);
		super.onResume();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.playlist_save);
		ds = MainDS.GetInstance(this);
		
		final PlaylistSaveActivity activity = this;
		this.findViewById(R.id.playlist_save_buttonSave).setOnClickListener(v ->
		{
			Spinner spn = activity.findViewById(R.id.playlist_save_choosePlaylist);
			// Spinner positions map to playlist ids by adding one, so position 0 saves to id 1.
			int plId = spn.getSelectedItemPosition() + 1;
			
			activity.ds.open();
			// Removing the playlist's existing links first makes the save replace its song list
			// rather than add to it.
			PlaylistSongDS.deleteByPlaylist(plId);
			//save order values!
			
			for (int i = 0; i < activity.selectedSongs.size(); i++)
			{
				// Each link stores the song id and its order value, which every edit keeps equal
				// to the list index.
				PlaylistSongDS.create(plId, activity.selectedSongs.get(i).GetId(), activity.selectedSongs.get(i).GetOrder());
			}
			
			PlaylistDS.getById(plId);
			activity.ds.close();
			Toast.makeText(activity, R.string.toast_playlist_save, Toast.LENGTH_LONG).show();
			activity.finish();
			
		});
		
		this.findViewById(R.id.playlist_save_buttonAddSong).setOnClickListener(v ->
		{
			Intent intent = new Intent();
			intent.setClass(activity, PlaylistSongChooseActivity.class);
			activity.startActivityForResult(intent, SONG_SELECT);
		});
		
		findViewById(R.id.playlist_save_listViewSongs).setClickable(false);
		
		ds.open();
		// Names come from each playlist's toString in getAll order, which the position and id
		// arithmetic here relies on.
		List<Playlist> allPlaylists = PlaylistDS.getAll();
		String[] playlistNames = new String[allPlaylists.size()];
		for (int i = 0; i < playlistNames.length; i++)
		{
			playlistNames[i] = allPlaylists.get(i).toString();
		}
		ds.close();
		
		((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setClickable(true);
		((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setAdapter(new PlaylistAdapter((Spinner) findViewById(R.id.playlist_save_choosePlaylist), this,
				android.R.layout.simple_spinner_item,
				playlistNames));
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			// getLong returns 0 when the extra is absent, so 0 falls back to TickManager's current
			// playlist, or to the first entry when none is loaded; a real id selects position id -
			// 1.
			long idPlaylist = bundle.getLong("SelectedPlaylist");
			if(idPlaylist == 0)
			{
				if (TickManager.GetInstance().GetCurrentPlaylist() == null)
				{
					((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection(0);
				}
				else
				{
					((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection((int) TickManager.GetInstance().GetCurrentPlaylist().GetId() - 1);
				}
			}
			else
			{
				
				((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection((int) idPlaylist - 1);
			}
			
		}
		else
		{
			// Without extras the same fallback applies: the current playlist if there is one, else
			// the first entry.
			if (TickManager.GetInstance().GetCurrentPlaylist() == null)
			{
				((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection(0);
			}
			else
			{
				((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection((int) TickManager.GetInstance().GetCurrentPlaylist().GetId() - 1);
			}
		}
		
		((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// Replaces currentPlaylist and selectedSongs from storage, so switching playlists
				// drops unsaved edits to the previous list.
				ds = MainDS.GetInstance(activity);
				ds.open();
				currentPlaylist = PlaylistDS.getById(pos + 1);
				selectedSongs = currentPlaylist.GetSongsList();
				ds.close();
				redrawSongList();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			
			}
		});
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Finishing on stop keeps the editor out of the back stack, and any unsaved changes are
		// dropped with it.
		this.finish();
	}
	
	/**
	 * Builds a new adapter each time, because an adapter keeps its own copy of the song list.
	 */
	private void redrawSongList()
	{
		adapter = new SongListAdapter(this, selectedSongs.toArray(new Song[selectedSongs.size()]));
		ListView listView = findViewById(R.id.playlist_save_listViewSongs);
		listView.setAdapter(adapter);
		TextView tv = findViewById(R.id.playlist_save_song_title);
		// No songs blanks the count and shows the no-song text; one song uses the singular title,
		// more use the plural.
		if (selectedSongs.size() == 0)
		{
			((TextView) findViewById(R.id.playlist_save_song_count)).setText("");
			tv.setText(R.string.playlist_song_nosong);
		}
		else
		{
			((TextView) findViewById(R.id.playlist_save_song_count)).setText("" + selectedSongs.size());
			if (selectedSongs.size() == 1)
			{
				tv.setText(R.string.playlist_song_song);
			}
			else
			{
				tv.setText(R.string.playlist_song_songs);
			}
		}
	}
	
	/**
	 * Swaps a song with the one above, both in the list and in their order values. For orderToUp
	 * 2, the song at 1 gets order 2 and the song at 2 gets order 1 before their slots trade; the
	 * top row returns unchanged.
	 */
	private void reorderSongUp(int orderToUp)
	{
		if (orderToUp == 0)
			return;
		
		selectedSongs.get(orderToUp - 1).SetOrder(selectedSongs.get(orderToUp - 1).GetOrder() + 1);
		selectedSongs.get(orderToUp).SetOrder(selectedSongs.get(orderToUp).GetOrder() - 1);
		Song tmpSong = selectedSongs.get(orderToUp - 1);
		selectedSongs.set(orderToUp - 1, selectedSongs.get(orderToUp));
		selectedSongs.set(orderToUp, tmpSong);
	}
	
	/**
	 * Mirror of reorderSongUp: the song trades places and order values with the next one, and the
	 * last row returns unchanged.
	 */
	private void reorderSongDown(int orderToDown)
	{
		if (orderToDown == selectedSongs.size() - 1)
			return;
		
		selectedSongs.get(orderToDown + 1).SetOrder(selectedSongs.get(orderToDown + 1).GetOrder() - 1);
		selectedSongs.get(orderToDown).SetOrder(selectedSongs.get(orderToDown).GetOrder() + 1);
		Song tmpSong = selectedSongs.get(orderToDown + 1);
		selectedSongs.set(orderToDown + 1, selectedSongs.get(orderToDown));
		selectedSongs.set(orderToDown, tmpSong);
	}
	
	/**
	 * Removes by index, then renumbers the rest from 0 into a new list, so deleting index 1 from
	 * orders 0 to 3 leaves orders 0, 1, 2.
	 */
	private void deleteSong(int orderToDelete)
	{
		selectedSongs.remove(orderToDelete);
		List<Song> newList = new ArrayList<>();
		int ord = 0;
		for (Song s : selectedSongs)
		{
			s.SetOrder(ord);
			newList.add(s);
			ord++;
		}
		selectedSongs = newList;
		Toast.makeText(this, R.string.toast_playlist_songdeleted, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Pairs a row with its song; the adapter makes one per song in its constructor.
	 */
	public static class ViewHolder
	{
		Song song;
	}
	
	public class SongListAdapter extends ArrayAdapter<Song>
	{
		/**
		 * Indexed by row position, and its length also tells getView which row is last.
		 */
		public final ViewHolder[] holders;
		private final Context context;
		
		public SongListAdapter(Context context, Song[] values)
		{
			super(context, R.layout.song_detail_orderable_minimal, values);
			this.context = context;
			// fill the view holders
			this.holders = new ViewHolder[values.length];
			for (int i = 0; i < values.length; i++)
			{
				holders[i] = new ViewHolder();
				holders[i].song = values[i];
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			if (rowView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.song_detail_orderable_minimal, parent, false);
				
				// The handlers read the row index from the tag, so they are set once per row.
				final SongListAdapter adapter = this;
				rowView.findViewById(R.id.song_detail_MoveUp).setOnClickListener(v ->
				{
					// The tag holds the row position set below, which is also the song's index in
					// selectedSongs.
					adapter.getActivity().reorderSongUp((int) v.getTag());
					Log.d("M", "" + v.getTag());
					adapter.getActivity().redrawSongList();
				});
				rowView.findViewById(R.id.song_detail_MoveDown).setOnClickListener(v ->
				{
					adapter.getActivity().reorderSongDown((int) v.getTag());
					adapter.getActivity().redrawSongList();
				});
				rowView.findViewById(R.id.song_detail_delete).setOnClickListener(v ->
				{
					adapter.getActivity().deleteSong((int) v.getTag());
					adapter.getActivity().redrawSongList();
				});
			}
			
			TextView textView = rowView.findViewById(R.id.song_detail_textViewTitle);
			// Shows the song's name, or its id when the name is empty.
			textView.setText(("".equals(holders[position].song.GetName()) ? "" + holders[position].song.GetId() : holders[position].song.GetName()));
			textView = rowView.findViewById(R.id.song_detail_songNumber);
			textView.setText("" + (position + 1));
			
			// Tags are rewritten on every call because a recycled row may now stand for another
			// position.
			rowView.findViewById(R.id.song_detail_MoveUp).setTag(position);
			rowView.findViewById(R.id.song_detail_MoveDown).setTag(position);
			rowView.findViewById(R.id.song_detail_delete).setTag(position);
			
			// A recycled row may have had either button hidden, so both are set for this position.
			rowView.findViewById(R.id.song_detail_MoveUp).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			rowView.findViewById(R.id.song_detail_MoveDown).setVisibility(position == holders.length - 1 ? View.GONE : View.VISIBLE);
			
			return rowView;
		}
		
		/**
		 * Gives the handler lambdas the enclosing editor so they can change its list and redraw
		 * it.
		 */
		private PlaylistSaveActivity getActivity()
		{
			return PlaylistSaveActivity.this;
		}
		
		
	}
	
	/**
	 * Spinner adapter whose drop-down rows show a radio button checked only for the spinner's
	 * current selection.
	 */
	public class PlaylistAdapter extends ArrayAdapter<String>
	{
		Spinner spinner = null;
		String[] headers = null;
		
		public PlaylistAdapter(Spinner panel, Context context, int layoutId, String[] headers)
		{
			super(context, layoutId, headers);
			spinner = panel;
			this.headers = headers;
		}
		
		
		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh row on every call instead of reusing convertView.
			View row = getLayoutInflater().inflate(R.layout.spinner_singletextandradio, parent, false);
			TextView text = row.findViewById(R.id.spinner_singletextandradio_text);
			text.setText(headers[position]);
			RadioButton radio = row.findViewById(R.id.spinner_singletextandradio_radio);
			radio.setChecked(spinner.getSelectedItemPosition() == position);
			return row;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			return super.getView(position, convertView, parent);
		}
		
	}
}
