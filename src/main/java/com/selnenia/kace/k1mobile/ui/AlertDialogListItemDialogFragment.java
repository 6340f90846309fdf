/*
 * Builds a titled alert whose items and single positive button each report through sendResult.
 * newInstance packs the title, button text, icon and extra arguments via createArguments and adds
 * the items; onCreateDialog reads them all back from the arguments.
 */
package com.selnenia.kace.k1mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selnenia.kace.common.ui.AlertDialogFragment;

/**
 * An alert whose body is a list of items the user may tap, e.g. the labels of fields still to
 * fill in. The result code is ALERT_DIALOG_POSITIVE_BUTTON_CLICKED for the button,
 * ALERT_DIALOG_LIST_ITEM_CLICKED for a tapped item (its index under CLICKED_ITEM_INDEX), and
 * ALERT_DIALOG_NEGATIVE_BUTTON_CLICKED when the dialog is cancelled.
 */
public class AlertDialogListItemDialogFragment extends AlertDialogFragment {
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.AlertDialogListItemDialogFragment.";
    private static final String ITEMS = BASE + "items";
    public static final String CLICKED_ITEM_INDEX = BASE + "clickedItemIndex";

    /**
     * Result code for an item tap, so it can be told apart from the button codes the base class
     * sends.
     */
    public static final int ALERT_DIALOG_LIST_ITEM_CLICKED = 2;

    public static AlertDialogListItemDialogFragment newInstance(String title, CharSequence[] items,
            int positiveButtonTextId, int iconId, Bundle extraArgs) {
        AlertDialogListItemDialogFragment f = new AlertDialogListItemDialogFragment();
        Bundle args = f.createArguments(title, null, positiveButtonTextId, null, null, iconId, extraArgs);
        // The items go in the same Bundle as the base arguments, so they are kept when the
        // fragment is recreated.
        args.putCharSequenceArray(ITEMS, items);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE_STR))
                .setIcon(args.getInt(ICON_ID))
                .setItems(args.getCharSequenceArray(ITEMS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index must be in the arguments before sendResult runs; tapping the
                        // first item stores 0.
                        getArguments().putInt(CLICKED_ITEM_INDEX, which);
                        sendResult(ALERT_DIALOG_LIST_ITEM_CLICKED);
                    }
                })
                .setPositiveButton(args.getInt(POSITIVE_BUTTON_ID), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(ALERT_DIALOG_POSITIVE_BUTTON_CLICKED);
                    }
                });
        Dialog dialog = builder.create();
        // Touches outside do not dismiss, so onCancel and its negative result come only from other
        // ways of cancelling, such as the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling is reported as a negative click, as the dialog has no negative button of its
        // own.
        sendResult(ALERT_DIALOG_NEGATIVE_BUTTON_CLICKED);
    }
}
