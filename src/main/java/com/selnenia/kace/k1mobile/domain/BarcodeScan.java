/*
 * Holds one barcode scan: its decoded data, format, name, and first and last scan details. A scan
 * is built from a ZXing scanner result, from a single server JSON object or from a JSON array of
 * them. It is sent back as a JSON object tied to an asset id. Equality compares fields with a
 * null-safe string test, and clone copies the same fields onto the base class copy.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;
import com.google.zxing.integration.android.IntentResult;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class encapsulates data for a single barcode scan.
 *
 */
public class BarcodeScan extends NamedEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Null-safe string equality: two nulls match, null against a non-null never matches, and
     * otherwise String.equals decides, so compare(null, "x") is false.
     */
    public static boolean compare(String s1, String s2) {
        if (s1 == null) {
            return (s2 == null);
        }

        return s1.equals(s2);
    }

    @Override
    public boolean equals(Object compObj){
        if (this == compObj) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a plain BarcodeScan.
        if (compObj == null || compObj.getClass() != this.getClass()) {
            return false;
        }
        // object must be this type cast at this point
        BarcodeScan barcode = (BarcodeScan) compObj;
        // The id, created, modified and orientation fields take no part in equality. A scan with
        // id -1 can therefore equal one read from the server with the same content.
        boolean isEqual =
            compare(this.data, barcode.data) &&
            compare(this.name, barcode.name) &&
            compare(this.format, barcode.format) &&
            compare(this.firstScannedDate, barcode.firstScannedDate) &&
            compare(this.firstScannedMethod, barcode.firstScannedMethod) &&
            compare(this.firstScannedUser, barcode.firstScannedUser) &&
            compare(this.firstScannedGeolocation, barcode.firstScannedGeolocation) &&
            compare(this.lastScannedDate, barcode.lastScannedDate) &&
            compare(this.lastScannedMethod, barcode.lastScannedMethod) &&
            compare(this.lastScannedUser, barcode.lastScannedUser) &&
            compare(this.lastScannedGeolocation, barcode.lastScannedGeolocation);
        return isEqual;
    }

    /**
     * Creates a barcode scan from a ZXING Intent result.
     * @param zxingResult The result of a zxing intent.
     * @return The created barcode scan.
     */
    public static BarcodeScan fromZxingIntentResult(IntentResult zxingResult){
        BarcodeScan result = new BarcodeScan();
        result.id = -1L;
        // Only data and format come from the scanner; name and every scan date, method, user and
        // geolocation field stay null.
        result.data = zxingResult.getContents();
        result.format = zxingResult.getFormatName();
        return result;
    }

    /**
     * Converts this barcode object to a JSONObject for transmittal.
     * @param assetId The id of the asset the barcode belongs to.
     * @return The JSON representation of this barcode.
     * @throws Exception
     */
    public JSONObject toJSON(long assetId) throws Exception{
        JSONObject obj = new JSONObject();

        //## Associates the barcode with the given asset.
        obj.put("asset_id", assetId);
        obj.put("barcode_data", this.data);
        obj.put("barcode_format",this.format);
        obj.put("barcode_name",this.name);
        // The method is always sent as "MANUAL", whatever lastScannedMethod holds.
        obj.put("scanned_method","MANUAL");
        // A null or empty last geolocation is sent as "UNKNOWN", so the scanned_geolocation key
        // always carries a non-empty value.
        if(this.lastScannedGeolocation==null || this.lastScannedGeolocation.length() == 0){
            obj.put("scanned_geolocation","UNKNOWN");
        } else{
            obj.put("scanned_geolocation",this.lastScannedGeolocation);
        }
        return obj;
    }

    /**
     * Converts a JSON array of barcode entries to an ArrayList of barcode entries.
     * @return The converted barcode entries.
     */
    public static ArrayList<BarcodeScan> arrayFromJSON(JSONArray jsonObject) throws Exception{
        ArrayList<BarcodeScan> barcodes = new ArrayList<BarcodeScan>();
        // Elements are converted in order. If any element is not a JSON object or fails to parse,
        // the whole call throws and no partial list is returned.
        for(int i = 0; i < jsonObject.length(); i++){
            barcodes.add(BarcodeScan.fromJSON(jsonObject.getJSONObject(i)));
        }
        return barcodes;
    }

    /**
     * Converts a single JSON object (with a single barcode in it) into a BarcodeScan object.
     * @throws Exception
     */
    public static BarcodeScan fromJSON(JSONObject jsonObject) throws Exception{
        //## ALL of these fields may not be there.
        BarcodeScan barcode = new BarcodeScan();
        // Each key is optional, so an absent key leaves its field untouched: null for the strings,
        // and whatever the base class gives for id. Orientation is never read here.
        if(jsonObject.has("id")){ barcode.id = jsonObject.getLong("id");}
        if(jsonObject.has("barcode_data")){ barcode.data = jsonObject.getString("barcode_data");}
        if(jsonObject.has("barcode_name")){ barcode.name = jsonObject.getString("barcode_name");}
        if(jsonObject.has("barcode_format")){ barcode.format = jsonObject.getString("barcode_format");}
        if(jsonObject.has("first_scanned_date")){ barcode.firstScannedDate = jsonObject.getString("first_scanned_date");}
        if(jsonObject.has("first_scanned_geolocation")){ barcode.firstScannedGeolocation = jsonObject.getString("first_scanned_geolocation");}
        if(jsonObject.has("first_scanned_method")){ barcode.firstScannedMethod = jsonObject.getString("first_scanned_method");}
        if(jsonObject.has("first_scanned_user")){ barcode.firstScannedUser = jsonObject.getString("first_scanned_user");}
        if(jsonObject.has("last_scanned_date")){ barcode.lastScannedDate = jsonObject.getString("last_scanned_date");}
        if(jsonObject.has("last_scanned_geolocation")){ barcode.lastScannedGeolocation = jsonObject.getString("last_scanned_geolocation");}
        if(jsonObject.has("last_scanned_method")){ barcode.lastScannedMethod = jsonObject.getString("last_scanned_method");}
        if(jsonObject.has("last_scanned_user")){ barcode.lastScannedUser = jsonObject.getString("last_scanned_user");}
        if(jsonObject.has("modified")){ barcode.modified = jsonObject.getString("modified");}
        if(jsonObject.has("created")){ barcode.created = jsonObject.getString("created");}
        return barcode;
    }

    @Override
    public Object clone(){
        // The created, modified and orientation fields are not assigned below, so they keep
        // whatever the base class clone leaves in them.
        BarcodeScan clone = (BarcodeScan) super.clone();
        clone.id = this.id;
        clone.data = this.data;
        clone.name = this.name;
        clone.format = this.format;
        clone.firstScannedDate = this.firstScannedDate;
        clone.firstScannedMethod = this.firstScannedMethod;
        clone.firstScannedUser = this.firstScannedUser;
        clone.firstScannedGeolocation = this.firstScannedGeolocation;
        clone.lastScannedDate = this.lastScannedDate;
        clone.lastScannedMethod = this.lastScannedMethod;
        clone.lastScannedUser = this.lastScannedUser;
        clone.lastScannedGeolocation = this.lastScannedGeolocation;
        return clone;
    }

    /**
     * Fixed permission key for barcode entities, returned by a static method in the same way as
     * the other domain classes.
     */
    public static String permissionId() {
    	return "barcode";
    }

	/**
	 * These hold the barcode content and format plus the first and last scan details. Dates are
	 * kept as the strings received, not parsed.
	 */
	public String data;
	public String format;
	public String firstScannedDate;
	public String firstScannedMethod;
	public String firstScannedUser;
	public String firstScannedGeolocation;
	public String lastScannedDate;
	public String lastScannedMethod;
	public String lastScannedUser;
	public String lastScannedGeolocation;
	public String created;
    public String modified;
    /**
     * Starts as "" and is neither read by fromJSON nor written by toJSON.
     */
    public String orientation = "";
}
