package com.selnenia.kace.k1mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

/**
 * Fragment subclass that displays a dialog to allow the user to edit a float or integer value
 */
public class NumberEditDialogFragment extends DialogFragment {
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.NumberEditDialogFragment.";

    // keys for arguments passed to fragment
    private static final String TITLE = BASE + "title";
    /**
     * REQUIRED decides whether an empty entry must still parse as a number; when false, an empty
     * entry is accepted as a positive result.
     */
    private static final String REQUIRED = BASE + "required";

    // keys for retrieving values repacked into Intent that is sent as result
    public static final String INPUT_VALUE = BASE + "inputValue";

    // if set to true, float, if false or unset, int
    public static final String FLOAT_MODE = "NumberEditDialogFragment.FloatMode";

    // -- result codes --
    // positive result is BUTTON_POSITIVE, cancel is 0

    // this is used as a result code to indicate invalid entry occurred
    public static final int INVALID_NUMBER_ENTERED = 10000;

    @BindView(R.id.dialogEditNumber) EditText dialogEditNumber;

    /**
     * Both buttons and any later callback go through sendResult, so this flag keeps the target
     * from hearing twice.
     */
    private boolean mResultSent = false;

    /**
     * callbackData is merged into the same bundle and comes back in the result Intent, letting the
     * target tell apart which field was edited; a key in callbackData matching TITLE, INPUT_VALUE
     * or REQUIRED overwrites it.
     */
    public static NumberEditDialogFragment newInstance(String title, String initialValue, boolean required, Bundle callbackData) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(INPUT_VALUE, initialValue);
        args.putBoolean(REQUIRED, required);
        if (callbackData != null) {
            args.putAll(callbackData);
        }

        NumberEditDialogFragment editFragment = new NumberEditDialogFragment();
        editFragment.setArguments(args);
        return editFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_editnumber, null);
        ButterKnife.bind(this, v);

        // Without FLOAT_MODE the layout's own input type is kept; with it, a sign and a decimal
        // point can be typed.
        final boolean bFloatMode = getArguments().getBoolean(FLOAT_MODE, false);
        if (bFloatMode) {
            dialogEditNumber.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        }

        builder.setView(v)
                // if there is no title set it to the empty string
                .setTitle(title == null ? "" : title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // determines if number field is valid
                            String valueInput = getArguments().getString(INPUT_VALUE);
                            boolean requireValue = getArguments().getBoolean(REQUIRED);
                            // Parsing happens only to validate; the parsed number is thrown away
                            // and the text stays a String in the result.
                            if ((!requireValue && !valueInput.isEmpty()) || requireValue) {
                                if (bFloatMode) {
                                    Float.parseFloat(valueInput);
                                } else {
                                    Long.parseLong(valueInput);
                                }
                            }
                            sendResult(DialogInterface.BUTTON_POSITIVE);
                        }
                        catch (NumberFormatException | NullPointerException nfe) {
                            // user entered an invalid number, send invalid number code
                            sendResult(INVALID_NUMBER_ENTERED);
                        }
                    }
                });

        // Setting the text fires the TextWatcher only if it is added first, so the initial value
        // is written before the listener is attached.
        dialogEditNumber.setText(getArguments().getString(INPUT_VALUE));
        dialogEditNumber.setSelectAllOnFocus(true);
        dialogEditNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // keeps the fragment arguments up to date with the text value entered
            @Override
            public void afterTextChanged(Editable s) {
                getArguments().putSerializable(INPUT_VALUE,s.toString());
            }
        });

        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    private void sendResult(int resultCode) {
        // guarantees result only send once
        if (!mResultSent) {
            mResultSent = true;
            dismiss();
            if (getTargetFragment() != null) {
                Intent i = new Intent();
                // The OK button sends BUTTON_POSITIVE (-1), which equals RESULT_OK, so this branch
                // runs for OK; INPUT_VALUE also arrives via putExtras below.
                if (resultCode == Activity.RESULT_OK) {
                    i.putExtra(INPUT_VALUE, getArguments().getString(INPUT_VALUE));
                }
                // All arguments, including callbackData keys, are copied into the result Intent.
                i.putExtras(getArguments());
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
            }
        }
    }
}
