/*
 * Links one song to one playlist at a position in play order. Setting either id also looks up and
 * stores the matching Song or Playlist through its data source, so each id and its object stay in
 * step, and toString yields just the play order.
 */
package com.zenvaro.metronome.Model;

import com.zenvaro.metronome.DataSource.PlaylistDS;
import com.zenvaro.metronome.DataSource.SongDS;

@SuppressWarnings({"unused", "CanBeFinal", "WeakerAccess"})
public class PlaylistSong
{
	private long idSong;
	private Song song;
	private long idPlaylist;
	private Playlist playlist;
	private long playOrder;
	
	public long GetIdSong()
	{
		return this.idSong;
	}
	
	public Song GetSong()
	{
		return this.song;
	}
	
	public void SetIdSong(long _id)
	{
		this.idSong = _id;
		this.song = SongDS.getById(idSong);
	}
	
	public long GetIdPlaylist()
	{
		return this.idPlaylist;
	}
	
	public void SetIdPlaylist(long _id)
	{
		this.idPlaylist = _id;
		this.playlist = PlaylistDS.getById(idPlaylist);
	}
	
	public long GetPlayOrder()
	{
		return this.playOrder;
	}
	
	public void SetPlayOrder(long _order)
	{
		this.playOrder = _order;
	}
	
	@Override
	public String toString()
	{
		return "" + this.playOrder;
	}
}
