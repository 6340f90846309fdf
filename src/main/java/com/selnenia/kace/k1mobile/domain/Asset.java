/*
 * Holds one asset for viewing, editing and saving. fromJSON builds it from a server object, using
 * an AssetTypeCollection to attach the type and to turn matching keys into properties, while
 * fromLegacyJSON reads only a few upper-case header fields. Properties are held twice, as an
 * ordered list and as a map by column name, and every method here that fills them keeps both in
 * step. clone gives an editable copy, equals tells whether an edit changed anything, and toJSON
 * writes back only the properties that are savable and fit the current subtype.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Asset extends NamedEntity implements Serializable 
	{
	/**  Serial version UID **/
	private static final long serialVersionUID = 1L;
	
    public AssetType assetType = null;
    public String assetSubtype = "";
    public AssetMachine assetMachine = null;
    public AssetLocation assetLocation = null;
    
    public Long assetTypeID = 0L;
    public Long assetClassID = 0L;
    public Long ownerID = 0L;
    /**
     * Raw JSON text of the "Software" object. AssetProperty.getDisplayValue reads "display_name"
     * from it for software properties.
     */
    public String softwareJSON = null;
    
    public String ownerName = null;
    public String assetTypeName = null;
    public Long mappedID = null;
    public String modifiedDate = null;
    public String createdDate = null;
    
    public ArrayList<BarcodeScan> barcodes = new ArrayList<BarcodeScan>();
    /**
     * Barcodes that updateBarcode displaced. They are kept so the replaced scans can be handled
     * separately from the current list.
     */
    public ArrayList<BarcodeScan> barcodesForDeletion = new ArrayList<BarcodeScan>();
    public ArrayList<AssetProperty> properties = new ArrayList<AssetProperty>();
    /**
     * Same AssetProperty objects as in properties, keyed by columnName. Any code that adds a
     * property must add it to both collections.
     */
    public HashMap<String, AssetProperty> propertiesByColumnName = new HashMap<String, AssetProperty>();
    public ArrayList<AssetSummary> relatedAssets = new ArrayList<AssetSummary>();
    public String archiveStatus = "";
    /**
     * Filled from "archivedetails". clone, equals and toJSON do not use it.
     */
    public AssetMachine archivedDevice = null;
    
    /**
     * Replaces the first barcode whose name matches (null names match each other) and moves the
     * old one to barcodesForDeletion. If none matches, it appends. Example: barcodes [old
     * "serial"] plus new "serial" gives barcodes [new] and barcodesForDeletion [old].
     */
    public void updateBarcode (BarcodeScan barcode)
		{
    	boolean added = false;
    	for (int b = 0; b < barcodes.size(); b++)
    		{
    		if (compare(barcodes.get(b).name, barcode.name))
    			{
    			barcodesForDeletion.add(barcodes.get(b));
    			barcodes.set(b, barcode);
    			added = true;
    			break;
    			}
    		}
    	
    	if (!added)
    		{
    		barcodes.add(barcode);
    		}
		}
    
    /**
     * Machine, location and each property are cloned. The barcode, deletion and related-asset
     * lists are new lists holding the same element objects. archivedDevice is left null in the
     * copy.
     */
    @Override
    public Object clone()
    	{
    	Asset a = new Asset();
    	a.name = name;
    	
    	if (assetMachine != null)
    		{
    		a.assetMachine = (AssetMachine)assetMachine.clone();
    		}
    	else
    		{
    		a.assetMachine = null;
    		}
    	
    	if (assetLocation != null)
    		{
    		a.assetLocation = (AssetLocation)assetLocation.clone();
    		}
    	else
    		{
    		a.assetLocation = null;
    		}
    	
    	a.assetType = assetType;
    	a.assetSubtype = assetSubtype;
    	a.id = id;
    	a.assetTypeID = assetTypeID;
    	a.assetClassID = assetClassID;
    	a.ownerID = ownerID;
    	a.ownerName = ownerName;
    	a.assetTypeName = assetTypeName;
    	a.mappedID = mappedID;
    	a.modifiedDate = modifiedDate;
    	a.createdDate = createdDate;
    	a.softwareJSON = softwareJSON;
    	a.archiveStatus  = archiveStatus;
    	
    	for (int p = 0; p < properties.size(); p++)
    		{
    		// The cloned property goes into both the list and the map, so a lookup by column name
    		// finds the copy's property and not the original's.
    		AssetProperty property = (AssetProperty)properties.get(p).clone();
    		a.properties.add(property);
    		a.propertiesByColumnName.put(property.columnName, property);
    		}
    	
    	for (int b = 0; b < barcodes.size(); b++)
    		{
    		a.barcodes.add(barcodes.get(b));
    		}
    	
    	for (int b = 0; b < barcodesForDeletion.size(); b++)
    		{
    		a.barcodesForDeletion.add(barcodesForDeletion.get(b));
    		}
    	
    	for (int r = 0; r < relatedAssets.size(); r++)
    		{
    		a.relatedAssets.add(relatedAssets.get(r));
    		}
    	
    	return a;
    	}
        
    /**
     * assetType must be set, because its name is read. The owner, class and type ids are sent as
     * strings, while mapped_id keeps its numeric value. asset_type_id is included only when
     * includeAssetType is true.
     */
    public JSONObject toJSON (boolean includeAssetType) throws Exception
    	{
    	JSONObject object = new JSONObject();
    	object.put("owner_id", ownerID.toString());
    	object.put("mapped_id", mappedID);
    	object.put("asset_class_id", assetClassID.toString());
    	if (includeAssetType)
        	{
        	object.put("asset_type_id", assetTypeID.toString());
        	}
    	object.put("asset_type_name", assetType.name);
    	if (assetSubtype == null)
    		{
    		object.put("asset_subtype_name", "");
    		}
    	else
    		{
    		object.put("asset_subtype_name", this.assetSubtype);
    		}
    	
    	for (int p = 0; p < properties.size(); p++)
    		{
    		if (properties.get(p).shouldSave())
    			{
    			// A property is written only when shouldSave allows it and its forSubtype is null,
    			// empty or equal to this asset's subtype. Example: with subtype "Laptop", a
    			// property for "Desktop" is skipped.
    			if (properties.get(p).typeProperty.forSubtype == null
    					|| properties.get(p).typeProperty.forSubtype.equals("")
    					|| properties.get(p).typeProperty.forSubtype.equals(this.assetSubtype))
    				{
    				properties.get(p).putJSONValue(object);
    				}
    			}
    		}
    	
    	// location_id is written only for a location whose id is not -1.
    	if (assetLocation != null && assetLocation.id != -1L)
    		{
    		object.put("location_id", assetLocation.id);
    		}
    	
    	return object;
    	}
    
    /**
     * Null-safe string equality in which two nulls count as equal.
     */
    public static boolean compare(String a, String b)
		{
		return a == null ? b == null : a.equals(b);
		}
    
    /**
     * Compares content, not identity. Ids, dates, barcodesForDeletion and the archive fields play
     * no part. Size checks run before the element loops, so the indexed loops below stay in range.
     */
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
		
		Asset asset = (Asset)obj;
		if (!this.assetTypeID.equals(asset.assetTypeID))
			{
			return false;
			}
		if (!compare(this.name, asset.name))
			{
			return false;
			}
		if (!compare(this.ownerName, asset.ownerName))
			{
			return false;
			}
		if (!compare(this.assetSubtype, asset.assetSubtype))
			{
			return false;
			}
		if (this.properties.size() != asset.properties.size())
			{
			return false;
			}
		if (this.barcodes.size() != asset.barcodes.size())
			{
			return false;
			}
		if (this.relatedAssets.size() != asset.relatedAssets.size())
			{
			return false;
			}
		if (this.assetMachine == null && asset.assetMachine != null)
			{
			return false;
			}
		if (this.assetMachine != null && asset.assetMachine == null)
			{
			return false;
			}
		if (this.assetMachine != null && !this.assetMachine.equals(asset.assetMachine))
			{
			return false;
			}
		if (this.assetLocation == null && asset.assetLocation != null)
			{
			return false;
			}
		if (this.assetLocation != null && asset.assetLocation == null)
			{
			return false;
			}
		if (this.assetLocation != null && !this.assetLocation.equals(asset.assetLocation))
			{
			return false;
			}
		if (!compare(this.softwareJSON, asset.softwareJSON))
			{
			return false;
			}
		
		// Properties are compared by position, by name and value only. The same properties in a
		// different order make the assets unequal.
		for (int p = 0; p < this.properties.size(); p++)
			{
			if (!compare(this.properties.get(p).name, asset.properties.get(p).name))
				{
				return false;
				}
			if (!compare(this.properties.get(p).value, asset.properties.get(p).value))
				{
				return false;
				}
			}
		
		for (int b = 0; b < this.barcodes.size(); b++)
			{
			if (!(this.barcodes.get(b).equals(asset.barcodes.get(b))))
				{
				return false;
				}
			}
		
		for (int r = 0; r < this.relatedAssets.size(); r++)
			{
			if (!(this.relatedAssets.get(r).equals(asset.relatedAssets.get(r))))
				{
				return false;
				}
			}
		
		return true;
		}
    
    /**
     * Replaces all properties with one per type property, in the type's order. Each gets the
     * type's default value, or "" when the default is null or empty.
     */
    public void loadDefaultProperties (AssetType assetType)
    	{
    	this.properties.clear();
    	this.propertiesByColumnName.clear();
    	for (int p = 0; p < assetType.Properties.size(); p++)
    		{
			AssetProperty property = new AssetProperty();
			property.typeProperty = assetType.Properties.get(p);
    		property.columnName = assetType.Properties.get(p).columnName;
    		
    		if (property.typeProperty.defaultValue != null && !property.typeProperty.defaultValue.isEmpty())
    			{
    			property.value = property.typeProperty.defaultValue;
    			}
    		else
    			{
    			property.value = "";
    			}
    		
    		this.properties.add(property);
    		this.propertiesByColumnName.put(property.columnName, property);
    		}
    	}
    
    /**
     * id, owner_id, asset_type_id, asset_class_id, mapped_id, modified and created are read with
     * getLong or getString, so a missing key throws and no asset is returned.
     */
    public static Asset fromJSON(JSONObject assetObject, AssetTypeCollection assetTypeCollection) throws Exception
        {
        Asset asset = new Asset();

        // load properties
        asset.id = assetObject.getLong("id");
        asset.ownerID = assetObject.getLong("owner_id");
        if (assetObject.has(("owner"))) {
        	JSONObject ownerObj = assetObject.getJSONObject("owner");
        	asset.ownerName = ownerObj.getString("user_name");
        }
        else {
        	// Without an owner object the name is a placeholder. Example: owner_id 42 gives "{user
        	// id 42}".
        	asset.ownerName = "{user id " + Long.toString(asset.ownerID) + "}";
        }
        
        asset.assetTypeID = assetObject.getLong("asset_type_id");
        asset.assetTypeName = assetTypeCollection == null ? null : assetTypeCollection.resolveAssetTypeName(asset.assetTypeID);
        asset.assetClassID = assetObject.getLong("asset_class_id");
        if (assetObject.has("asset_subtype_name"))
        	{
	        asset.assetSubtype = assetObject.getString("asset_subtype_name");
        	}
        else
        	{
        	asset.assetSubtype = "";
        	}
        asset.mappedID = assetObject.getLong("mapped_id");
        asset.modifiedDate = DateUtilities.getDeviceFormattedDate(assetObject.getString("modified"), true);
        asset.createdDate = DateUtilities.getDeviceFormattedDate(assetObject.getString("created"), true);
        
        if (assetObject.has("Software"))
        	{
        	asset.softwareJSON = assetObject.getJSONObject("Software").toString();
        	}
        
        if (assetObject.has("Machine"))
        	{
        	asset.assetMachine = AssetMachine.fromJSON((JSONObject)assetObject.getJSONObject("Machine"));
        	}
 
        if (assetObject.has("location"))
        	{
        	asset.assetLocation = AssetLocation.fromJSON((JSONObject)assetObject.getJSONObject("location"));        	
        	}
        
        if (assetObject.has("archivedetails"))
        	{
        	asset.archivedDevice = AssetMachine.fromJSON((JSONObject)assetObject.getJSONObject("archivedetails"));        	
        	}
                
    	// With no collection, only scalar fields and the optional software, machine and location
    	// values are loaded. The type, properties and related assets stay empty.
    	if (assetTypeCollection != null)
    		{
    	
    		// load type from the type collection
    		asset.assetType = assetTypeCollection.assetTypesById.get(asset.assetTypeID);
    		// Each top-level key that is a column of the type becomes a property. Their order
    		// follows the JSONObject's key iteration, not the type's property order.
    		for (Iterator<String> it = assetObject.keys(); it.hasNext();) 
    			{
    		    String key = it.next();
    		    if (asset.assetType.PropertiesByColumnName.containsKey(key))
    		    	{
    		    	AssetProperty property = new AssetProperty();
    	    		property.typeProperty = asset.assetType.PropertiesByColumnName.get(key);
    	    		property.columnName = key;
		    	    property.value = assetObject.getString(key);
		    	    // The "name" column also supplies the asset's own name.
		    	    if (key.equals("name"))
		    	    	{
		    	    	asset.name = property.value;
		    	    	}
    	    		asset.properties.add(property);
    	    		asset.propertiesByColumnName.put(property.columnName, property);
    		    	}
    		    }
    		
    		// related assets
    		if (assetObject.has("Associations"))
    			{
            	JSONArray simpleAssetArray = assetObject.getJSONArray("Associations");
            	for (int a = 0; a < simpleAssetArray.length(); a++)
    				{
    				// Each association is converted with the same type collection.
    				asset.relatedAssets.add(JSONConverter.jsonToDomain((JSONObject)simpleAssetArray.get(a), assetTypeCollection));
    				}
    			}
    		
    		}
    	
    	// Empty when the object has no "archive" key.
    	asset.archiveStatus = assetObject.optString("archive", "");
        return asset;
        }

	/**
	 * Reads upper-case keys and sets only the id, name, type id and name, and the dates. The
	 * owner, type object and properties are not loaded.
	 */
	public static Asset fromLegacyJSON(JSONObject item) throws Exception
		{
		Asset asset = new Asset();
        asset.id = item.getLong("ID");
        asset.name = item.getString("NAME");
        asset.assetTypeID = item.getLong("ASSET_TYPE_ID");
        asset.assetTypeName = item.getString("ASSET_TYPE_NAME");
        asset.modifiedDate = DateUtilities.getDeviceFormattedDate(item.getString("MODIFIED"), true);
        asset.createdDate = DateUtilities.getDeviceFormattedDate(item.getString("CREATED"), true);

        return asset;
		}
	
	public static String permissionId() {
		return "assets";
	}
	}
