/*
 * Runs a barcode scan and looks up the matching asset. The ZXing scanner starts on resume, and the
 * result is shown with its format, orientation, time and device location. A BarcodeScan record is
 * built from it, and the K1000 session is asked to find an asset by the scanned contents.
 * onActivityResult runs before onResume, so it stores the request and its listener in fields, and
 * the onResume that follows hands that request to the spice manager instead of scanning again. A
 * match opens the asset screen and no match opens NoMatchedBarcodeActivity with the scan attached.
 * Failure, cancel, an empty scan or a missing result all finish the activity.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AssetActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;

/**
 * Activity for performing barcode scanning.
 *
 */
public class ScanBarcodeActivity extends AbstractK1MBaseActivity implements AlertDialogFragment.Callback {
    public static final String ALERT_DIALOG = "AlertDialog";
    @BindView(R.id.contents) ValueItemView contents;                                            // The text view where the resulting barcode will display.
    @BindView(R.id.type) ValueItemView type;                                                    // The text view displaying the type of the scanned barcode.
    @BindView(R.id.orientation) ValueItemView orientation;                                      // The xml control where the resulting barcode orientation will display.
    @BindView(R.id.time) ValueItemView time;                                                    //The xml control where the time the barcode was read is displayed
    @BindView(R.id.location) ValueItemView location;                                            // The xml control where the geographic location will be displayed.

    @BindView(R.id.latitude) ValueItemView latitude;                                            // The xml control for displaying the latitude of the scanning location
    @BindView(R.id.longitude)   ValueItemView longitude;                                        // The xml control for displaying the longitude of the scanning location

    @BindView(R.id.barcode_searching_controls) View searchingView;
    @BindView(R.id.barcode_no_match_controls) View createView;
    /**
     * Prefixing with the full class name keeps the request-code key from colliding with keys other
     * classes put in dialog bundles.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.barcode.ScanBarcodeActivity.";
    /**
     * Dialog data bundles that carry this key belong to this activity; LOGIN_SUPPORT is the only
     * request code the positive button acts on.
     */
    private static final String REQUEST_CODE_KEY = BASE + "RequestCode";
    private static final int LOGIN_SUPPORT = 1;

    /**
     * Configured once in onCreate; onResume calls initiateScan on it, so onCreate must have run
     * first.
     */
    private IntentIntegrator integrator;
    private OnNetUIListener<Asset> barcodeSearchListener;
    /**
     * Stays null until a scan with data comes back. Its nullity is what onResume uses to choose
     * between scanning and searching.
     */
    private SpiceTask<Asset> assetRequest;

    /**
     * Both branches return the Create intent, so tablets and phones get the same screen.
     */
    public static Intent CreateAppropriate(Context context){
        return VersionDependent.deviceIsTablet(context) ? ScanBarcodeActivity.Create(context) : ScanBarcodeActivity.Create(context);
    }

    /**
     * True only when the given context is itself this activity, on tablets and phones alike.
     */
    public static boolean AlreadyShowing(Context context){
        if(VersionDependent.deviceIsTablet(context))
            return context instanceof ScanBarcodeActivity;
        else
            return context instanceof ScanBarcodeActivity;
    }

