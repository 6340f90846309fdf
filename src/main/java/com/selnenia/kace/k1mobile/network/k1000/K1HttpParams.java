/*
 * Lazily builds and caches one static map of HTTP parameters that holds the device's default
 * user-agent string under the key "http.useragent".
 */
package com.selnenia.kace.k1mobile.network.k1000;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;

import com.selnenia.kace.k1mobile.K1MobileApplication;

import java.util.HashMap;
import java.util.Map;

public class K1HttpParams {
    private static Map<String, String> mParams = null;

    @SuppressLint("NewApi")
    public static Map<String, String> getHttpParams() {
        if(mParams == null) {
            mParams = new HashMap<String, String>();

            // Get UserAgent header information.
            String ua = null;
            // From API 17 the user agent comes from WebSettings using the application context;
            // older releases fall back to the "http.agent" system property.
            if(Build.VERSION.SDK_INT >= 17) {
                ua = WebSettings.getDefaultUserAgent(K1MobileApplication.getAppContext());
            } else {
                ua = System.getProperty("http.agent");
            }
            mParams.put("http.useragent", ua);
        }
        return mParams;
    }
}
