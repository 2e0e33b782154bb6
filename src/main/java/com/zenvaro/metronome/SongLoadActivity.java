/*
 * Lists every saved song and lets the user load one into the metronome or delete one after a
 * confirmation. The list is read once in onCreate through the static SongDS between the open and
 * close of the shared MainDS. Each delete reads the whole list again and sets a new adapter.
 * Loading a song passes it to TickManager.LoadSongSet, shows a toast and closes the screen.
 */
package com.zenvaro.metronome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.SongDS;
import com.zenvaro.metronome.Model.Song;

import java.util.List;

public class SongLoadActivity extends Activity {
	MainDS ds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_load);
	
		ds = MainDS.GetInstance(this);
		final SongLoadActivity activity = this;
		
		findViewById(R.id.song_load_buttonBack).setOnClickListener(v->activity.finish());
		
		
		ds.open();
	    // The songs are copied into an array before close. The adapter holds that array, not a
	    // live query, so database changes appear only when a new adapter is set.
	    final List<Song> items = SongDS.getAll();
	    Song[] arr = items.toArray(new Song[items.size()]);
	    ds.close();
		final SongListAdapter adapter = new SongListAdapter(this,arr);
		((ListView)findViewById(R.id.song_load_listViewSongs)).setAdapter(adapter); 
	}
	
	@Override
	protected void onStop(){
		// Finishing on stop discards the screen once it is hidden.
		super.onStop();
		finish();
	}
	
	// Shows a list of all saved songs
	public class SongListAdapter extends ArrayAdapter<Song> {
		private final Context context;
		/**
		 * This is the same array passed to super, so an index into songs and an adapter position
		 * name the same Song.
		 */
		private final Song[] songs;
	
		public SongListAdapter(Context context, Song[] values) {
			super(context, R.layout.song_detail, values);
			this.context = context;
			this.songs = values;
		}
		
	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent) {
	    	// Rows are recycled, so the text, tag and listeners below are set again on every call,
	    	// not only when the row is first inflated.
	    	if(convertView == null) {
		    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	convertView = inflater.inflate(R.layout.song_detail, parent, false);
	    	}
		    	final SongListAdapter adapter = this;
		    	((TextView)convertView.findViewById(R.id.song_detail_textViewTitle)).setText("".equals(songs[position].GetName()) ? ""+songs[position].GetId(): songs[position].GetName());
	            ((TextView)convertView.findViewById(R.id.song_detail_tempo)).setText(songs[position].GetTempo()+"");
	            ((TextView)convertView.findViewById(R.id.song_detail_metrum)).setText(songs[position].GetMetrumAsFraction());
	            ((TextView)convertView.findViewById(R.id.song_detail_division)).setText(songs[position].GetSubdivisonText());
	             
	    		LinearLayout clickable = convertView.findViewById(R.id.song_detail_clickableEnclosing);
	             
	    		// The position is stored as a tag and read back when clicked. On a recycled row it
	    		// is overwritten here, so it always matches the song currently bound.
	    		clickable.setTag(position);
	    		clickable.setClickable(true);
	    		clickable.setFocusable(true);
	    		clickable.setOnClickListener(
	    			v -> {
	    					int clickedPosition = (int) v.getTag();
	    					// The Song is found through the ListView's current adapter at the
	    					// tagged position.
	    					Song s = (Song)((ListView)findViewById(R.id.song_load_listViewSongs)).getItemAtPosition(clickedPosition);
	    					TickManager.GetInstance().LoadSongSet(s);
	    					Toast.makeText(SongLoadActivity.this, R.string.toast_song_loaded, Toast.LENGTH_LONG).show();
	    					finish();
	    			}
	    		);
	            
	    		convertView.findViewById(R.id.song_detail_buttonDelete).setOnClickListener(
	    			v -> {
	    				// The position is taken from the delete button's parent view at click
	    				// time, not captured from getView.
	    				final int deletePosition = ((ListView)findViewById(R.id.song_load_listViewSongs)).getPositionForView((View) v.getParent());
	    				DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
	    				        switch (which){
	    				        case DialogInterface.BUTTON_POSITIVE:
	    				            //Yes button clicked
	    				    		ds.open();
	    				    	    // After the delete the list is read again and a fresh adapter
	    				    	    // replaces the old one, so positions are renumbered.
	    				    	    // deletePosition indexes the old adapter's array.
	    				    	    SongDS.delete(adapter.songs[deletePosition]);
	    				    	    final List<Song> items = SongDS.getAll();
	    				    	    Song[] arr = items.toArray(new Song[items.size()]);
	    				    	    ds.close();
	    				    		final SongListAdapter new_adapter = new SongListAdapter(SongLoadActivity.this,arr);
	    				    		((ListView)findViewById(R.id.song_load_listViewSongs)).setAdapter(new_adapter);
	    				            break;

	    				        // The negative button only closes the dialog.
	    				        case DialogInterface.BUTTON_NEGATIVE:
	    				            break;
	    				        }
	    				    };
	    				    AlertDialog.Builder builder = new AlertDialog.Builder(SongLoadActivity.this);
	    				    // The prompt uses the raw name, so a song with no name shows nothing
	    				    // here, while its row title shows its id.
	    				    builder.setMessage(getText(R.string.dialog_song_delete_prompt)+": "+adapter.songs[deletePosition].GetName()+"?").setPositiveButton(getText(R.string.dialog_song_delete_yea), dialogClickListener)
	    				        .setNegativeButton(getText(R.string.dialog_song_delete_nay), dialogClickListener).show();
	    			}
	    		);
	    
	    	return convertView;
	    }
	}
}
