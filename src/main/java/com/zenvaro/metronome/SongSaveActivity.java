/*
 * Saves the metronome's current tempo, meter, bar split, subdivision and volume from TickManager,
 * either as a new named song or over an existing song picked from the list. Songs can also be
 * deleted after a confirmation. All song storage goes through the static SongDS calls while the
 * shared MainDS is open. After either kind of save, the stored song is passed to
 * TickManager.LoadSongSet and the screen closes.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.SongDS;
import com.zenvaro.metronome.Model.Song;

import java.util.List;

public class SongSaveActivity extends Activity {
	MainDS ds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_save);
	
		ds = MainDS.GetInstance(this);
		final SongSaveActivity activity = this;
		
		findViewById(R.id.SongSave_buttonSave).setOnClickListener(v->
		{
			// The name comes from the text field and may be empty; the lists then show the song's
			// id instead.
			Song song = new Song();
			song.SetName(((EditText)activity.findViewById(R.id.songSave_editTextName)).getText().toString());
			song.SetTempo(TickManager.GetInstance().GetTempo());
			song.SetMetrumUpper(TickManager.GetInstance().GetMetrumLength());
			song.SetMetrumLower(TickManager.GetInstance().GetMetrumNote());
			song.SetBar(TickManager.GetInstance().GetBarSplit());
			song.SetSubdivision(TickManager.GetInstance().GetSubdivision());
			song.SetVolume(TickManager.GetInstance().GetVolume());
			activity.ds = MainDS.GetInstance(activity);
			activity.ds.open();
			// The object returned by insert, not the local song, is loaded into TickManager.
			Song inserted_song = SongDS.insert(song);
			activity.ds.close();
			TickManager.GetInstance().LoadSongSet(inserted_song);
			Toast.makeText(activity, R.string.toast_song_saved, Toast.LENGTH_LONG).show();
			finish();
		});
		
		findViewById(R.id.songSave_buttonBack).setOnClickListener(v->activity.finish());

		// The list is read once here. It is refreshed only by the delete handler, which sets a new
		// adapter.
		ds.open();
	    final List<Song> items = SongDS.getAll();
	    Song[] arr = items.toArray(new Song[items.size()]);
	    ds.close();
		final SongListAdapter adapter = new SongListAdapter(this,arr);
		((ListView)findViewById(R.id.songSave_listViewSongs)).setAdapter(adapter); 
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
	    	// Rows are recycled, so the text, tag and listeners below are set again on every bind.
	    	if(convertView == null){
		    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	convertView = inflater.inflate(R.layout.song_detail, parent, false);
	    	}
		    	final SongListAdapter adapter = this;
		    	((TextView)convertView.findViewById(R.id.song_detail_textViewTitle)).setText("".equals(songs[position].GetName()) ? ""+songs[position].GetId(): songs[position].GetName());
	            ((TextView)convertView.findViewById(R.id.song_detail_tempo)).setText(songs[position].GetTempo()+"");
	            ((TextView)convertView.findViewById(R.id.song_detail_metrum)).setText(songs[position].GetMetrumAsFraction());
	            ((TextView)convertView.findViewById(R.id.song_detail_division)).setText(songs[position].GetSubdivisonText());
	             
	    		LinearLayout clickable = convertView.findViewById(R.id.song_detail_clickableEnclosing);
	             
	    		// The tag holds the bound position and is read by the click handler; binding
	    		// overwrites it each time.
	    		clickable.setTag(position);
	    		clickable.setClickable(true);
	    		clickable.setFocusable(true);
	    		clickable.setOnClickListener(
	    			v -> {
	    				int clickedPosition = (int) v.getTag();
	    				// The picked song keeps its name and id, but its tempo, meter, bar split,
	    				// subdivision and volume are replaced by TickManager's current values.
	    				Song s = (Song)((ListView)findViewById(R.id.songSave_listViewSongs)).getItemAtPosition(clickedPosition);
	    				s.SetTempo(TickManager.GetInstance().GetTempo());
	    				s.SetMetrumUpper(TickManager.GetInstance().GetMetrumLength());
	    				s.SetMetrumLower(TickManager.GetInstance().GetMetrumNote());
	    				s.SetBar(TickManager.GetInstance().GetBarSplit());
	    				s.SetSubdivision(TickManager.GetInstance().GetSubdivision());
	    				s.SetVolume(TickManager.GetInstance().GetVolume());
	    				
	    				ds = MainDS.GetInstance(SongSaveActivity.this);
	    				ds.open();
	    				// The song is overwritten in storage before it is loaded, so the stored
	    				// row and TickManager's song match.
	    				SongDS.update(s);
	    				ds.close();
	    						    					
	    				TickManager.GetInstance().LoadSongSet(s);
						Toast.makeText(SongSaveActivity.this, R.string.toast_song_saved, Toast.LENGTH_LONG).show();
						finish();
	    			}
	    		);
	            
	    		convertView.findViewById(R.id.song_detail_buttonDelete).setOnClickListener(
	    			v -> {
	    				// The position is taken from the delete button's parent view at click
	    				// time, not captured from getView.
	    				final int deletePosition = ((ListView)findViewById(R.id.songSave_listViewSongs)).getPositionForView((View) v.getParent());
	    				DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
	    				        switch (which){
	    				        case DialogInterface.BUTTON_POSITIVE:
	    				            //Yes button clicked
	    							ds = MainDS.GetInstance(SongSaveActivity.this);
	    				    		ds.open();
	    				    	    // After the delete the list is read again and a new adapter is
	    				    	    // set, so positions are renumbered. deletePosition indexes the
	    				    	    // old array.
	    				    	    SongDS.delete(adapter.songs[deletePosition]);
	    				    	    final List<Song> items = SongDS.getAll();
	    				    	    Song[] arr = items.toArray(new Song[items.size()]);
	    				    	    ds.close();
	    				    		final SongListAdapter new_adapter = new SongListAdapter(SongSaveActivity.this,arr);
	    				    		((ListView)findViewById(R.id.songSave_listViewSongs)).setAdapter(new_adapter);
	    				            break;
	    				        case DialogInterface.BUTTON_NEGATIVE:
	    				            break;
	    				        }
	    				    };
	    				    AlertDialog.Builder builder = new AlertDialog.Builder(SongSaveActivity.this);
	    				    // The prompt shows the raw name, which is empty for a song with no
	    				    // name.
	    				    builder.setMessage(getText(R.string.dialog_song_delete_prompt)+": "+adapter.songs[deletePosition].GetName()+"?").setPositiveButton(getText(R.string.dialog_song_delete_yea), dialogClickListener)
	    				        .setNegativeButton(getText(R.string.dialog_song_delete_nay), dialogClickListener).show();
	    			}
	    		);
	    
	    	return convertView;
	    }
	}
}
