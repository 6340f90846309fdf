package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A short form of an asset, as shown in asset lists and attached to tickets.
 */
public class AssetSummary extends NamedEntity implements Serializable
{
    /**  Serial version UID **/
    private static final long serialVersionUID = 1L;

    /**
     * optLong gives 0 for a missing key, so an asset without a type reads as type 0.
     */
    public Long asset_type_id = 0L;
    public String asset_type_name;
    public AssetType asset_type;
    public String asset_class_id;
    public String owner_id = "";
    public String owner_name;
    public long mapped_id;
    public String modified;
    public String created;
    public String locationName;
    /** "COMPLETED", "PENDING" or "" when the asset is not archived. */
    public String archiveStatus = "";
    public ArrayList<BarcodeScan> barcodes;

    public static String permissionId()
    {
        return Asset.permissionId();
    }

    /**
     * Reads the asset object embedded in a ticket, e.g. {"id":3,"name":"Laptop 7","asset_type_id":5}.
     * A null object gives null.
     */
    public static AssetSummary FromJSON(JSONObject json)
    {
        if (json == null) {
            return null;
        }
        AssetSummary asset = new AssetSummary();
        asset.id = json.optLong("id");
        // A missing name or owner becomes "", while a missing class, modified or created date
        // stays null.
        asset.name = json.optString("name", "");
        asset.asset_type_id = json.optLong("asset_type_id");
        asset.asset_class_id = json.optString("asset_class_id", null);
        asset.owner_id = json.optString("owner_id", "");
        asset.mapped_id = json.optLong("mapped_id");
        asset.modified = json.optString("modified", null);
        asset.created = json.optString("created", null);
        // The server's "archive" key is stored as archiveStatus; a missing key gives "".
        asset.archiveStatus = json.optString("archive", "");
        // The type name, owner name, location and barcodes are not in this object and stay unset.
        return asset;
    }
}
