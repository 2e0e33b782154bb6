/*
 * Runs a streaming metronome. A singleton holds tempo, metre, subdivision and sound settings, and
 * turns them into a bar of sound codes plus tick and gap lengths in bytes. A background thread
 * writes tick and silence PCM to an AudioTrack, and the blocking writes set the timing. Setters
 * rebuild soundPlayList through refreshPlaylistScheme and recompute lengths through calcSounds,
 * which the loop reads on each pass. Songs and playlists load their values through the same
 * setters, and phone call state mutes the output or shuts the engine down.
 */
package com.zenvaro.metronome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.SettingDS;
import com.zenvaro.metronome.Model.Playlist;
import com.zenvaro.metronome.Model.Setting;
import com.zenvaro.metronome.Model.Song;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GetInstance caches one instance in _instance. tempo, subDivision and volume are static fields,
 * which lets the static calcSounds and the static nested AudioGenerator read them.
 */
public class TickManager implements Runnable {
	// Extra class definitions
	protected static class AudioGenerator {
		private int sampleRate;
		private AudioTrack audioTrack = null;
		int bufferLength;

		/**
		 * Pausing and then flushing discards audio already queued in the track, so sound resumes
		 * from the next write. A missing or uninitialized track is left alone.
		 */
		public void restart() {
			if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.pause();
				audioTrack.flush();				
				audioTrack.play();					
			}
		}
		
		public AudioTrack getAudioTrack() {
			return audioTrack;
		}

		public void setAudioTrack(AudioTrack audioTrack) {
			this.audioTrack = audioTrack;
		}

