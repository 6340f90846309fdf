/*
 * Shows and edits one barcode scan inside the base entity fragment. onCreateDetailView inflates
 * and binds the detail layout, and fill copies a loaded BarcodeScan into the value rows and keeps
 * it in barcode. Tapping the value row opens a text dialog and tapping the type row opens a choice
 * dialog. Their results come back through onActivityResult and choiceDialogItemSelected, which
 * update both the row and the in-memory barcode. Write permission decides whether value and type
 * are actionable and whether delete is visible. Delete returns RESULT_DELETE_BARCODE to the caller
 * and finishes the activity.
 */
package com.selnenia.kace.k1mobile.fragments.barcodes;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.ui.TextEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class BarcodeScanFragment extends AbstractEntityFragment<BarcodeScan, BarcodeScanFragment.EventListener> {
    /**
     * Result codes for the hosting activity's caller; onClickDelete sets RESULT_DELETE_BARCODE.
     */
    public static final int RESULT_BACK = 1;
    public static final int RESULT_DELETE_BARCODE = 2;

    /**
     * Prefix for keys and dialog tags. The suffixes are appended with no separator, so
     * DIALOG_CHOICE ends in "BarcodeScanFragmentDialogChoice".
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.barcodes.BarcodeScanFragment";
    private static final String APP_STATE = BASE + "AppState";
    private static final String DIALOG_EDIT_TEXT = BASE + "EditTextDialog";
    private static final String DIALOG_CHOICE = BASE + "DialogChoice";

    /**
     * Request codes matched in onActivityResult. onEditValue passes REQUEST_EDIT_VALUE, while the
     * type row reports through choiceDialogItemSelected instead.
     */
    private static final int REQUEST_EDIT_TAG = 1;
    private static final int REQUEST_EDIT_VALUE = 2;
    private static final int REQUEST_EDIT_TYPE = 3;

    /**
     * Root of the inflated detail layout; the bound fields below are found inside it.
     */
    View mDetailView;
    @BindView(R.id.barcode_tag)
    ValueItemView barcode_tag;
    @BindView(R.id.barcode_value)
    ValueItemView barcode_value;
    @BindView(R.id.barcode_type)
    ValueItemView barcode_type;
    @BindView(R.id.first_scanned)
    ValueItemView first_scanned;
    @BindView(R.id.first_scanned_user)
    ValueItemView first_scanned_user;
    @BindView(R.id.first_scanned_geolocation)
    ValueItemView first_scanned_geolocation;
    @BindView(R.id.last_scanned)
    ValueItemView last_scanned;
    @BindView(R.id.last_scanned_user)
    ValueItemView last_scanned_user;
    @BindView(R.id.last_scanned_geolocation)
    ValueItemView last_scanned_geolocation;
    @BindView(R.id.created)
    ValueItemView created;
    @BindView(R.id.modified)
    ValueItemView modified;
    @BindView(R.id.delete_button)
    TextView deleteButton;

    /**
     * The scan being shown and edited. setBarcode or fill sets it, and dialog results change its
     * name, data and format in place, so it must be non-null before any row is tapped.
     */
    private BarcodeScan barcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This private field is never written to a bundle, so retaining the instance is what keeps
        // barcode across activity re-creation.
        setRetainInstance(true);
        setupListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setBarcode(BarcodeScan barcodeScan) {
        barcode = barcodeScan;
    }

    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.v("onCreateDetailView called");

        // The background goes on the container passed in, not on the inflated view.
        VersionDependent.setViewBackground(container, getActivity(), R.color.light_background);
        mDetailView = inflater.inflate(R.layout.fragment_barcode_scan, container, false);
        // The @BindView fields and the three click handlers only work after this bind on the new
        // view.
        ButterKnife.bind(this, mDetailView);

        // override the default loading view with our own.
        setLoadingView(R.layout.view_loading);

        return mDetailView;
    }

    @Override
    protected void fill(BarcodeScan detail) {
        DebugLog.v("fill called");
        // Permission is read on every fill, so a policy change takes effect on the next load.
        PermissionsPolicy.Permissions permission = PermissionsPolicy.sharedInstance().getPermissions(BarcodeScan.permissionId());

        barcode = detail;
        barcode_tag.setValue(barcode.name);
        barcode_value.setValue(barcode.data);
        // Only actionability follows Write permission; enabled and active are set to true no
        // matter what the permission is.
        barcode_value.setActionable(permission == PermissionsPolicy.Permissions.Write);
        barcode_value.setEnabled(true);
        barcode_value.setActive(true);
        barcode_type.setValue(barcode.format);
        barcode_type.setActionable(permission == PermissionsPolicy.Permissions.Write);
        barcode_type.setEnabled(true);
        barcode_type.setActive(true);
        first_scanned.setValue(barcode.firstScannedDate);
        first_scanned_user.setValue(barcode.firstScannedUser);
        first_scanned_geolocation.setValue(barcode.firstScannedGeolocation);
        last_scanned.setValue(barcode.lastScannedDate);
        last_scanned_user.setValue(barcode.lastScannedUser);
        last_scanned_geolocation.setValue(barcode.lastScannedGeolocation);
        created.setValue(barcode.created);
        modified.setValue(barcode.modified);

        // The activity title becomes the scan's name.
        getActivity().setTitle(barcode.name);

        // Any permission other than Write, including null, hides delete.
        if (permission != PermissionsPolicy.Permissions.Write) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.barcode_value)
    public void onEditValue(View v) {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        Bundle extras = new Bundle();
        extras.putString("FieldEditType", "TextEdit");

        // Passing this fragment and REQUEST_EDIT_VALUE lets the result be matched in
        // onActivityResult. The title is the localized edit word, a space and the row label; a
        // label "Value" gives "Edit Value" in English.
        TextEditDialogFragment dialog = TextEditDialogFragment.newSingleLineInstance(
                this, REQUEST_EDIT_VALUE, K1MobileApplication.getAppContext().getString(R.string.edit) + ' ' + barcode_value.getLabel(), barcode_value.getValue(), extras);
        dialog.show(fragmentManager, DIALOG_EDIT_TEXT);
    }

    public void choiceDialogItemSelected(Long position, Bundle extrasBundle) {
        // Handles only the request tagged editBarcodeType by onEditFormat. The position indexes
        // the same sorted optionList that built the dialog, so position 2 picks the third name
        // after sorting.
        if (extrasBundle.getString("requestType").equals("editBarcodeType")) {
            ArrayList<String> types = (ArrayList<String>) extrasBundle.getSerializable("optionList");
            // The Long goes through toString and parseInt to become an index; a value outside the
            // int range makes parseInt throw NumberFormatException.
            String selection = types.get(Integer.parseInt(position.toString()));
            barcode_type.setValue(selection);
            // Only the in-memory barcode changes; nothing here saves it.
            barcode.format = selection;
        }
    }

    @OnClick(R.id.barcode_type)
    public void onEditFormat(View v) {
        // Known types come from a comma-separated string resource. split keeps spaces, so "A, B"
        // yields "A" and " B".
        ArrayList<String> types = new ArrayList<>(Arrays.asList(getString(R.string.barcode_types).split(",")));
        // Add the current format if it is not one of the known types.
        if (barcode.format != null && !barcode.format.isEmpty() && !types.contains(barcode.format)) {
            types.add(barcode.format);
        }

        // Sorting comes before indexOf so the preselected position matches the shown order. For
        // example, known types QR and Code128 plus current format EAN13 sort to Code128, EAN13,
        // QR, which gives index 1. A null or empty format gives -1.
        Collections.sort(types);
        Long selectedPosition = (long) types.indexOf(barcode.format);
        Bundle extras = new Bundle();
        extras.putSerializable("optionList", types);
        // requestType lets choiceDialogItemSelected recognize the result, and optionList lets it
        // turn the chosen position back into a name.
        extras.putSerializable("requestType", "editBarcodeType");
        ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(getString(R.string.assign_tag), types.toArray(new String[types.size()]), selectedPosition, extras);
        dialog.show(getFragmentManager(), DIALOG_CHOICE);
    }

    @OnClick(R.id.delete_button)
    public void onClickDelete(View v) {
        Intent data = new Intent();
        // Copies the Barcode extra from the intent that started the activity, so the caller gets
        // back the object it passed in, not the edited fields.
        data.putExtra("Barcode", getActivity().getIntent().getSerializableExtra("Barcode"));
        // The result must be set before finish so the caller receives it; the transition call
        // follows finish so that it applies to the closing animation.
        getActivity().setResult(RESULT_DELETE_BARCODE, data);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventListener listener = getEventListener();

        // With no listener attached, every dialog result is ignored.
        if (listener != null) {
            // Each branch requires RESULT_OK and reads the text dialog's inputValue extra, then
            // updates both the row and barcode; a cancelled dialog changes nothing.
            if (requestCode == REQUEST_EDIT_TAG && resultCode == Activity.RESULT_OK) {
                String inputValue = data.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                barcode_tag.setValue(inputValue);
                barcode.name = inputValue;
            }

            if (requestCode == REQUEST_EDIT_VALUE && resultCode == Activity.RESULT_OK) {
                String inputValue = data.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                barcode_value.setValue(inputValue);
                barcode.data = inputValue;
            }

            if (requestCode == REQUEST_EDIT_TYPE && resultCode == Activity.RESULT_OK) {
                String inputValue = data.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                barcode_type.setValue(inputValue);
                barcode.format = inputValue;
            }
        }
    }

    private void setupListeners() {
    }

    //
    //  EventListener
    //

    public interface EventListener extends AbstractEntityFragment.EventListener {
        /**
         * Host callbacks reached through getEventListener(); onActivityResult checks that the
         * listener is not null before handling results.
         */
        void refreshEntity();

        void handleLoadingError(Throwable t);

        Long getEntityId();
    }
}
