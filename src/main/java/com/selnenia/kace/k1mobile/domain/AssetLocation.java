/*
 * Location reference attached to an asset. fromJSON reads id, name and asset type id, and
 * locationID defaults to 0 when "location_id" is absent. clone and equals let Asset copy and
 * compare locations. equals looks at name, locationID and assetTypeID, so two locations with
 * different ids can still be equal.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class AssetLocation extends NamedEntity implements Serializable 
	{
	/**  Serial version UID **/
	private static final long serialVersionUID = 1L;

	public long locationID;
	public long assetTypeID;
	/**
	 * Starts at -1. fromJSON, clone and equals do not set or read it, so a clone always has -1.
	 */
	public long assetMappedID = -1L;
	
    @Override
    public Object clone() 
    	{
    	AssetLocation loc = new AssetLocation();
    	loc.id = this.id;
    	loc.name = this.name;
    	loc.locationID = this.locationID;
    	loc.assetTypeID = this.assetTypeID;
    	return loc;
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
		
		AssetLocation location = (AssetLocation)obj;

		if (!compare(this.name, location.name))
			{
			return false;
			}
		if (this.locationID != location.locationID)
			{
			return false;
			}
		if (this.assetTypeID != location.assetTypeID)
			{
			return false;
			}

		return true;
		}

	public static AssetLocation fromJSON(JSONObject object) throws Exception 
		{
		AssetLocation assetLoc = new AssetLocation();
		assetLoc.id = object.getLong("id");
		assetLoc.name = object.getString("name");
		assetLoc.assetTypeID = object.getLong("asset_type_id");
		assetLoc.locationID = object.optLong("location_id", 0L);
		return assetLoc;
		}
	}
