// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not served
// here). The plain stand-in only records what it is built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    final List<Api> mApis;
    final List<ConnectionCallbacks> mCallbacks;
    final List<OnConnectionFailedListener> mFailedListeners;

    GoogleApiClient(Builder builder) {
        mApis = builder.mApis;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public static final class Builder {
        final List<Api> mApis = new ArrayList<>();
        final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        /**
         * Ignores the context, unlike the Play services builder; the client it builds has no
         * connect call, so the callbacks and listeners added here are only stored and never run.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
