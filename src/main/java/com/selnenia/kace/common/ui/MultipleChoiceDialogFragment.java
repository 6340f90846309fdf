package com.selnenia.kace.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MultipleChoiceDialogFragment is a basic dialog for allowing the user to choose multiple items
 * from a list. Client code that wants to use MultipleChoiceDialogFragment must construct it via
 * the static newInstance method. The result is passed to the target fragment if one is set,
 * otherwise to the parent activity if it implements MultipleChoiceDialogFragment.Callback.
 */

public class MultipleChoiceDialogFragment extends DialogFragment {

    // Caching intent args for later use
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.MultipleChoiceDialogFragment.";
    private static final String TITLE = BASE + "title";
    private static final String VALID_CHOICES = BASE + "validChoices";

    public static final String SELECTED = BASE + "selected";

    // Instance state
    private boolean mResultSent = false;

    // interface to provide application control flow
    public interface Callback {
        void multipleChoiceDialogItemSelected(ArrayList<String> selected, Bundle args);

        void choiceDialogDismissed(Bundle args);
    }

    /*
    Static Factory methods
     */

    /**
     * Creates a dialog with title and the choices available
     * @param title The header string for the dialog
     * @param choices Array of Strings to display for choice dialog options
     * @param selectedItems Array of Strings to display that are already selected in the choice
     *                      dialog
     * @param extras Any extra args to append to the intent so they are passed to the resulting
     *               data
     * @return A new instance of MultipleChoiceDialogFragment
     */
    public static MultipleChoiceDialogFragment newInstance(final String title,
                                                    final String[] choices,
                                                    String[] selectedItems,
                                                    final Bundle extras) {
        // Pass the title and valid modes to the dialog
        Map<Long, String> availableChoices = new LinkedHashMap<>();
        ArrayList<Boolean> selectedChoices = new ArrayList<>();

        // Choice ids are the array positions, so the dialog rows and the flags in selectedChoices
        // line up by index.
        for (int i = 0; i < choices.length; i++) {
            availableChoices.put((long) i, choices[i]);

            Boolean selected = false;

            // A choice is flagged when any entry in selectedItems equals it; entries with no
            // matching choice are ignored. selectedItems must not be null or contain null.
            for (int j = 0; j < selectedItems.length; j++) {
                if (selectedItems[j].equals(choices[i])) {
                    selected = true;
                    break;
                }
            }

            selectedChoices.add(selected);
        }

        // The LinkedHashMap keeps insertion order, so the displayed order matches the choices
        // array.
        return newInstance(title, availableChoices, selectedChoices, extras);
    }

    /**
     * Creates a dialog with title and the available choices to pick from.
     * @param title                The header string for the dialog
     * @param validChoicesMap      Map of choice ids to the strings displayed for them.
     * @param selectedIndicesList  List of flags telling which choices are already selected
     * @param extras               Any extra args to append to the intent so they are passed to the
     *                             resulting data
     * @return A new instance of MultipleChoiceDialogFragment
     */
    public static MultipleChoiceDialogFragment newInstance(final String title,
                                                          Map<Long, String> validChoicesMap,
                                                          final ArrayList<Boolean> selectedIndicesList,
                                                          final Bundle extras) {
        // Pass the title and valid choices to the dialog
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putSerializable(SELECTED, selectedIndicesList);
        // The map is cast to LinkedHashMap for putSerializable, so callers must pass a
        // LinkedHashMap or the cast throws. Keeping it ordered keeps the values aligned with the
        // selection flags.
        args.putSerializable(VALID_CHOICES, (LinkedHashMap)validChoicesMap);

        if (extras != null) {
            // Extras are added last, so an extra using one of these keys replaces the value set
            // above.
            args.putAll(extras);
        }

        MultipleChoiceDialogFragment fragment = new MultipleChoiceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Gather choices data
        String title = getArguments().getString(TITLE);

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title == null ? "" : title);

        ArrayList<Boolean> availableItems = null;

        // Without SELECTED, availableItems stays null and availableItems.size() below throws, so
        // callers must always supply the flags.
        if (getArguments().containsKey(SELECTED)) {
            availableItems = (ArrayList<Boolean>) getArguments().getSerializable(SELECTED);
        }

        Map<Long, String> validChoices =
                (Map<Long, String>) getArguments().getSerializable(VALID_CHOICES);
        // Need to be able to index into this stringArray in order to gen item selection results
        stringArray = Arrays.copyOf(validChoices.values().toArray(), validChoices.values().size(),
                String[].class);
        // The flags list must have at least as many entries as there are choices, since the dialog
        // reads one flag per displayed item.
        selectedArray = new boolean[availableItems.size()];

        for (int i = 0; i < availableItems.size(); i++) {
            selectedArray[i] = availableItems.get(i).booleanValue();
        }

        DialogInterface.OnMultiChoiceClickListener itemsCallback = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // The dialog writes into this same array, so sendResult sees the user's current
                // checks.
                selectedArray[which] = isChecked;
            }
        };

        builder.setMultiChoiceItems(stringArray, selectedArray, itemsCallback);

        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface self, int whichButton) {
                        sendResult(DialogInterface.BUTTON_POSITIVE);
                    }
                }
        );

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface self, int whichButton) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                }
        );

        // Configure the dialog itself
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; back still does, because it is cancelable,
        // and that goes through onDismiss.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dialog was cancelled by anything other than one of the provided buttons. Just pass
        // back "Cancel".
        Activity activity = getActivity();
        if (activity != null && !activity.isChangingConfigurations()) {
            sendResult(Activity.RESULT_CANCELED);
        }
        // sendResult runs before super.onDismiss, while the arguments and the host activity are
        // still reachable.
        super.onDismiss(dialog);
    }

    // To support selection of options, we need to hold onto these members.
    String[] stringArray = null;
    boolean[] selectedArray = null;

    protected void sendResult(int buttonPressed) {
        // onDismiss also fires after a button press, so this flag makes the result go out only
        // once.
        if (!mResultSent) {
            mResultSent = true;
            ArrayList<String> items = new ArrayList<String>();

            // Process selected items
            for (int i = 0; i < selectedArray.length; i++) {
                if (selectedArray[i]) {
                    items.add(stringArray[i]);
                }
            }

            Fragment target = getTargetFragment();
            // Determine how we notify the caller. If there is a target fragment, we should
            // set that as the result. Otherwise, assume that the caller is the containing activity.
            if (target != null) {
                Intent data = new Intent();

                // Original arguments are added before SELECTED, so the selected strings replace
                // the arguments' own SELECTED flag list.
                data.putExtras(getArguments());

                if (getArguments().containsKey(SELECTED)) {
                    data.putExtra(SELECTED, items);
                }
                target.onActivityResult(getTargetRequestCode(), buttonPressed, data);
            } else if (getActivity() instanceof MultipleChoiceDialogFragment.Callback) {
                MultipleChoiceDialogFragment.Callback callBack =
                        (MultipleChoiceDialogFragment.Callback) getActivity();

                // Only BUTTON_POSITIVE and RESULT_CANCELED reach the callback; other codes send
                // nothing to the activity.
                if (buttonPressed == DialogInterface.BUTTON_POSITIVE) {
                    callBack.multipleChoiceDialogItemSelected(items, getArguments());
                } else if (buttonPressed == Activity.RESULT_CANCELED) {
                    callBack.choiceDialogDismissed(getArguments());
                }
            }
        }
    }
}
