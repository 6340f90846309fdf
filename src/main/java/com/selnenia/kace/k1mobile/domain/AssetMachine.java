/*
 * Machine reference linked to an asset, built by fromJSON from "id" and "name". clone copies both
 * fields, but equals compares the name alone, so machines with different ids but one name are
 * equal.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class AssetMachine extends NamedEntity implements Serializable 
	{
	/**  Serial version UID **/
	private static final long serialVersionUID = 1L;

    @Override
    public Object clone() 
    	{
    	AssetMachine machine = new AssetMachine();
    	machine.id = this.id;
    	machine.name = this.name;
    	return machine;
    	}

    public static boolean compare(String a, String b)
		{
		return a == null ? b == null : a.equals(b);
		}
    
    @Override
	public boolean equals(Object obj) 
		{
		if (this == obj) 
			{
			return true;
			}
		if ((obj == null) || (obj.getClass() != this.getClass())) 
			{
			return false;
			}
		
		AssetMachine machine = (AssetMachine)obj;

		if (!compare(this.name, machine.name))
			{
			return false;
			}

		return true;
		}
	
	public static AssetMachine fromJSON(JSONObject object) throws Exception 
		{
		AssetMachine assetMachine = new AssetMachine();
		assetMachine.id = object.getLong("id");
		assetMachine.name = object.getString("name");
		return assetMachine;
		}
	}