		/**
		 * Fills the shared static arrays. silenceSoundArray holds six seconds of zero bytes plus
		 * one, which covers the longest gap calcSounds yields: 138180 bytes at 36 bpm. Each
		 * byteTickArray[j][k] gets the first tickSamples * 2 = 8820 bytes of raw resource
		 * soundPack[j][k]; a shorter resource leaves zero bytes at the end, and a longer one is
		 * cut. Entries stay null if the activity instance is null at load time.
		 */
		public void loadSounds() {
			silenceSoundArray = new byte[sampleRate * 6+1];
			int i;
			for (i = 0; i < silenceSoundArray.length; i++) {
				silenceSoundArray[i] = 0;
			}
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					if (MetronomeActivity.GetInstance() != null) {
						byteTickArray[j][k] = new byte[TickManager.tickSamples * 2];
						InputStream inputStream = MetronomeActivity.GetInstance().getResources().openRawResource(TickManager.soundPack[j][k]);
						ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

						int read;
						byte[] buff = new byte[1024];
						try {
							// Reads the whole resource into memory in 1 KB chunks; on a read
							// error, whatever was already read is still used.
							while ((read = inputStream.read(buff, 0, buff.length)) > -1) {
								byteOutputStream.write(buff, 0, read);
							}
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						try {
							inputStream.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}

						byte[] soundBytes = byteOutputStream.toByteArray();

						for (i = 0; (i < byteTickArray[j][k].length) && (i < soundBytes.length); i++) {
							byteTickArray[j][k][i] = soundBytes[i];
						}
					}
				}
			}
		}

		public AudioGenerator(int sampleRate) {
			this.sampleRate = sampleRate;			
		}

		public void createPlayer() {
			// Construction repeats until the track reports STATE_INITIALIZED, releasing the old
			// track and each one that failed. The buffer is the platform minimum, so writes block
			// early and pace the loop.
			do {
				if(audioTrack!=null)
					this.destroyAudioTrack();
				int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				bufferLength = minBufferSize;
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
			}while(audioTrack.getState()!= AudioTrack.STATE_INITIALIZED);
			audioTrack.play();
		}

		/**
		 * Applies the static volume on every write, mapping 0..100 onto 0.0..1.0 (50 gives 0.5),
		 * then blocks until the bytes are queued, which paces the loop. length is in bytes and
		 * must fit the array. On IllegalStateException it spins for three seconds, logging on each
		 * pass, then recomputes the lengths; the failed bytes are not written again.
		 */
		public void writeSound(byte[] generatedSound, int length) {
			try {
				float volumeF = volume / 100f;
				audioTrack.setStereoVolume(volumeF, volumeF);
				audioTrack.write(generatedSound, 0, length);
			}
			catch(IllegalStateException e) {
				e.printStackTrace();
				//TIME FOR RESTART!
				long time=System.currentTimeMillis();
					while(System.currentTimeMillis()-time<3000)
						Log.d("","awaria");
					calcSounds(tempo);
			}
		}
		 /**
		  * Stops only an initialized track, because stop on an uninitialized AudioTrack throws
		  * IllegalStateException, then releases it. audioTrack still refers to the released object
		  * afterwards.
		  */
		 public void destroyAudioTrack(){
			 try {
				 if (audioTrack != null) { 
					 if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					 	audioTrack.stop(); 
					 }	 
					 audioTrack.release(); 
				 } 
			 }
			 catch(IllegalStateException e){
				 e.printStackTrace();
			 }
		  }
		}

	/**
	 * Maps call state to output: idle unmutes, ringing mutes and an answered call shuts everything
	 * down. It reaches the engine through GetInstance, so a callback arriving after dispose has
	 * cleared _instance builds a new engine.
	 */
	public class IncomingCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.d("LOO", "BE HERE" + state);
			switch(state){
			   case TelephonyManager.CALL_STATE_IDLE: 
					TickManager.GetInstance().SetMute(false);
			    	 break;
			   // An answered call mutes, posts a notification under NOTIFICATION_PHRING, stops
			   // playback and kills the app. dispose() cancels only NOTIFICATION_EX, so this one stays.
			   case TelephonyManager.CALL_STATE_OFFHOOK: 
					TickManager.GetInstance().SetMute(true);
					
					
					NotificationManager mNotificationManager = 
							(NotificationManager) MetronomeApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE); 
					
		               
					 
					Context context =  MetronomeApplication.getAppContext();
					String contentTitle = MetronomeApplication.getAppContext().getString(R.string.notifCloseHeader);
					String contentText = MetronomeApplication.getAppContext().getString(R.string.notifCloseDescription);                

					Intent notificationIntent = new Intent( MetronomeApplication.getAppContext(), MetronomeActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity( MetronomeApplication.getAppContext(), 0, notificationIntent, 0);

					Notification mNotification=new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notifi_icon).setContentIntent(contentIntent)
						    .setContentTitle(contentTitle).setContentText(contentText).build();
					mNotificationManager.notify(NOTIFICATION_PHRING,mNotification);
					
					
					// dispose waits for the playback thread to finish its current pass before the
					// activity is finished.
					TickManager.GetInstance().dispose();
					if(MetronomeActivity.GetInstance() != null)
						MetronomeActivity.GetInstance().finish();
					
					MetronomeApplication.Kill(true);
					
					
			    	 break;
			   case TelephonyManager.CALL_STATE_RINGING:
					TickManager.GetInstance().SetMute(true);
					break;

			   default: break;
			}
			

		}
		
	}

	public static final int NOTIFICATION_PHRING = 2;
	private static final int sampleRate = 44100;
	/**
	 * Rows are sound sets, selected by instrument. Columns are the codes in soundPlayList: 0 is
	 * the bar's first beat when accentMode is 1, 1 is a group's first beat, 2 is any other beat
	 * and 3 is a subdivision click.
	 */
	private static final int[][] soundPack = new int[][] {
	{ R.raw.beep1d, R.raw.beep2d, R.raw.beep3d, R.raw.beep4d },
			{ R.raw.classic1d, R.raw.classic2d, R.raw.classic3d, R.raw.classic4d },
			{ R.raw.cowbell1d, R.raw.cowbell2d, R.raw.cowbell3d, R.raw.cowbell4d },
			{ R.raw.wood1d, R.raw.wood2d, R.raw.wood3d, R.raw.wood4d } };
	/**
	 * 4410 samples is a tenth of a second at 44100 Hz, which is 8820 bytes of 16-bit mono.
	 */
	private static final int tickSamples = 4410;
	/**
	 * Bytes per tick, set by calcSounds. It is kept even so that writes stay on 16-bit sample
	 * boundaries.
	 */
	private static int soundLength;
	private static byte[] silenceSoundArray;
	private static byte[][][] byteTickArray = new byte[4][4][];
	/**
	 * Gap length in bytes. calcSounds overwrites it, and run calls calcSounds before its first
	 * write.
	 */
	private static int silenceLength = 1000;
	private static TickManager _instance = null;
	private static int tempo = 60;
	private static int subDivision = 0;
	private static int volume = 50; 
	/**
	 * Counts completed passes over soundPlayList.
	 */
	private int repeats;
	/**
	 * Sound codes for one bar, read by the playback thread. Each rebuild assigns a new array
	 * rather than editing the old one.
	 */
	private int[] soundPlayList;
	/**
	 * Beat counts per group; {3,2} is a five-beat bar, and the sum of the groups is metrumLength.
	 */
	private int[] barSplit;

	
	private int currentSound;
	private AudioGenerator audioGenerator = new AudioGenerator(sampleRate);
	// WAKELOCK
	PowerManager pm = null;
	PowerManager.WakeLock wl = null;
	/**
	 * Loop condition of run. start sets it and join clears it, and generateSoundsSet does nothing
	 * while it is false.
	 */
	private Boolean active = false;
	private Thread thread = null;
	private Boolean muted = false;
	private int[] soundsBoard = { -1, -1, -1, -1 };
	/**
	 * Beat number 1..metrumLength shown by the UI. It is 0 only at loop start or after a scheme
	 * rebuild, and the next tick slot is then written as silence.
	 */
	private int currentTick = 0;
	/**
	 * Used by run as the row index of byteTickArray.
	 */
	private int instrument = 1;
	private int note = 16;
	private int metrumLength =2;
	private int metrumNote = 16;
	private int flashActive = 0;
	private int flashMode = 0;
	//Vibrations settings variable
	int vibroMode = 0;
	private int accentMode = 0;
	
	//////Setlist Manage
	private Playlist currentPlaylist = null;
	private Song currentSong = null;
	/**
	 * Index of the loaded song within currentPlaylist.
	 */
	private int currentPlayedSong = 0;
	/////////////////////////////////////////////////////METHOD///////////////////////////////////
