/*
 * Parses one asset type property from server JSON into its name, type, owning asset type id,
 * subtype, flags, column name and default value. When a FieldValues list is present, it also
 * builds three matching lookups of the listed choices, keyed by their position in the list.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Represents an asset type property.
 */
public class AssetTypeProperty extends NamedEntity implements Serializable {

	public String name = null;
	public String type = null;
	public String assetTypeId = null;
	public String forSubtype = null;
	/**
	 * Integer flags read from JSON; multiple stays 0 when the Multiple key is absent, but Required
	 * must always be present.
	 */
	public Integer required = 0;
	public Integer multiple = 0;
	public String columnName = null;
	public String defaultValue = "";

	/**
	 * These three stay null unless the JSON has FieldValues; fieldValuesMap maps index to value
	 * and fieldKeys maps value back to index.
	 */
	public LinkedHashMap<Long, String> fieldValuesMap = null;
	public ArrayList<String> fieldValues = null;
	public LinkedHashMap<String, Long> fieldKeys = null;

	/**
	 * Creates an AssetTypeProperty object from an asset type property JSON object.
	 * FieldValues, when present, is a ", " separated list of values.
	 */
	public static AssetTypeProperty fromJSON(JSONObject assetTypeProperty) throws Exception{
		AssetTypeProperty property = new AssetTypeProperty();
		property.name=assetTypeProperty.getString("Name");
		property.type=assetTypeProperty.getString("Type");
		property.assetTypeId=assetTypeProperty.getString("AssetTypeID");
		if(assetTypeProperty.has("DefaultValue")){
			property.defaultValue = assetTypeProperty.getString("DefaultValue");
		}
		if(assetTypeProperty.has("ForSubtype")){
			property.forSubtype = assetTypeProperty.getString("ForSubtype");
		} else{
			// ForSubtype becomes "" rather than null, so forSubtype is never null after parsing.
			property.forSubtype = "";
		}

		if(assetTypeProperty.has("Multiple")){
			property.multiple = assetTypeProperty.getInt("Multiple");
		}
		// getInt and getString throw when the key is missing, so a JSON object without Required or
		// ColumnName fails the whole parse.
		property.required=assetTypeProperty.getInt("Required");
		property.columnName=assetTypeProperty.getString("ColumnName");
		if(assetTypeProperty.has("FieldValues")){

			// The split needs ", " exactly, so "A, B, C" gives [A, B, C] with indexes 0, 1, 2.
			// "A,B" stays one value. With a repeated value, fieldKeys keeps its last index, while
			// the map and list keep both entries.
			ArrayList<String> values = new ArrayList(Arrays.asList(assetTypeProperty.getString("FieldValues").split(", ")));
			property.fieldValuesMap = new LinkedHashMap<Long, String>();
			property.fieldKeys = new LinkedHashMap<String, Long>();
			property.fieldValues = new ArrayList<String>();
			for(int i = 0; i<values.size(); i++){
				property.fieldValuesMap.put((long)i, values.get(i));
				property.fieldKeys.put(values.get(i), (long)i);
				property.fieldValues.add(values.get(i));
			}
		}
		return property;
	}
}
