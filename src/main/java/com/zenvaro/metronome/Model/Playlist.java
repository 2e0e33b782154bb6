package com.zenvaro.metronome.Model;

import com.zenvaro.metronome.DataSource.SongDS;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist is only its id; its songs are read in play order when the id is set, while the
 * database is open.
 */
public class Playlist
{
	private long id;
	private List<Song> songsList = new ArrayList<Song>();
	
	public long GetId()
	{
		return this.id;
	}
	
	public void SetId(long _id)
	{
		this.id = _id;
		this.songsList = SongDS.getByPlaylist(id);
	}
	
	public List<Song> GetSongsList()
	{
		return this.songsList;
	}
	
	@Override
	public String toString()
	{
		return "" + this.id;
	}
}
