package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class encapsulates all of the currently loaded asset types for an organization.
 */
public class AssetTypeCollection extends NamedEntity implements Serializable{

	/**
	 * Starts with a count of zero and empty containers, so an unfilled collection can be searched
	 * and iterated without null checks.
	 */
	public AssetTypeCollection(){
		super();
		count = new Long(0);
		assetTypes = new ArrayList<AssetType>();
		assetTypesById = new HashMap<Long, AssetType>();

	}

	/**
	 * Returns an asset type collection that only contains asset types that support barcodes.
	 */
	public AssetTypeCollection withBarcodeSupport(){
		// The result shares the same AssetType objects as this collection; it does not copy them.
		AssetTypeCollection barcodeTypes = new AssetTypeCollection();
		for(int i = 0; i < this.assetTypes.size(); i++ ){
			if(this.assetTypes.get(i).supportsBarcodes()){
				// count is kept equal to the number of entries added to the new list.
				barcodeTypes.count++;
				barcodeTypes.assetTypes.add(this.assetTypes.get(i));
				barcodeTypes.assetTypesById.put(this.assetTypes.get(i).id,this.assetTypes.get(i));
			}
		}
		return barcodeTypes;
	}

	/**
	 * Converts this asset type collection to a paginated result.
	 */
	public AssetType_Paged toPaginatedResult(){
		AssetType_Paged assetTypes = new AssetType_Paged();
		// The whole list is returned as one page starting at zero, so totalCount equals the list
		// size.
		assetTypes.start = 0;
		assetTypes.totalCount = this.assetTypes.size();
		// The page holds this same list, so changes to it show up in both.
		assetTypes.result = this.assetTypes;
		return assetTypes;
	}

	/**
	 * Resolves the given asset type id to a name. If the asset type id cannot be resolved
	 * then this function returns the string:
	 *  {unknown asset type: <id>}
	 * @param assetTypeId The id of the asset type to look up.
	 * @return The asset type name.
	 */
	public String resolveAssetTypeName(Long assetTypeId){
		// A null or unmatched id gives the placeholder text rather than null, so callers can
		// always display the result.
		if(assetTypesById.containsKey(assetTypeId)){
			return assetTypesById.get(assetTypeId).name;
		} else{
			return "{unknown asset type: "+assetTypeId+"}";
		}
	}

	/**
	 * Creates an asset type collection from JSON.
	 * @param assetTypeEnvelope The JSON envelope that looks like this:
	 *   {"count":N,"AssetTypes":[...]}
	 * @return Asset type collection described by the JSON.
	 * @throws Exception Thrown when problems occur parsing the JSON.
	 */
	public static AssetTypeCollection fromJSON(JSONObject assetTypeEnvelope) throws Exception {
		AssetTypeCollection assetTypes = new AssetTypeCollection();
		// The loop runs on "count", not on the array length; if count exceeds the array size,
		// getJSONObject throws.
		assetTypes.count = assetTypeEnvelope.getLong("count");
		for(int i = 0; i < assetTypes.count; i++){
			JSONArray assetTypesJson = assetTypeEnvelope.getJSONArray("AssetTypes");
			AssetType assetType = AssetType.fromJSON(assetTypesJson.getJSONObject(i));
			assetTypes.assetTypes.add(assetType);
			// A later entry with the same id replaces the earlier one in the map, but both stay in
			// the list.
			assetTypes.assetTypesById.put(assetType.id, assetType);
		}
		return assetTypes;
	}

	public Long count;
	public ArrayList<AssetType> assetTypes;
	public HashMap<Long, AssetType> assetTypesById;
}
