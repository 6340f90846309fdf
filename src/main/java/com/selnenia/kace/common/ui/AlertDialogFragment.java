package com.selnenia.kace.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * A simple dialog that displays a message. If no positive button is given, a default OK button is shown so that the
 * user has a way to close the dialog. It may have as many as three buttons. If a five argument newInstance() is used
 * then only a positive button is created. If a six argument newInstance() is used then positive and negative buttons
 * are available. If a seven argument newInstance() is used then positive, negative, and neutral buttons are available
 * to the caller. Implement the alertDialogXxxButtonClicked() callback methods as necessary.
 */
public class AlertDialogFragment extends DialogFragment
{
   /**
    * Because extraArgs is merged into the same bundle last, an extra key equal to one of these
    * keys would replace that value.
    */
   private static final String BASE = "com.selnenia.kace.common.ui.AlertDialogFragment.";
   /** The message's string resource id. */
   protected static final String MESSAGE_ID = BASE + "messageId";
   /** The message's actual string. */
   protected static final String MESSAGE_STR = BASE + "messageStr";
   /** The icon's resource id. */
   protected static final String ICON_ID = BASE + "iconId";
   /** The positive button's string resource id. */
   protected static final String POSITIVE_BUTTON_ID = BASE + "positiveButtonId";
   /** The negative button's string resource id. */
   protected static final String NEGATIVE_BUTTON_ID = BASE + "negativeButtonId";
   /** The neutral button's string resource id. */
   protected static final String NEUTRAL_BUTTON_ID = BASE + "neutralButtonId";
   /** The message's title resource id. */
   protected static final String TITLE_ID = BASE + "titleId";
   /** The title's actual string. */
   protected static final String TITLE_STR = BASE + "titleStr";

   /**
    * These values are the resultCode handed to the target fragment's onActivityResult(), and they
    * pick the Callback method.
    */
   public static final int ALERT_DIALOG_POSITIVE_BUTTON_CLICKED = 0;
   public static final int ALERT_DIALOG_NEGATIVE_BUTTON_CLICKED = 1;
   public static final int ALERT_DIALOG_NEUTRAL_BUTTON_CLICKED = 2;

   /**
    * Makes sure one dialog instance reports at most one result, even if several clicks arrive.
    */
   private boolean mResultSent = false;

   /**
    * Creates a new AlertDialogFragment object with the specified title, messages, buttons labels, icon and 'extra' data
    * stored in the arguments bundle.
    */
   public static AlertDialogFragment newInstance(Object title, Object message, int positiveButtonTextId,
         int negativeButtonTextId, int neutralButtonTextId, int iconId, Bundle extraArgs)
   {
      // Values go through setArguments() so that Android can restore them when it recreates the
      // fragment.
      AlertDialogFragment f = new AlertDialogFragment();
      f.setArguments(f.createArguments(title, message, positiveButtonTextId, negativeButtonTextId, neutralButtonTextId,
            iconId, extraArgs));
      return f;
   }

   /** Creates a new AlertDialogFragment object with the specified title, messages, buttons labels, icon. */
   public static AlertDialogFragment newInstance(Object title, Object message, int positiveButtonTextId,
         int negativeButtonTextId, int iconId, Bundle extraArgs)
   {
      AlertDialogFragment f = new AlertDialogFragment();
      // A null neutral id stores no neutral key, so no neutral button is shown.
      f.setArguments(f.createArguments(title, message, positiveButtonTextId, negativeButtonTextId, null, iconId,
            extraArgs));
      return f;
   }

   /**
    * Creates a new AlertDialogFragment object with the specified title, messages, buttons labels, icon, and 'extra' data
    * stored in the arguments bundle.
    */
   public static AlertDialogFragment newInstance(Object title, Object message, int positiveButtonTextId, int iconId,
         Bundle extraArgs)
   {
      AlertDialogFragment f = new AlertDialogFragment();
      f.setArguments(f.createArguments(title, message, positiveButtonTextId, null, null, iconId, extraArgs));
      return f;
   }

   /** Creates arguments for a fragment that displays alert dialogs. */
   public Bundle createArguments(Object title, Object message, Integer posButtonId, 
         Integer negButtonId, Integer neutralButtonId, Integer iconId, Bundle extraArgs)
   {
      Bundle args = new Bundle();
      // The title may be a String or an Integer resource id. Any other type, including null,
      // stores nothing, and the dialog then has no title.
      if (title instanceof String)
         args.putString(TITLE_STR, (String) title);
      else if (title instanceof Integer)
         args.putInt(TITLE_ID, (Integer) title);

      if (message instanceof String)
         args.putString(MESSAGE_STR, (String) message);
      else if (message instanceof Integer)
         args.putInt(MESSAGE_ID, (Integer) message);

      // A null id leaves its key out, and onCreateDialog() uses the presence of the key to decide
      // whether that button exists.
      if (posButtonId != null)
         args.putInt(POSITIVE_BUTTON_ID, posButtonId);

      if (negButtonId != null)
         args.putInt(NEGATIVE_BUTTON_ID, negButtonId);
      
      if (neutralButtonId != null)
         args.putInt(NEUTRAL_BUTTON_ID, neutralButtonId);

      if (iconId != null)
         args.putInt(ICON_ID, iconId);

      // The extras travel with every result, both in the Intent and in the Callback bundle, so
      // callers can tell their dialogs apart.
      if (extraArgs != null)
         args.putAll(extraArgs);

      return args;
   }

