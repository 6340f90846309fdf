/*
 * Dialog that lets the user pick one choice from a list, or any number of them, and returns the
 * selection to a target fragment. The working selection is the string list stored in the fragment
 * arguments under SELECTED. newInstance copies it in, the click listeners edit that stored list in
 * place, and sendResult puts it into the result intent. A result goes to the target's
 * onActivityResult at most once, with RESULT_OK or RESULT_CANCELED, plus every argument, including
 * merged callback data.
 */
package com.selnenia.kace.k1mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that presents the user using a dialog with a list of choices for a single-selection type
 * form, or any number of choices for a multi-selection type form.
 */
public class SelectDialogFragment extends DialogFragment {
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.SelectDialogFragment.";

    // keys for the argument bundle passed to the fragment
    private static final String TITLE = BASE + "title";
    private static final String VALID_CHOICES = BASE + "validChoices";
    private static final String SINGLE_SELECT = BASE + "singleSelect";

    // keys for extracting the result values from the intent that the fragment hands back as result
    public static final String SELECTED = BASE + "selected";

    /**
     * Set by the first sendResult call, so later button clicks deliver nothing.
     */
    private boolean mResultSent;

    /**
     * Wraps the current choice into a one-item list and opens in single-select mode; the choice
     * may be null for none.
     */
    public static SelectDialogFragment newInstance(String title, String selectedChoice, List<String> choices, Bundle callbackData) {
        List<String> selected = new ArrayList<>();
        selected.add(selectedChoice);
        return newInstance(title, selected, choices, true, callbackData);
    }

    public static SelectDialogFragment newInstance(String title, List<String> selected, List<String> choices, boolean singleSelect,
            Bundle callbackData) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        // Both lists are copied into new ArrayLists, so the click listeners' in-place edits never
        // reach the caller's lists.
        args.putStringArrayList(SELECTED, new ArrayList<>(selected));
        args.putStringArrayList(VALID_CHOICES, new ArrayList<>(choices));
        args.putBoolean(SINGLE_SELECT, singleSelect);
        if (callbackData != null) {
            // callbackData is merged last, so any key it shares with the ones above replaces that
            // value; all its entries come back in the result intent.
            args.putAll(callbackData);
        }

        SelectDialogFragment selectDialog = new SelectDialogFragment();
        selectDialog.setArguments(args);
        return selectDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(title == null ? "" : title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        sendResult(Activity.RESULT_OK);
                    }
                });

        // construct the list and call the appropriate method to set single or multi select mode
        List<String> selected = getArguments().getStringArrayList(SELECTED);
        final List<String> validChoices = getArguments().getStringArrayList(VALID_CHOICES);
        // Item positions follow validChoices, so a click index maps back to its string with
        // validChoices.get(which).
        CharSequence[] items = Utilities.toCharSequenceArray(validChoices);
        final boolean singleSelect = getArguments().getBoolean(SINGLE_SELECT);
        if (singleSelect) {
            // A checked index of -1 shows no item checked; a null current choice, or one not found
            // in validChoices, gives -1. Example: choices [Low, High] with selected [High] checks
            // index 1.
            builder.setSingleChoiceItems(items,
                    selected.get(0) == null ? -1 : validChoices.indexOf(selected.get(0)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // replace the single selection with the clicked choice
                            getArguments().getStringArrayList(SELECTED).clear();
                            getArguments().getStringArrayList(SELECTED).add(getArguments().getStringArrayList(VALID_CHOICES).get(which));
                        }
                    });
        }
        else {
            // Initial check states come from Utilities.mapSelectedToBooleanArray over validChoices
            // and the current selection.
            builder.setMultiChoiceItems(items,
                    Utilities.mapSelectedToBooleanArray(validChoices, selected),
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (!isChecked) {
                                // Unchecking removes the first matching string, while checking
                                // appends, so the list keeps click order rather than choice order.
                                getArguments().getStringArrayList(SELECTED).remove(getArguments().getStringArrayList(VALID_CHOICES).get(which));
                            }
                            else {
                                getArguments().getStringArrayList(SELECTED).add(getArguments().getStringArrayList(VALID_CHOICES).get(which));
                            }
                        }
                    });
        }

        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    private void sendResult(int resultCode) {
        if (!mResultSent) {
            // prevent the result from being posted more than once
            mResultSent = true;

            // dismiss the dialog before delivering the result
            dismiss();

            // With no target fragment the dialog just closes and nothing is delivered.
            if (getTargetFragment() != null) {
                Intent i = new Intent();
                if (resultCode == Activity.RESULT_OK) {
                    i.putStringArrayListExtra(SELECTED, getArguments().getStringArrayList(SELECTED));
                }
                // The arguments also hold SELECTED, so the intent carries the edited list even on
                // cancel; on OK the same list is written twice under one key.
                i.putExtras(getArguments());
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
            }
        }
    }
}
