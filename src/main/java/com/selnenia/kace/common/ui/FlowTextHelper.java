package com.selnenia.kace.common.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helper class providing a single method to pad text around a view of deferred size.
 */
public class FlowTextHelper
{
   /**
    * Pads a TextView containing body text around a view of specified size. Views are unique in that their layout is not
    * complete until one of the measure() methods are called. Thus, this method must be called either after
    * onMeasure() has been called (via overriding), or after the user knows the view has been measured in some other way.
    * 
    * @param text The text to be padded.
    * @param custom The view that text is to be padded around.
    * @param tv TextView displaying text.
    */
   public static void tryFlowText(String text, View custom, TextView tv)
   {
      // If anything fails before setText() is called, the TextView keeps its earlier text
      // unchanged. The custom view's layout params must be RelativeLayout.LayoutParams.
      try
      {
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) custom.getLayoutParams();

         int marginBottom = params.height;
         float paragraphTextSize = tv.getPaint().getTextSize();
         // The number of indented lines is the figure height divided by the text size. For
         // example, 120px over 40px text gives 3 lines, each indented by width + rightMargin.
         int linesToIndent = Math.round(marginBottom / paragraphTextSize);
         LeadingMarginSpan2Helper figureMargin = new LeadingMarginSpan2Helper(linesToIndent, params.width + params.rightMargin);
         SpannableString ss = new SpannableString(text);
         ss.setSpan(figureMargin, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

         tv.setText(ss);
         // Set as full width now that text is being padded around the custom
         // view.
         RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
         // Removing the RIGHT_OF rule lets the text span the full width from the next layout pass
         // onward.
         lparams.getRules()[RelativeLayout.RIGHT_OF] = 0;
      }
      catch (Exception e)
      {
         // do nothing
      }
   }
}