   /** {@inheritDoc} */
   @Override
   public Dialog onCreateDialog(Bundle savedState)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      // A literal string takes precedence over a resource id when both keys are present.
      if (getArguments().containsKey(TITLE_STR))
         builder.setTitle(getArguments().getString(TITLE_STR));
      else if (getArguments().containsKey(TITLE_ID))
         builder.setTitle(getString(getArguments().getInt(TITLE_ID)));

      if (getArguments().containsKey(MESSAGE_STR))
         builder.setMessage(getArguments().getString(MESSAGE_STR));
      else if (getArguments().containsKey(MESSAGE_ID))
         builder.setMessage(getString(getArguments().getInt(MESSAGE_ID)));

      if (getArguments().containsKey(ICON_ID))
         builder.setIcon(getArguments().getInt(ICON_ID));

      // When no positive id is stored, a literal "OK" button is added so the dialog can still be
      // closed, because outside touches do not cancel it.
      if (!getArguments().containsKey(POSITIVE_BUTTON_ID)
            && !getArguments().containsKey(POSITIVE_BUTTON_ID) && !getArguments().containsKey(POSITIVE_BUTTON_ID))
      {
         // Default OK button.
         builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
               sendResult(ALERT_DIALOG_POSITIVE_BUTTON_CLICKED);
            }
         });
      }
      else
      {
         // Each button is created only when its key was stored.
         if (getArguments().containsKey(POSITIVE_BUTTON_ID))
         {
            builder.setPositiveButton(getArguments().getInt(POSITIVE_BUTTON_ID), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int whichButton)
               {
                  sendResult(ALERT_DIALOG_POSITIVE_BUTTON_CLICKED);
               }
            });
         }

         if (getArguments().containsKey(NEGATIVE_BUTTON_ID))
         {
            builder.setNegativeButton(getArguments().getInt(NEGATIVE_BUTTON_ID), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int whichButton)
               {
                  sendResult(ALERT_DIALOG_NEGATIVE_BUTTON_CLICKED);
               }
            });
         }

         if (getArguments().containsKey(NEUTRAL_BUTTON_ID))
         {
            builder.setNeutralButton(getArguments().getInt(NEUTRAL_BUTTON_ID), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int whichButton)
               {
                  sendResult(ALERT_DIALOG_NEUTRAL_BUTTON_CLICKED);
               }
            });
         }
      }

      // Have to create and modify the dialog before returning it, otherwise the window will not be ready.
      Dialog dialog = builder.create();

      // Request the on-screen keyboard to be shown.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      // Touching outside does not close the dialog. The back key can still cancel it, and that
      // path does not call sendResult().
      dialog.setCanceledOnTouchOutside(false);

      return dialog;
   }

   /** Sends the result code to the target fragment and close the dialog. */
   protected void sendResult(int resultCode)
   {
      // Once a result has been sent, any later calls do nothing.
      if (mResultSent == false)
      {
         mResultSent = true;
         // The dialog is dismissed before any listener runs.
         dismiss();

         Fragment targetFragment = getTargetFragment();
         // A target fragment takes precedence, and the Activity Callback is used only when no
         // target is set. The Intent carries the full arguments bundle.
         if (targetFragment != null)
         {
            int requestCode = getTargetRequestCode();
            Intent data = new Intent();
            data.putExtras(getArguments());
            targetFragment.onActivityResult(requestCode, resultCode, data);
         }
         else if (getActivity() instanceof AlertDialogFragment.Callback)
         {
            AlertDialogFragment.Callback callback;
            callback = (AlertDialogFragment.Callback) getActivity();

            // Result codes other than the three constants are ignored.
            if (resultCode == ALERT_DIALOG_POSITIVE_BUTTON_CLICKED)
               callback.alertDialogPositiveButtonClicked(getArguments());
            else if (resultCode == ALERT_DIALOG_NEGATIVE_BUTTON_CLICKED)
               callback.alertDialogNegativeButtonClicked(getArguments());
            else if (resultCode == ALERT_DIALOG_NEUTRAL_BUTTON_CLICKED)
               callback.alertDialogNeutralButtonClicked(getArguments());
         }
      }
   }

   /** Callbacks for users of the AlertDialogFragment class. */
   public interface Callback
   {
      /**
       * The bundle is the dialog's full arguments, including any extras.
       */
      public abstract void alertDialogPositiveButtonClicked(Bundle extraArgs);

      public abstract void alertDialogNegativeButtonClicked(Bundle extraArgs);
      
      public abstract void alertDialogNeutralButtonClicked(Bundle extraArgs);
   }
}
