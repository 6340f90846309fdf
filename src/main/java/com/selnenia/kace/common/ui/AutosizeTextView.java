/*
 * Shrinks the text size until the current text fits inside the view's width and height. The font
 * limits come from the minimumFontSize and maximumFontSize attributes when the view is built from
 * XML, or else the defaults of 12 and 20. The fitting runs at the start of every onDraw, before
 * the normal drawing. It does nothing unless the text differs from the string it last fitted.
 */
package com.selnenia.kace.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.R;

/***
 * TextView that is able to autosize its text to fill the space available.
 */
public class AutosizeTextView extends TextView
{
   static final String TAG = AutosizeTextView.class.getSimpleName();

   String latestValue;

   /**
    * Kept in the units that setTextSize(float) expects, not in pixels.
    */
   float mMinimumFontSize = 12, mMaximumFontSize = 20;

   public AutosizeTextView(Context context)
   {
      super(context);
      initialize(context, null, 0);
   }

   public AutosizeTextView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      initialize(context, attrs, 0);
   }

   public AutosizeTextView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      initialize(context, attrs, defStyle);
   }

   protected void initialize(Context context, AttributeSet attrs, int defStyle)
   {
      if (attrs != null)
      {
         TypedArray a;

         a = context.obtainStyledAttributes(attrs, R.styleable.AutosizeTextView, defStyle, 0);

         // getDimension returns pixels, and dividing by density turns that back into the unit
         // value. For example, 16dp at density 2 gives 32px, which becomes 16. The default 12 *
         // density likewise comes back as 12.
         mMinimumFontSize = a.getDimension(R.styleable.AutosizeTextView_minimumFontSize, 12 * getResources().getDisplayMetrics().density);
         mMinimumFontSize = mMinimumFontSize / getResources().getDisplayMetrics().density;

         mMaximumFontSize = a.getDimension(R.styleable.AutosizeTextView_maximumFontSize, 20 * getResources().getDisplayMetrics().density);
         mMaximumFontSize = mMaximumFontSize / getResources().getDisplayMetrics().density;

         a.recycle();
      }
   }

   @Override
   protected void onDraw(@NonNull Canvas canvas)
   {
      fitToCanvas();
      super.onDraw(canvas);
   }

   protected void fitToCanvas()
   {
      CharSequence str = getText();
      // Remembering the last fitted string means a redraw with the same text keeps the size
      // already chosen.
      if (!str.toString().equals(latestValue))
         latestValue = str.toString();
      else
         return;

      // Fitting always starts again from the maximum size, so a shorter new string can grow back
      // to full size.
      float currentFontSize = mMaximumFontSize;
      int canvasWidth = this.getWidth();
      int canvasHeight = this.getHeight();

      setTextSize(currentFontSize);

      Rect textBounds = new Rect();
      getPaint().getTextBounds(str.toString(), 0, str.length(), textBounds);
      int currentHeight = textBounds.height();
      int currentWidth = textBounds.width();

      // Resize while still too big.
      while ((currentWidth > canvasWidth || currentHeight > canvasHeight) && currentFontSize > mMinimumFontSize
            && currentFontSize <= mMaximumFontSize)
      {
         currentFontSize--;
         setTextSize(currentFontSize);

         // Get the text bounds and see if it needs to be resized again.
         getPaint().getTextBounds(str.toString(), 0, str.length(), textBounds);
         currentHeight = textBounds.height();
         currentWidth = textBounds.width();
      }
   }
}