public void SetMute(Boolean mute)
{
	this.muted = mute;
}
	
	
	/**
	 * Each construction reloads the tick sounds into the static arrays, so the fresh instance
	 * built after dispose loads them again.
	 */
	public TickManager() {
		audioGenerator.loadSounds();
	}

	
	/**
	 * Builds the engine on first use, then configures it: a single two-beat group, stored
	 * settings, a partial wake lock and a call-state listener. Each stored value goes through
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException. The nested
	 * GetInstance calls return the instance already stored in _instance rather than building
	 * another.
	 */
	public static TickManager GetInstance() {
		if (_instance == null) {
			_instance = new TickManager();
			// barSplit must be set first: SetAccentMode below calls refreshPlaylistScheme, which
			// reads barSplit.
			_instance.SetBarSplit(new int[] {2});
			
			MainDS dbh = MainDS.GetInstance(MetronomeApplication.getAppContext());
			dbh.open();			
			Setting setting = SettingDS.getSettingByKey("vibro");
			if (setting != null) {
				TickManager.GetInstance().SetVibroMode(Integer.parseInt(setting.GetValue()));	
			}
			setting = SettingDS.getSettingByKey("instrument");
			if (setting != null) {
				TickManager.GetInstance().SetInstrument(Integer.parseInt(setting.GetValue()));	
			}
			setting = SettingDS.getSettingByKey("flashLevel");
			if (setting != null) {
				TickManager.GetInstance().SetFlashMode(Integer.parseInt(setting.GetValue()));	
			}
			setting = SettingDS.getSettingByKey("flash");
			if (setting != null) {
				TickManager.GetInstance().SetFlashActive(Integer.parseInt(setting.GetValue()));	
			}
			setting = SettingDS.getSettingByKey("accent");
			if (setting != null) {
				TickManager.GetInstance().SetAccentMode(Integer.parseInt(setting.GetValue()));	
			}
			dbh.close();
			
			_instance.pm = (PowerManager) MetronomeApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
			_instance.wl = _instance.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPU");
			
			// GET TELEPHONE MANAGER
			IncomingCallListener phoneStateListener = _instance.new IncomingCallListener();
			TelephonyManager telephonyManager = (TelephonyManager) MetronomeApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		return _instance;
	}
	
	public int GetCurrentPlayedSong(){
		return this.currentPlayedSong;
	}
	
	public int GetCurrentTick() {
		return currentTick;
	}

	public int GetRepeatsCount() {
		return repeats;
	}

	

	public void SetVibroMode(int vibroMode) {
		
		this.vibroMode = vibroMode;
		 
	}

	public int GetVibroMode() {
		return vibroMode;
	}

	public void SetAccentMode(int accentMode) {
		this.accentMode = accentMode;
		refreshPlaylistScheme();
		
	}

	public int GetAccentMode() {
		return accentMode;
	}

	
	public Boolean IsActive() {
		return active;
	}

	
	/**
	 * Besides setting active, each call with a loaded playlist advances to the next song and
	 * wraps; with three songs, index 2 goes to 0.
	 */
	public void SetActiv(Boolean activ) {
		this.active = activ;
		
		 if(this.currentPlaylist != null){	 
			 this.currentPlayedSong =(currentPlayedSong+1) %(this.currentPlaylist.GetSongsList().size());
			 
			 this.currentSong = this.currentPlaylist.GetSongsList().get(currentPlayedSong);
			 Log.d("PLAYLIST", this.currentSong.GetName()+"  "+this.currentPlayedSong+"/"+this.currentPlaylist.GetSongsList().size());
			 LoadSongData(this.currentSong);
		 }
	}
	
	/**
	 * Needs a playlist, and silently ignores an index past the end. currentPlayedSong is
	 * unchanged, so the next SetActiv advances from the old position.
	 */
	public void LoadSongFromPlaylist(int index)
	{
		if(index<this.currentPlaylist.GetSongsList().size())
			LoadSongData(this.currentPlaylist.GetSongsList().get(index));
	}
	/**
	 * Order matters here. SetMetrumNote resets subdivision to 0 when the note changes, so
	 * SetSubdivision must follow it to keep the song's value. The array sized from GetMetrumUpper
	 * is replaced when SetBarSplit rebuilds the scheme.
	 */
	private void LoadSongData(Song song) {
		this.currentSong = song;
		this.SetTempoBpm(currentSong.GetTempo());
		this.soundPlayList= new int[currentSong.GetMetrumUpper()];
		this.SetBarSplit(currentSong.GetBar());
		 this.SetMetrumNote(currentSong.GetMetrumLower());
		 this.SetSubdivision(currentSong.GetSubdivision());
		 if(MetronomeActivity.GetInstance()!=null)
				MetronomeActivity.GetInstance().playlistRefreshHandle.sendMessage(new Message());
	}


	/**
	 * Dropping the playlist stops SetActiv from advancing songs.
	 */
	public void LoadSongSet(Song song) {
		this.currentPlaylist=null;
		this.currentPlayedSong=0;
		this.LoadSongData(song);
	}
	
	public Song GetCurrentSong() {
		return this.currentSong;
	}
	
	
	/**
	 * SetActiv(false) clears active, which ends the playback loop, and also advances the index;
	 * the next lines override that by loading song 0 and resetting currentPlayedSong. An empty
	 * playlist clears both the song and the playlist. Toasts use the given context, otherwise the
	 * activity, otherwise none are shown.
	 */
	public void LoadPlaylist(Playlist playlist,Context context) {
		this.currentPlaylist=playlist;
		if(this.currentPlaylist.GetSongsList().size()>0){
			this.SetActiv(false);
			this.LoadSongData(this.currentPlaylist.GetSongsList().get(0));
			this.currentPlayedSong=0;
			if(context!=null)
				Toast.makeText(context, R.string.toast_playlist_load , Toast.LENGTH_LONG).show();
			else if(MetronomeActivity.GetInstance()!=null)
				Toast.makeText(MetronomeActivity.GetInstance(), R.string.toast_playlist_load , Toast.LENGTH_LONG).show();
		}
		else {
			if(context!=null)
				Toast.makeText(context, R.string.toast_playlist_empty , Toast.LENGTH_LONG).show();
			else if(MetronomeActivity.GetInstance()!=null)
				Toast.makeText(MetronomeActivity.GetInstance(), R.string.toast_playlist_empty , Toast.LENGTH_LONG).show();
			this.currentSong = null;
			this.currentPlaylist=null;
			
		}
		
	}


	public Playlist GetCurrentPlaylist() {
		return this.currentPlaylist;
	}
	
	/**
	 * Expected range is 0..100; writeSound reads it on every write.
	 */
	public void SetVolume(int volume) {
		TickManager.volume = volume;
	}
	public int GetVolume() {
		return TickManager.volume;
	}
	
	/**
	 * active is set before generateSoundsSet, which does nothing while active is false, so the
	 * lengths get computed. Each call starts a new thread, and run creates its own AudioTrack and
	 * resets the counters.
	 */
	public void start() {
		
				
		active = true;
		currentSound = 0;
		generateSoundsSet();
		thread = new Thread(this);
		try {
			
			thread.start();
		}
		catch (IllegalThreadStateException error) {
			Log.e("Thread Error", error.getMessage());
		}	
	}

	/**
	 * Acquires with no timeout; unlock or dispose releases it.
	 */
	public void lock() {
		this.wl.acquire();
	}

	public void unlock() {
		try {
			if (this.wl.isHeld()) {
				this.wl.release();
			}
		}
		catch (Exception error) {
			
		}
	}

	/**
	 * Stops the loop, cancels the activity's notification, releases the wake lock and drops the
	 * singleton, so the next GetInstance builds and configures a new engine.
	 */
	public void dispose() {
		this.join();
		  ((NotificationManager) MetronomeApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MetronomeActivity.NOTIFICATION_EX);
		  this.unlock();
		  _instance=null;
	}

	/**
	 * The loop ends after its current pass, and because the writes block, this can wait up to one
	 * tick plus one gap. An interrupt leaves thread set.
	 */
	private void join() {
		active = false;
		try {
			if (thread != null) {
				thread.join();
				thread = null;
			}
		}
		catch (InterruptedException error) {
		}		
	}

	public int GetTempo() {
		return tempo;
	}
	public void SetFlashMode(int mode)
	{
		flashMode=mode;
	}
	public int GetFlashMode()
	{
		return this.flashMode;
	}
	public void SetFlashActive(int mode)
	{
		flashActive=mode;
	}
	public int GetFlashActive()
	{
		return this.flashActive;
	}
	/**
	 * Clamps to 36..208 bpm, so 20 becomes 36, then recomputes the byte lengths if playing.
	 */
	public void SetTempoBpm(int tempo) {
		if (tempo == TickManager.tempo) {
			return;
		}
		if (tempo < 36) {
			tempo = 36;
		}
		if (tempo > 208) {
			tempo = 208;
		}		
		TickManager.tempo = tempo;
		this.generateSoundsSet();
		
	}
	
	/**
	 * Takes milliseconds per beat: 500 gives 120 bpm, and 700 gives 85 because the division
	 * truncates. Zero throws ArithmeticException.
	 */
	public void SetTempoDelay(long tempo) {
		SetTempoBpm((int)(60000L / tempo));
	}
	
	public void SetSound(int soundIndex, int value) {
		soundsBoard[soundIndex] = value;
	}
	
	public int GetMetrumLength() {
		return metrumLength;
	}
	/**
	 * Builds one bar with subDivision code-3 entries after every beat, so the length is
	 * metrumLength * (subDivision + 1). For example, barSplit {2,2} with subDivision 1 and
	 * accentMode 1 gives 0,3,2,3,1,3,2,3. It resets the position and tick so the thread starts the
	 * bar afresh.
	 */
	private void refreshPlaylistScheme() {

		int[] scheme = new int[this.metrumLength * (subDivision + 1)];
		int position = 0;

		for (int j = 0; j < this.barSplit.length; j++) {
			int voicesInBar = this.barSplit[j];
			if ((accentMode == 1) && (j == 0)) {
				scheme[position++] = 0;
			}
			else {
				scheme[position++] = 1;
			}
			for (int k = 0; k < subDivision; k++) {
				scheme[position++] = 3;
			}
			voicesInBar--;
			while (voicesInBar > 0) {
					scheme[position++] = 2;
					voicesInBar--;
					for (int k = 0; k < subDivision; k++) {
						scheme[position++] = 3;
					}
			}
		}

		// With a subdivision, run advances currentSound before it writes, so the scheme is rotated
		// right by one. The example becomes 3,0,3,2,3,1,3,2, and run's first pass reads index 1,
		// which holds code 0.
		if (subDivision > 0) {
			int[] unshifted = new int[scheme.length];
			for (int i=0; i<scheme.length;i++) {
				unshifted[i] = scheme[i];
			}
			//Shift indices one place
			scheme[0]=unshifted[scheme.length-1];
			for (int i=1; i<scheme.length;i++) {
				scheme[i]= unshifted[i-1];
			}
		}		
		currentSound = 0;
		this.soundPlayList = scheme;
		this.currentTick = 0;

	}
	/**
	 * metrumLength is the sum of the groups, so {3,2} gives 5. split is stored by reference.
	 */
	public void SetBarSplit(int[] split) {
		int length = 0;
		for (int groupSize : split) {
			length += groupSize;
		}
		this.metrumLength = length;
		this.barSplit = split;
		refreshPlaylistScheme();		
	}
	public int[] GetBarSplit() {
		return this.barSplit;
	}	

	/**
	 * Clamped to 0..127 and regenerated only on change; run uses the value as the row of
	 * byteTickArray, which has four rows.
	 */
	public void SetInstrument(int value) {
		if (value > 127) {
			value = 127;
		}
		if (value < 0) {
			value = 0;
		}
		if (value != instrument) {
			instrument = value;
			generateSoundsSet();
		}
	}

	public int GetInstrument() {
		return instrument;
	}
	/**
	 * A changed note resets the subdivision to 0.
	 */
	public void SetMetrumNote(int metrumNote)
	{
		if(this.metrumNote==metrumNote)
			return;
		this.metrumNote=metrumNote;
		SetSubdivision(0);
	}
	public int GetNote()
	{
		return this.note;
	}

	public int GetMetrumNote() {
		return metrumNote;
	}
	public int GetSubdivision()
	{
		return subDivision;
	}
	/**
	 * Derives note from metrumNote. With metrumNote 16, one or two subdivisions give 8, and three
	 * or more give 4. metrumNote 4 gives 2 for any subdivision, and other values are kept as they
	 * are. It then rebuilds the scheme and recomputes the lengths.
	 */
	public void SetSubdivision(int value) {
		if(subDivision==value)
			return;
		subDivision = value;
		if (subDivision == 0 ) {
			note=this.metrumNote;
		}else if (this.metrumNote == 64) {
			if (subDivision <= 2) {
				note = 32;
			}
			else {
				note = 16;
			}
		}else if (this.metrumNote == 32) {
			if (subDivision <= 2) {
				note = 16;
			}
			else {
				note = 8;
			}
		} else if (this.metrumNote == 16) {
			if (subDivision <= 2) {
				note = 8;
			}
			else {
				note = 4;
			}
		}else if (this.metrumNote == 8) {
			if (subDivision <= 2) {
				note = 4;
			}
			else {
				note = 2;
			}
		}else if (this.metrumNote == 4) {
			note = 2;
		}else {
			note = this.metrumNote;
		}
		this.refreshPlaylistScheme();
		generateSoundsSet();
	}
	public void generateSoundsSet() {
		if (!active) {
			return;
		}
		calcSounds(tempo);
	}
	/**
	 * Tick bytes are a tenth of a second split across subdivisions: 8820 with none, 4410 with one.
	 * Gap bytes fill the rest of each slot. At 60 bpm with no subdivision that is (44100 - 4410) *
	 * 2 = 79380, so tick plus gap is 88200 bytes, one second.
	 */
	public static void calcSounds(int bpm) {
		soundLength = (int) (((sampleRate/10f)*(2))/(subDivision+1));		
		soundLength = soundLength - soundLength % 2;
		silenceLength = (int) ((((60f * sampleRate) / bpm)/(subDivision+1) - soundLength/2) * 2f);
		silenceLength = silenceLength - silenceLength % 2;
		
	}
	/**
	 * Each pass writes one tick slot, advances the position, posts a feedback message, then writes
	 * the gap. The two blocking writes together span one beat or subdivision.
	 */
	@Override
	public void run() {
		
	
		audioGenerator.createPlayer();
		
		calcSounds(tempo);
		repeats = 0;
		currentSound = 0;	
		currentTick = 0;
		while (active) {	
			// Play tick
			// The UI thread may swap in a shorter list at any time, so each pass keeps to one list
			// and to an index within it.
			int[] playList = soundPlayList;
			currentSound = currentSound % playList.length;

			if (!this.muted) {
				if(subDivision != 0)
					currentSound = (currentSound + 1) % playList.length;
				if (currentTick != 0) {
					audioGenerator.writeSound(byteTickArray[instrument][playList[currentSound]], soundLength);
				}
				else {
					audioGenerator.writeSound(silenceSoundArray, soundLength);
				}
				
			}
			if(subDivision == 0)
				currentSound = (currentSound + 1) % playList.length;
			// Subdivision clicks (code 3) do not advance the beat counter, which cycles
			// 1..metrumLength, for example 1,2,1,2 for a two-beat bar.
			if (playList[currentSound] != 3) {
				
				currentTick = (currentTick % metrumLength) + 1;
			}
			if (MetronomeActivity.GetInstance() != null) {
				MetronomeActivity.GetInstance().feedbackHandle.sendMessage(new Message());
			}

			// Wait for next tick
			audioGenerator.writeSound(silenceSoundArray, silenceLength);

			Log.d("silenceLength",""+60000f / tempo);

			// Update statistics
			if (currentSound == 0) {
				repeats++;
				
			}
		}

		if (MetronomeActivity.GetInstance() != null) {
			MetronomeActivity.GetInstance().feedbackHandle.sendMessage(new Message());
		}
		Log.d("","stopped");
		// The track is released on the playback thread once the loop exits.
		audioGenerator.destroyAudioTrack();
		}
		
	/**
	 * Integer division: 50 with no subdivision, 25 with one, 16 with two.
	 */
	public long getSoundLength() {
		return (50 / (TickManager.subDivision + 1));
	}
	

}
