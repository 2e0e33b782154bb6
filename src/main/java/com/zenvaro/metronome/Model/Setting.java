/*
 * Plain holder for one row: each setter stores its argument as given, with no check for null or
 * empty, and each getter returns it unchanged.
 */
package com.zenvaro.metronome.Model;

/**
 * One key/value row of the settings table.
 */
public class Setting
{
	private String key;
	private String value;
	
	public String GetKey()
	{
		return this.key;
	}
	
	public void SetKey(String _key)
	{
		this.key = _key;
	}
	
	public String GetValue()
	{
		return this.value;
	}
	
	public void SetValue(String _value)
	{
		this.value = _value;
	}
}
