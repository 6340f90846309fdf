// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (not served
// here). The plain stand-in has no location provider, so no last location is ever known.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        public Location getLastLocation(GoogleApiClient client) {
            // This stub always returns null, while the library returns the last known fix when one
            // exists.
            return null;
        }
    }
}
