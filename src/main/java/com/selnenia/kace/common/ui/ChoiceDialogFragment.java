package com.selnenia.kace.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple dialog that displays a set of items that are mutually exclusive.
 */
public class ChoiceDialogFragment extends DialogFragment
{
   private static final String BASE = "com.selnenia.kace.k1mobile.ui.ChoiceDialogFragment.";

   /** Container for the selected item. */
   public static final String SELECTED = BASE + "selected";

   private static final String TITLE = BASE + "title";

   private static final String VALID_CHOICES = BASE + "validChoices";

   private boolean mResultSent = false;

   /** Creates a new ChoiceDialog with the specified title, valid choices, selected choices, and 'extra' data stored in the argument bundle. */
   public static ChoiceDialogFragment newInstance(String title, String[] validChoices, Long selectedValue,
         final Bundle extraArgs)
   {
      // The array index becomes the key, so for this form the selected value and the reported key
      // are positions. For example, choosing "b" from {"a","b"} gives 1.
      Map<Long, String> choices = new LinkedHashMap<Long, String>();
      for(int i=0; i<validChoices.length; i++)
         choices.put((long)i, validChoices[i]);
      
      return newInstance(title, choices, selectedValue, extraArgs);
   }

   /** Creates a new ChoiceDialog with the specified title, valid choices, selected choices, and 'extra' data stored in the argument bundle. */
   public static ChoiceDialogFragment newInstance(String title, Map<Long, String> validChoices,
        Long selectedValue, final Bundle extraArgs)
   {
      Bundle args = new Bundle();
      args.putString(TITLE, title);
      if(selectedValue != null)
         args.putLong(SELECTED, selectedValue);
      // The map must be a LinkedHashMap, because its insertion order defines the list positions
      // shown to the user.
      args.putSerializable(VALID_CHOICES, (LinkedHashMap<Long, String>)validChoices);
      
      if(extraArgs != null)
         args.putAll(extraArgs);

      ChoiceDialogFragment f = new ChoiceDialogFragment();
      f.setArguments(args);
      return f;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      String title = getArguments().getString(TITLE);
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(title == null ? "" : title);

      // These gets should NOT have a default value. We would not know if the 'default' was intended or not.
      final Long selectedVal;
      // A missing key means nothing is preselected. getIndex() then returns -1 and no item is
      // checked.
      if (getArguments().containsKey(SELECTED))
         selectedVal = getArguments().getLong(SELECTED);
      else
         selectedVal = null;

      final Map<Long, String> selection = (Map<Long, String>)getArguments().getSerializable(VALID_CHOICES);
            
      builder.setSingleChoiceItems(Arrays.copyOf(selection.values().toArray(), selection.values().size(), String[].class), getIndex(selection.keySet(), selectedVal),
         new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               // The chosen key is written back into the arguments, so both the result Intent and
               // the Callback see it.
               getArguments().putLong(SELECTED, getValue(selection.keySet(), which));
               // The result is sent before cancel(). The dismissal that follows calls
               // sendResult(0), which the guard then ignores.
               sendResult(DialogInterface.BUTTON_POSITIVE);
               dialog.cancel();
            }
         }
      );

      // Have to create and modify the dialog before returning it, otherwise the window will not be ready.
      Dialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(false);

      return dialog;
   }

   /** When the dialog is dismissed, sends a result code of 0 to the target. */
   @Override
   public void onDismiss(DialogInterface dialog)
   {
      // Closing the dialog without a pick reports 0, which is the "dismissed" result.
      if ((getActivity() != null) && !getActivity().isChangingConfigurations())
         sendResult(0);
      super.onDismiss(dialog);
   }

   /** Sends the result code to the target fragment. */
   protected void sendResult(int resultCode)
   {
      if (mResultSent == false)
      {
         mResultSent = true;

         Fragment targetFragment = getTargetFragment();
         if (targetFragment != null)
         {
            Intent data = new Intent();
            // SELECTED is put explicitly and then copied again with all the arguments. Both copies
            // hold the same value.
            if(getArguments().containsKey(SELECTED))
            data.putExtra(SELECTED, getArguments().getLong(SELECTED));
            data.putExtras(getArguments());

            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, data);
         }
         else if (getActivity() instanceof ChoiceDialogFragment.Callback)
         {
            ChoiceDialogFragment.Callback callback;
            callback = (ChoiceDialogFragment.Callback) getActivity();

            // The Activity Callback is used only when no target fragment is set.
            if (resultCode == DialogInterface.BUTTON_POSITIVE)
               callback.choiceDialogItemSelected(getArguments().getLong(SELECTED), getArguments());
            else if (resultCode == 0)
               callback.choiceDialogDismissed(getArguments());

         }
      }
   }
   
   /** Helper method to bring entity lists into ChoiceDialogFragment-friendly format. */
   public static <E extends NamedEntity> Map<Long, String> entitiesToStrings(List<E> entities)
   {
      Map<Long, String> entityList = new LinkedHashMap<Long, String>();
      // For duplicate ids, the later name is kept, but the entry stays at the position of the
      // first occurrence.
      for(E e : entities)
         entityList.put(e.id, ((NamedEntity) e).name);
      return entityList;
   }
   
   /** Helper method to bring entity lists into ChoiceDialogFragment-friendly format. */
   public static <E extends NamedEntity> Map<Long, String> entitiesToStrings(Map<Long, E> entities)
   {
      Map<Long, String> entityList = new LinkedHashMap<Long, String>();
      for(Long l : entities.keySet())
         entityList.put(l, ((NamedEntity) entities.get(l)).name);
      return entityList;
   }
   
   /** Helper method to extract the list index from the key Long value. */
   private static int getIndex(Set<Long> array, Long value)
   {
      // This is the position in the set's iteration order. It returns -1 when the value is not
      // found or is null.
      int i = 0;
      for(Long l : array)
      {
         if(l.equals(value))
            return i;
         i++;
      }
      return -1;
   }
   
   /** Helper method to extract the key value from the list index. */
   private static Long getValue(Set<Long> array, int index)
   {
      // This returns null when the index is outside the set.
      int i = 0;
      for(Long l : array)
      {
         if(index == i)
            return l;
         i++;
      }
      return null;
   }

   /** Callbacks for users of the ChoiceDialogFragment class. */
   public interface Callback
   {
      public void choiceDialogItemSelected(Long key, final Bundle extraArgs);
      public void choiceDialogDismissed(Bundle extraArgs);
   }
}
