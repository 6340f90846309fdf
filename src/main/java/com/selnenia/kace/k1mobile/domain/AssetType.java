/*
 * Describes an asset type: its properties, barcode tags and subtypes. fromJSON reads
 * "AssetTypeID", "AssetTypeName" and "properties", and adds "BarcodeTags" and "Subtypes" when
 * present. Properties are stored as a list and as a map by column name. Asset uses the map to
 * decide which keys of an asset object become properties.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetType extends NamedEntity implements Serializable 
	{
    public ArrayList<AssetTypeProperty> Properties = new ArrayList<AssetTypeProperty>();
    public HashMap<String, AssetTypeProperty> PropertiesByColumnName = new HashMap<String, AssetTypeProperty>();
    public ArrayList<String> BarcodeTags = new ArrayList<String>();
    public ArrayList<String> Subtypes = new ArrayList<String>();
    

    /**
     * True when at least one barcode tag was loaded.
     */
    public boolean supportsBarcodes()
    	{
    	if (BarcodeTags.size() > 0)
    		{
    		return true;
    		}
    	
    	return false;
    	}
    
	public static AssetType fromJSON(JSONObject object) throws Exception 
		{
		AssetType assetType = new AssetType();
		assetType.id = object.getLong("AssetTypeID");
		assetType.name = object.getString("AssetTypeName");
		if (object.has("BarcodeTags"))
			{
			String barcodeTagList = object.getString("BarcodeTags");
			// The tag list is split on commas with no trimming. Example: "a,b" gives ["a", "b"].
			String[] barcodeTags = barcodeTagList.split(",");
			assetType.BarcodeTags.addAll(Arrays.asList(barcodeTags));
			}
		
		if (object.has("Subtypes"))
			{
			for (int s = 0; s < object.getJSONArray("Subtypes").length(); s++)
				{
				assetType.Subtypes.add(object.getJSONArray("Subtypes").get(s).toString());
				}
			}
		// getJSONArray throws when "properties" is missing, so that key is required.
		JSONArray propertyArray = object.getJSONArray("properties");
		if (propertyArray != null)
			{
			for (int p = 0; p < propertyArray.length(); p++)
				{
				AssetTypeProperty property = AssetTypeProperty.fromJSON(propertyArray.getJSONObject(p));
				assetType.Properties.add(property);
				// With duplicate column names the list keeps both entries, but the map keeps only
				// the later one.
				assetType.PropertiesByColumnName.put(property.columnName, property);
				}
			}
		
		return assetType;
		}
	
	/**
     * Returns the permission Id for using Asset.
     * @return String	permission id to view Asset.
     */	
	public static String permissionId() {
		return "asset";
	}
	}