    public static Intent Create(Context context) {
        return new Intent(context, ScanBarcodeActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);
        setTitle("Scan Barcode");
        setSubtitleVisibility(View.GONE);
        integrator = new IntentIntegrator(this);
        // All formats are accepted, the prompt is set, rotation is left free and camera 0 is used.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan a barcode.");
        integrator.setOrientationLocked(false);
        integrator.setCameraId(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume no request exists yet, so the scanner launches. After a successful
        // scan, onActivityResult has already set assetRequest, so this resume runs the search
        // under the request's own key and with the stored listener.
        if (assetRequest == null) {
            integrator.initiateScan();
        }
        else {
            getSpiceManager().execute(assetRequest, assetRequest.getSpiceKey(),
                    -1L, barcodeSearchListener);
        }
    }

    @Override
    /**
     * Receive the results of the ZXING barcode scanning application.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the result isn't from the scanner's request; that case goes to the
        // else branch and finishes.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if(result != null) {
            final BarcodeScan newScan = BarcodeScan.fromZxingIntentResult(result);

            // A cancelled scan, or one with null or empty data, closes the screen without any
            // search.
            if (newScan == null || newScan.data == null || newScan.data.isEmpty()) {
                finish();
                return;
            }
            // This is a new scan, so the first and last scanned fields get the same date, method
            // and user. Both geolocation fields are assigned again below from the device location.
            newScan.firstScannedDate = DateUtilities.getDateString(new Date());
            newScan.firstScannedMethod = "SCANNED";
            // Reads the user from the current K1000 session and casts it to User, so a session
            // must exist here.
            newScan.firstScannedUser = ((User) K1000.getSession().getSessionInfo().user).name;
            newScan.lastScannedDate = DateUtilities.getDateString(new Date());
            newScan.lastScannedGeolocation = newScan.lastScannedDate;
            newScan.lastScannedMethod = "SCANNED";
            newScan.lastScannedUser = ((User) K1000.getSession().getSessionInfo().user).name;

            contents.setValue(result.getContents());
            type.setValue(result.getFormatName());
            String degree = getString(R.string.barcode_degrees);
            // When the scanner reports no orientation, 180 is displayed. A reported 90 is passed
            // into the barcode_degrees format string instead.
            Integer orientationInt = 180;
            if(result.getOrientation() != null)
                orientationInt = result.getOrientation().intValue();
            orientation.setValue(String.format(degree, orientationInt));
            // The scan stores the formatted display text, not the raw integer.
            newScan.orientation = orientation.getValue();
            time.setValue(DateUtilities.getDateString(new Date()));
            //Attempt to set the location of the device on this screen.
            Location lastLocation = K1MobileApplication.getLastLocation();
            // With no last known location, the location, latitude and longitude rows are hidden
            // and both geolocation fields become empty strings.
            if(lastLocation != null){
                newScan.firstScannedGeolocation = lastLocation.toString();
                newScan.lastScannedGeolocation = lastLocation.toString();
                location.setValue(lastLocation.toString());
                location.setVisibility(View.VISIBLE);
                latitude.setValue(String.valueOf(lastLocation.getLatitude()));
                latitude.setVisibility(View.VISIBLE);
                longitude.setValue(String.valueOf(lastLocation.getLongitude()));
                longitude.setVisibility(View.VISIBLE);
            }
            else{
                newScan.firstScannedGeolocation = "";
                newScan.lastScannedGeolocation = "";
                location.setVisibility(View.GONE);
                latitude.setVisibility(View.GONE);
                longitude.setVisibility(View.GONE);
            }

            // Built for each scan so that it captures this newScan, which is attached to the
            // no-match intent.
            barcodeSearchListener = new OnNetUIListener<Asset>(this, OnNetListener.Timeout.IGNORE) {
                @Override
                public void onNetUISuccess(Asset asset) {
                    // A null asset means the server found no match for the barcode.
                    if(asset == null) {
                        Intent intent = NoMatchedBarcodeActivity.CreateAppropriate(mActivity);
                        intent.putExtra("Barcode", newScan);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_left);
                        // Finishing after either outcome keeps Back from returning to this scan
                        // screen.
                        ScanBarcodeActivity.this.finish();
                    }
                    else{
                        AssetActivity.startActivity(mActivity, asset.id, asset.name);
                        ScanBarcodeActivity.this.finish();
                    }
                }

                @Override
                public void onNetUIFailure(Throwable error) {
                    DebugLog.v("findAssetByBarcode failed");
                    DebugLog.e(error.toString());
                    ScanBarcodeActivity.this.finish();
                }

                @Override
                public void onNetUICancel() {
                    ScanBarcodeActivity.this.finish();
                }
            };

            // The request is kept rather than run here; the onResume that follows executes it
            // through the spice manager.
            assetRequest = K1000.getSession().findAssetByBarcode(result.getContents(), true, barcodeSearchListener);
        } else {
            // Placeholders are set just before finish, so they are only briefly visible.
            contents.setValue("<no scan performed>");
            type.setValue("<no scan performed>");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When not opened from login, the base menu is inflated and help is hidden. From login, no
        // items are added but the menu is still shown.
        boolean isFromLogin = LoginActivity.isFromLoginActivity(getIntent());
        if (!isFromLogin) {
            super.onCreateOptionsMenu(menu);
            MenuItem help_menu;
            help_menu = menu.findItem(R.id.menu_help);
            help_menu.setVisible(false);}
        return true;
    }


    @Override
    public void alertDialogPositiveButtonClicked(Bundle data) {
        // Only dialogs carrying REQUEST_CODE_KEY are handled here. LOGIN_SUPPORT opens the support
        // URL with ACTION_VIEW, and other codes do nothing. Dialogs without the key go to the base
        // class.
        if (data.containsKey(REQUEST_CODE_KEY)) {
            switch (data.getInt(REQUEST_CODE_KEY)) {
                case LOGIN_SUPPORT:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dialog_login_support_url))));
                    break;
            }
        } else {
            super.alertDialogPositiveButtonClicked(data);
        }
    }

    @Override
    public void alertDialogNegativeButtonClicked(Bundle data) {
        // Negative and neutral clicks on this activity's own dialogs are ignored; other dialogs go
        // to the base class.
        if (!data.containsKey(REQUEST_CODE_KEY)) {
            super.alertDialogNegativeButtonClicked(data);
        }
    }

    @Override
    public void alertDialogNeutralButtonClicked(Bundle data) {
        if (!data.containsKey(REQUEST_CODE_KEY)) {
            super.alertDialogNeutralButtonClicked(data);
        }
    }
}
