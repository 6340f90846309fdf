/*
 * Shows an AlertDialog with a single EditText, configured entirely from the fragment's arguments
 * Bundle, and reports the edited text back at most once. The companion factories build that Bundle
 * (title, initial text under INPUT_VALUE, behaviour flags) and may set a target fragment.
 * onCreateDialog reads the flags, picks a layout and attaches a TextWatcher that writes every edit
 * back into arguments under INPUT_VALUE, so that key holds both the current text and the result.
 * Email input that fails validation opens an AlertDialogFragment targeted at this fragment, and
 * its reply reaches onActivityResult. sendResult then delivers the outcome to updateCallback or,
 * if there is none, to the target fragment.
 */
package com.selnenia.kace.k1mobile.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import com.selnenia.kace.common.ui.AlertDialogFragment
import com.selnenia.kace.common.utilities.Utilities
import com.selnenia.kace.k1mobile.R
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import android.app.Activity

class TextEditDialogFragment : DialogFragment() {
    @BindView(R.id.dialogEditText)
    @JvmField
    var dialogEditText: EditText? = null

    private var mMultiLine = false
    private var mURL = false
    private var mEMail = false
    private var mInputRequired = false
    private var mNumericInput = false
    private var mTitle = ""
    private var mPlaceholderString: String? = null
    private var mMessage: String? = null
    private var mSecureField = false
    private var mResultSent = false
    private var mInputValue = ""
    /**
     * Receives the host activity, a cancelled flag and the final text. It is set only by the
     * WithCallback factories, and when it is set the target fragment is not called.
     */
    private var updateCallback : ((Activity?, Boolean, String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        mTitle = arguments.getString(TITLE) ?: ""
        mInputValue = arguments.getString(INPUT_VALUE) ?: ""
        // A missing key reads as false, so dialogs built without IS_MULTILINE are single-line.
        mMultiLine = arguments.containsKey(IS_MULTILINE) && arguments.getBoolean(IS_MULTILINE)
        mURL = arguments.getBoolean(IS_URL)
        mEMail = arguments.getBoolean(IS_EMAIL)
        mInputRequired = arguments.getBoolean(REQUIRES_INPUT)
        mNumericInput = arguments.getBoolean(NUMERIC_INPUT)
        mPlaceholderString = arguments.getString(PLACEHOLDER_TEXT)
        mMessage = arguments.getString(MESSAGE)
        mSecureField = arguments.getBoolean(SECURE_FIELD)

        // URL wins over multi-line, so a URL dialog created with multiLine true still uses the URL
        // layout.
        val dialogLayout = when {
            mURL -> R.layout.dialog_urltext
            mMultiLine -> R.layout.dialog_multilinetext
            else -> R.layout.dialog_singlelinetext
        }

        val layout = activity.layoutInflater.inflate(dialogLayout, null)
        // Fills dialogEditText from the inflated layout; the safe calls below would silently do
        // nothing if this binding did not run first.
        ButterKnife.bind(this, layout)
        // Both buttons end in sendResult or the error dialog. Validation reads the text stored in
        // arguments by the TextWatcher below, not the EditText directly.
        builder.setView(layout)
                .setTitle(mTitle)
                .setNegativeButton(R.string.cancel) { di, id -> sendResult(Activity.RESULT_CANCELED) }
                .setPositiveButton(R.string.ok) { di, id ->
                    if (isValid(arguments.getString(INPUT_VALUE))) {
                        sendResult(Activity.RESULT_OK)
                    } else if (mURL) {
                        // The result for this path is sent later, from onActivityResult, once the
                        // error dialog reports back under BAD_URL.
                        showErrorDialog(R.string.error_invalid_url, BAD_URL)
                    } else if (mEMail) {
                        showErrorDialog(R.string.error_invalid_email, BAD_EMAIL)
                    }
                }

        if (mMessage != null) {
            builder.setMessage(mMessage)
        }

        dialogEditText?.setText(mInputValue)
        // Puts the cursor after the initial text; for example "abc" gives selection 3.
        dialogEditText?.setSelection(mInputValue.length)
        // Select all on focus will be true unless this is multi-line
        dialogEditText?.setSelectAllOnFocus(!mMultiLine)
        dialogEditText?.setHint(mPlaceholderString)
        dialogEditText?.inputType = when {
            // Numeric and secure together give a masked number field that still accepts a decimal
            // point.
            mNumericInput && mSecureField -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_NUMBER_FLAG_DECIMAL
            mNumericInput -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            mSecureField -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else -> InputType.TYPE_CLASS_TEXT
        }

        dialogEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Writing into arguments keeps the text in the fragment's saved arguments, which
                // isValid and sendResult read instead of the view.
                arguments.putString(INPUT_VALUE, editable.toString())
                if (mInputRequired) {
                    // The cast holds because onCreateDialog returns the AlertDialog built here.
                    val alertDialog = dialog as AlertDialog
                    val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    // With input required, emptying the field disables OK and typing anything
                    // enables it again.
                    button.isEnabled = editable.isNotEmpty()
                }
            }
        })

        val dialog = builder.create()
        // An absent DELAY_SHOW_KEYBOARD reads as false, so by default the keyboard is requested as
        // soon as the window appears.
        if (!arguments.getBoolean(DELAY_SHOW_KEYBOARD)) {
            val window = dialog.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        return dialog
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Covers back-press or outside-touch dismissal; if a result was already sent, sendResult
        // ignores this call.
        sendResult(Activity.RESULT_CANCELED)
    }

    override fun onDestroyView() {
        // A kept dialog fragment would otherwise be dismissed by its old dialog's late dismiss.
        if (retainInstance) dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // AlertDialog buttons exist only after the dialog is shown, which super.onStart does, so
        // this must follow it. OK starts disabled until the watcher sees non-empty text.
        if (mInputRequired) {
            val alertDialog = dialog as AlertDialog
            val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            button.isEnabled = false
        }
    }

    /**
     * Multi-line email fields are checked as an address list and single-line ones as one address;
     * every other kind of input is accepted.
     */
    fun isValid(text: String?): Boolean {
        return if (mMultiLine && mEMail) {
            Utilities.isValidEmailAddressList(text)
        } else if (mEMail) {
            Utilities.isValidEmailAddress(text)
        } else true

    }

    /**
     * The error dialog targets this fragment under requestCode, which onActivityResult below
     * matches against BAD_URL and BAD_EMAIL.
     */
    fun showErrorDialog(messageId: Int, requestCode: Int) {
        val fm = fragmentManager

        val args = Bundle()
        args.putInt(REQUEST_CODE, requestCode)

        val errorDialog = AlertDialogFragment.newInstance(R.string.confirmation_dialog_title,
                messageId,
                R.string.ok,
                android.R.drawable.ic_dialog_alert,
                args)
        errorDialog.setTargetFragment(this, requestCode)
        errorDialog.show(fm, ERROR_DIALOG)
    }

    /**
     * Whatever result code the error dialog returns, this dialog finishes with the matching error
     * code as its own result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == BAD_URL) {
            sendResult(BAD_URL)
        } else if (requestCode == BAD_EMAIL) {
            sendResult(BAD_EMAIL)
        }
    }

    /**
     * The guard makes the first caller win among the buttons, onCancel and the error path, so the
     * receiver gets exactly one result. If there is neither a callback nor a target fragment, the
     * dialog is dismissed and nothing is reported.
     */
    private fun sendResult(resultCode: Int) {
        if (!mResultSent) {
            mResultSent = true
            dismiss()

            // invoke returns Unit, never null, so the run branch runs only when updateCallback is
            // null. The cancelled flag is true only for RESULT_CANCELED (0); BAD_URL and BAD_EMAIL
            // report false along with the text.
            updateCallback?.let {
                it.invoke(activity,
                        resultCode == Activity.RESULT_CANCELED,
                        arguments.getString(INPUT_VALUE) ?: "")
            } ?: run {
                if (targetFragment != null) {
                    targetFragment.onActivityResult(targetRequestCode,
                            resultCode,
                            Intent().also { intent ->
                                if ((resultCode == Activity.RESULT_OK || resultCode == BAD_EMAIL || resultCode == BAD_URL)) {
                                    intent.putExtra(INPUT_VALUE, arguments.getString(INPUT_VALUE))
                                }
                                // OUTPUT_CODE repeats the result code inside the intent. putExtras
                                // then copies every argument, including the flags and INPUT_VALUE,
                                // into the same intent.
                                intent.putExtra(OUTPUT_CODE, resultCode)
                                intent.putExtras(arguments)
                            }
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Prefixing every key keeps these entries apart from caller keys merged in with putAll.
         */
        private const val BASE = "com.selnenia.kace.k1mobile.ui.TextEditDialogFragment."
        private val TITLE = BASE + "title"
        private val IS_MULTILINE = BASE + "isMultiline"
        private val IS_URL = BASE + "isURL"
        private val IS_EMAIL = BASE + "isEMail"
        private val REQUIRES_INPUT = BASE + "requiresInput"
        private val MESSAGE = BASE + "message"
        private val PLACEHOLDER_TEXT = BASE + "placeholderText"
        private val REQUEST_CODE = BASE + "requestCode"
        private val ERROR_DIALOG = BASE + "errorDialog"
        private val NUMERIC_INPUT = BASE + "numericInput"
        private val DELAY_SHOW_KEYBOARD = BASE + "delayKeyboardShow"
        private val SECURE_FIELD = BASE + "secureField"
        @JvmField
        val INPUT_VALUE = BASE + "inputValue"
        val OUTPUT_CODE = BASE + "outputCode"

        @JvmField
        val BAD_URL = 2
        @JvmField
        val BAD_EMAIL = 3

        /**
         * There is no target fragment here, so if updateCallback is left null, no result is
         * delivered.
         */
        fun newRequiredNumericInstanceWithCallback(requestCode: Int,
                                           title: String,
                                           message: String,
                                           placeholder: String,
                                           delayShowKeyboard: Boolean,
                                           secureField: Boolean,
                                           updateCallback : ((Activity?, Boolean, String) -> Unit)? = null): TextEditDialogFragment {
            // The numeric-input argument is true here, while secureField is passed through from
            // the caller.
            return newRequiredSingleLineInstance(
                    null,
                    requestCode,
                    title,
                    message,
                    true,
                    delayShowKeyboard,
                    secureField,
                    placeholder).also {
                it.updateCallback = updateCallback
                // Kept across recreation, which would otherwise drop the callback.
                it.retainInstance = true
            }
        }

        fun newRequiredSingleLineInstanceWithCallback(requestCode: Int,
                                           title: String,
                                           message: String,
                                           placeholder: String,
                                           delayShowKeyboard: Boolean,
                                           updateCallback : ((Activity?, Boolean, String) -> Unit)? = null): TextEditDialogFragment {
            // Same as the numeric factory, but numeric input and secure entry are both off.
            return newRequiredSingleLineInstance(
                    null,
                    requestCode,
                    title,
                    message,
                    false,
                    delayShowKeyboard,
                    false,
                    placeholder).also {
                it.updateCallback = updateCallback
                // Kept across recreation, which would otherwise drop the callback.
                it.retainInstance = true
            }
        }

        /**
         * Always starts with empty text, and REQUIRES_INPUT makes OK start disabled until the user
         * types something.
         */
        @JvmStatic
        fun newRequiredSingleLineInstance(targetFragment: Fragment?,
                                          requestCode: Int,
                                          title: String,
                                          message: String,
                                          numericInput: Boolean,
                                          delayShowKeyboard: Boolean,
                                          secureField: Boolean,
                                          placeholder: String): TextEditDialogFragment {
            val extras = Bundle().apply {
                putBoolean(REQUIRES_INPUT, true)
                putString(PLACEHOLDER_TEXT, placeholder)
                putString(MESSAGE, message)
                putBoolean(NUMERIC_INPUT, numericInput)
                putBoolean(DELAY_SHOW_KEYBOARD, delayShowKeyboard)
                putBoolean(SECURE_FIELD, secureField)
            }

            // The target is passed as null and set afterwards, which gives the same result as
            // passing it through.
            return newSingleLineInstance(null, requestCode, title, "", extras).also {
                if (targetFragment != null) {
                    it.setTargetFragment(targetFragment, requestCode)
                }
            }
        }

        @JvmStatic
        fun newSingleLineInstance(targetFragment: Fragment?,
                                  requestCode: Int,
                                  title: String,
                                  initialText: String,
                                  extraArgs: Bundle? = null): TextEditDialogFragment {
            return newInstance(targetFragment, requestCode, title, initialText, false, extraArgs)
        }

        @JvmStatic
        fun newMultiLineInstance(targetFragment: Fragment?,
                                 requestCode: Int,
                                 title: String,
                                 initialText: String,
                                 extraArgs: Bundle? = null): TextEditDialogFragment {
            return newInstance(targetFragment, requestCode, title, initialText, true, extraArgs)
        }

        @JvmStatic
        fun newUrlInstance(targetFragment: Fragment?,
                           requestCode: Int,
                           title: String,
                           initialText: String,
                           multiLine: Boolean,
                           extraArgs: Bundle? = null): TextEditDialogFragment {
            // IS_URL is put first and extraArgs merged over it, so a caller-supplied IS_URL in
            // extraArgs takes precedence.
            val urlExtras = Bundle().apply { putBoolean(IS_URL, true) }
            if (extraArgs != null) {
                urlExtras.putAll(extraArgs)
            }
            return newInstance(targetFragment, requestCode, title, initialText, multiLine, urlExtras)
        }

        @JvmStatic
        fun newEmailInstance(targetFragment: Fragment?,
                             requestCode: Int,
                             title: String,
                             initialText: String,
                             multiLine: Boolean,
                             extraArgs: Bundle? = null): TextEditDialogFragment {
            // As with URLs, any IS_EMAIL value in extraArgs overrides the true set here.
            val emailExtras = Bundle().apply { putBoolean(IS_EMAIL, true) }
            if (extraArgs != null) {
                emailExtras.putAll(extraArgs)
            }
            return newInstance(targetFragment, requestCode, title, initialText, multiLine, emailExtras)
        }

        @JvmStatic
        fun newInstance(targetFragment: Fragment?,
                        requestCode: Int,
                        title: String,
                        initialText: String,
                        multiLine: Boolean,
                        extraArgs: Bundle?): TextEditDialogFragment {
            // extraArgs are merged last, so a caller can replace the title, initial text or
            // multi-line flag under the same keys.
            val args = Bundle().apply {
                putString(TITLE, title)
                putString(INPUT_VALUE, initialText)
                putBoolean(IS_MULTILINE, multiLine)
                if (extraArgs != null) {
                    putAll(extraArgs)
                }
            }
            return TextEditDialogFragment().also { inst ->
                inst.arguments = args
                if (targetFragment != null) {
                    inst.setTargetFragment(targetFragment, requestCode)
                }
            }
        }
    }
}
