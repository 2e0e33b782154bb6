/*
 * Holds one song's playback settings (tempo, metre, a per-beat bar pattern, subdivision and
 * volume) plus a position used when songs sit in an ordered list. The bar pattern moves to and
 * from a semicolon-separated string through GetBarString and SetBar(String). The metre's lower
 * value selects both the displayed denominator and the set of subdivision labels.
 */
package com.zenvaro.metronome.Model;

import com.zenvaro.metronome.MetronomeApplication;
import com.zenvaro.metronome.R;

@SuppressWarnings({"unused", "CanBeFinal","WeakerAccess"})
public class Song
{
	// Position in an ordered song list, which PlaylistSaveActivity keeps equal to the song's
	// index.
	private int order = 0;
	private long id;
	private String name;
	private int tempo;
	private int metrumUpper;
	private int metrumLower;
	private int[] bar;
	private int subdivision;
	private int volume;
	
	
	public int GetOrder()
	{
		return this.order;
	}
	
	public void SetOrder(int _order)
	{
		this.order = _order;
	}
	
	public long GetId()
	{
		return this.id;
	}
	public void SetId(long _id)
	{
		this.id = _id;
	}
	
	public String GetName()
	{
		return this.name;
	}
	public void SetName(String _name)
	{
		this.name = _name;
	}
	
	public int GetTempo()
	{
		return this.tempo;
	}
	public void SetTempo(int _tempo)
	{
		this.tempo = _tempo;
	}
	
	public int GetMetrumUpper()
	{
		return this.metrumUpper;
	}
	public void SetMetrumUpper(int _metrumUpper)
	{
		this.metrumUpper = _metrumUpper;
	}
	
	public int GetMetrumLower()
	{
		return this.metrumLower;
	}
	public void SetMetrumLower(int _metrumLower)
	{
		this.metrumLower = _metrumLower;
	}
	
	public String GetMetrumAsFraction()
	{
		// Maps the stored lower value inversely to a denominator, so 4 gives 16 and 64 gives 1:
		// upper 3 with lower 16 reads as 3/4, and any other value leaves the denominator empty.
		String denominator = "";
		switch(this.metrumLower)
		{
			case 4:
				denominator = "16";
				break;
			case 8:
				denominator = "8";
				break;
			case 16:
				denominator = "4";
				break;
			case 32:
				denominator = "2";
				break;
			case 64:
				denominator = "1";
				break;
		}
		return metrumUpper + "/" + denominator;
	}
	
	public int[] GetBar()
	{
		return this.bar;
	}
	
	public String GetBarString()
	{
		// Joins the entries with semicolons, none after the last, so {1,0,2} becomes 1;0;2, the
		// form SetBar(String) reads back.
		String res = "";
		for (int i = 0; i < bar.length; i++)
		{
			res = res + bar[i];
			if (i + 1 < bar.length)
			{
				res = res + ";";
			}
		}
		return res;
	}
	
	public void SetBar(int[] _bar)
	{
		this.bar = _bar;
	}
	
	public void SetBar(String _baseString)
	{
		// Each semicolon-separated part must parse as an integer, or Integer.parseInt throws
		// NumberFormatException.
		String[] parts = _baseString.split(";");
		this.bar = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			this.bar[i] = Integer.parseInt(parts[i]);
		}
	}
	
	public int GetSubdivision()
	{
		return this.subdivision;
	}
	
	public String GetSubdivisonText()
	{
		// The lower value picks the label set and subdivision indexes into it, so it must stay
		// below that set's length: 2 entries for 4, 4 for 8, 6 for 16, 32 and 64, and only entry 0
		// otherwise. For example, lower 8 with subdivision 2 gives subDiv_3_2.
		int[] texts = new int[] {R.string.subDivNone};
		switch(this.metrumLower)
		{
			case 4:
				texts  = new int[] {R.string.subDivNone, R.string.subDiv_4_1};
				break;
			case 8:
				texts  = new int[] {R.string.subDivNone, R.string.subDiv_3_1,R.string.subDiv_3_2,R.string.subDiv_3_3};
				break;
			case 16:
				texts  = new int[] {R.string.subDivNone, R.string.subDiv_2_1,R.string.subDiv_2_2,R.string.subDiv_2_3,R.string.subDiv_2_4,R.string.subDiv_2_5};
				break;
			case 32:
				texts  = new int[] {R.string.subDivNone, R.string.subDiv_1_1,R.string.subDiv_1_2,R.string.subDiv_1_3,R.string.subDiv_1_4,R.string.subDiv_1_5};
				break;
			case 64:
				texts  = new int[] {R.string.subDivNone, R.string.subDiv_0_1,R.string.subDiv_0_2,R.string.subDiv_0_3,R.string.subDiv_0_4,R.string.subDiv_0_5};
				break;
		}
		return MetronomeApplication.getAppContext().getText(texts[this.subdivision]).toString();
	}
	
	public void SetSubdivision(int _subdivision)
	{
		this.subdivision = _subdivision;
	}
	
	public int GetVolume()
	{
		return this.volume;
	}
	
	public void SetVolume(int _volume)
	{
		this.volume = _volume;
	}
	
}
