/*
 * One value of an asset, tied to its AssetTypeProperty, whose type string decides every behavior
 * here. shouldSave and putJSONValue decide whether and how Asset.toJSON writes the value.
 * getDisplayValue turns the stored text, often JSON, into a readable string. Several methods read
 * typeProperty.type without a null check, so those need typeProperty set.
 */
package com.selnenia.kace.k1mobile.domain;

import android.app.Activity;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.k1mobile.R;

import java.io.Serializable;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AssetProperty extends NamedEntity implements Serializable 
	{
	/**  Serial version UID **/
	private static final long serialVersionUID = 1L;
	
    public AssetTypeProperty typeProperty = null;
    public String columnName;
    public String value;
    
    /**
     * Catalog, file, label and parent types are never saved. ASSET_ types are saved only when
     * multiple is not above 0. Example: an ASSET_ type with multiple 1 returns false. All other
     * types are saved.
     */
    public boolean shouldSave()
    	{
    	// exclusion list
    	if (typeProperty.type.equals("catalog")
    			|| typeProperty.type.equals("file")
    			|| typeProperty.type.equals("label")
    			|| typeProperty.type.equals("parent"))
    		{
    		return false;
    		}
    	
    	// included list
    	if (typeProperty.type.startsWith("ASSET_"))
    		{
    		return !(typeProperty.multiple > 0);
    		}
    	
    	// Assume everything else is OK
    	return true;
    	}

    /**
     * For ASSET_ types the value is parsed as JSON and only its id is written, as {"id": "<id>"}.
     * A parse failure there is caught by the outer handler, logged, and nothing is written. For
     * user and the other listed types the id is written as a string, falling back to the raw
     * value. Example: {"id":7} gives "7".
     */
    public void putJSONValue(JSONObject object)
    	{
    	try
			{
    		if (typeProperty.type.startsWith("ASSET_"))
        		{
        		JSONTokener tokener = new JSONTokener(value);
        		object.put(columnName, new JSONObject().put("id", new JSONObject(tokener).get("id").toString()));
				}
    		else if (typeProperty.type.equals("user")
    				|| typeProperty.type.startsWith("ASSET_")
    				|| typeProperty.type.equals("label")
    				|| typeProperty.type.equals("catalog")
    				|| typeProperty.type.equals("parent"))
				{
				JSONTokener tokener = new JSONTokener(value);
				try
					{
					object.put(columnName, new JSONObject(tokener).get("id").toString());
					}
				catch (Exception ex)
					{
					object.put(columnName, value);	
					}
				}
    		else
        		{
        		object.put(columnName, value);
        		}
			}
    	catch (Exception e)
			{
    		DebugLog.e("Exception serializing object: " + e.toString());
			}
    	}

	/**
	 * Machine and software types read from the asset instead of value. User, locale and reference
	 * types parse value as JSON and return value unchanged if parsing fails. An empty locale or
	 * reference value shows the unassigned string.
	 */
	public String getDisplayValue(Asset asset, Activity activity)
    	{
    	if (typeProperty != null)
    		{
    		if (typeProperty.type.equals("machine"))
    			{
    			if (asset.assetMachine != null)
    				{
    				return asset.assetMachine.name;
    				}
    			else
    				{
    				return activity.getString(R.string.unassigned);
    				}
    			}
    		else if (typeProperty.type.equals("software"))
    			{
    			try 
    				{
    				if (asset.softwareJSON != null)
    					{
    					JSONTokener tokener = new JSONTokener(asset.softwareJSON);
    					return new JSONObject(tokener).get("display_name").toString();
    					}
    				else
    					{
    					return value;
    					}
    				} 
    			catch (Exception ex) 
    				{
    				return value;
    				}
    			}
    		else if (typeProperty.type.equals("user"))
    			{
    			JSONTokener tokener = new JSONTokener(value);
    			try 
    				{
    				JSONObject object = new JSONObject(tokener);
    				// A user id of 0 returns the literal "unassigned" rather than the localized
    				// string used by the other branches.
    				if (object.has("id") && object.getLong("id") == 0)
    					{
    					return "unassigned";
    					}
    				
    				return object.get("full_name").toString();
    				} 
    			catch (Exception ex) 
    				{
    				return value;
    				}
    			}
    		else if (typeProperty.type.equals("locale"))
	    		{
				if (value != null && !value.isEmpty())
					{
					JSONTokener tokener = new JSONTokener(value);
	    			try 
	    				{
	    				JSONObject object = new JSONObject(tokener);
	    				return object.getString("description") + " ("
	    						+ object.getString("country") + ")";
	    				} 
	    			catch (Exception ex) 
	    				{
	    				return value;
	    				}
					}
				else
					{
    				return activity.getString(R.string.unassigned);
					}
	    		}
    		else if (typeProperty.type.startsWith("ASSET_")
    				|| typeProperty.type.equals("label")
    				|| typeProperty.type.equals("catalog")
    				|| typeProperty.type.equals("parent"))
	    		{
				if (value != null && !value.isEmpty())
					{
					JSONTokener tokener = new JSONTokener(value);
	    			try 
	    				{
	    				JSONObject object = new JSONObject(tokener);
	    				if (object.has("name"))
	    					{
	    					return object.get("name").toString();
	    					}
	    				else
	    					{
	    					return activity.getString(R.string.unassigned);
	    					}
	    				} 
	    			catch (Exception ex) 
	    				{
	    				return value;
	    				}
					}
				else
					{
    				return activity.getString(R.string.unassigned);
					}	    		
	    		}
    		}
    	
    	return value;
    	}
    
    /**
     * The copy's name comes from typeProperty.name, not from this property's name, so typeProperty
     * must be non-null.
     */
    @Override
    public Object clone() 
		{
		AssetProperty prop = new AssetProperty();
		prop.name = typeProperty.name;
		prop.id = this.id;
		prop.columnName = this.columnName;
		prop.value = this.value;
		prop.typeProperty = this.typeProperty;
		return prop;
		}
	}
