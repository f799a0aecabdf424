/*
 * Holds the nick, head and sex strings read from JSON; a null nick means empty, which is the state
 * after construction or doEmpty.
 */
package com.belroria.navigation.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUser
{
	public InfoUser()
	{
		this.doEmpty();
	}
	public void parseJson(JSONObject json)
	{
        // Keys are read in order, so a missing "head" leaves the new nick set but keeps head and
        // sex unchanged.
        try
        {
        	this.strNick = json.getString("nick");
        	this.strHead = json.getString("head");
        	this.strSex = json.getString("sex");
        } 
        catch (JSONException e) 
        {
			e.printStackTrace();
		}
	}
	public void doEmpty()
	{
		this.strNick = null;
		this.strHead = null;
		this.strSex = null;
	}
	
	public boolean isEmpty()
	{
		return (this.strNick == null);
	}

    public String strNick;
    public String strHead;
    public String strSex;
}
