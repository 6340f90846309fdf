package com.selnenia.kace.common.ui;

import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Observable;
import java.util.Observer;

/**
 * Uses the Observer pattern to notify observers when events occur.
 * Listens for specific scroll events then emits scroll event data to registered Observers.
 */
public class AdvancedListOnScrollListener implements AbsListView.OnScrollListener {

   private ListView mParentView;
   private long mPreviousEventTime = 0;
   private ScrollDirection mScrollDirection = new ScrollDirection();
   private ScrollSpeed mScrollSpeed = new ScrollSpeed();
   private ScrollPositionData mScrollPositionData = new ScrollPositionData();
   private ScrollState mScrollState = new ScrollState();

   public AdvancedListOnScrollListener(ListView parentView) {
      mParentView = parentView;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Events from any list other than the one given to the constructor are ignored.
      if (view.getId() == mParentView.getId()) {
         final int currentFirstVisibleItem = view.getFirstVisiblePosition();
         // Each computation runs only if someone observes it, so unobserved scrolls cost nothing.
         if (mScrollDirection.countObservers() > 0) {
            calculateScrollDirection(currentFirstVisibleItem, mScrollPositionData.getLastFirstVisiblePosition());
         }
         if (mScrollState.countObservers() > 0) {
            mScrollState.setScrollStateData(scrollState, currentFirstVisibleItem);
         }

      }
   }

   @Override
   public void onScroll(final AbsListView view, final int firstVisibleItem,
                        final int visibleItemCount, final int totalItemCount) {
      if (view.getId() == mParentView.getId()) {
         // Read before setScrollData below overwrites it, so direction and speed compare against
         // the previous event.
         final int lastFirstVisibleItemPublished = mScrollPositionData.getLastFirstVisiblePosition();
         // Trigger Calculations
         if (mScrollDirection.countObservers() > 0) {
            calculateScrollDirection(firstVisibleItem, lastFirstVisibleItemPublished);
         }
         if (mScrollSpeed.countObservers() > 0) {
            calculateSpeed(firstVisibleItem, lastFirstVisibleItemPublished);
         }
         mScrollPositionData.setScrollData(firstVisibleItem, visibleItemCount);

      }
   }

   /**
    * Add a scroll direction listener.
    *
    * @param observer an observable object that will be notified on direction changes. Observer is notified with a Boolean value. Boolean.TRUE indicates that the user scrolled up.
    */
   public void addScrollDirectionObserver(Observer observer) {
      if (observer != null) {
         mScrollDirection.addObserver(observer);
      }
   }

   /**
    * Add a scroll speed listener
    *
    * @param observer an observable object that will be notified about changes in scroll speed.
    *                 observer is notified with a Double value,the unit of measurement is event/second
    */
   public void addScrollSpeedObserver(Observer observer) {
      if (observer != null) {
         mScrollSpeed.addObserver(observer);
      }
   }

   /**
    * Additional register notifications for state changes in scrolling.
    *
    * @param observer an observable object that will be notified when the inner listener fires its method.
    *                 Observer is notified with a {@link ScrollState.Data} object that holds key data fields.
    */
   public void addScrollStateObserver(Observer observer) {
      if (observer != null) {
         mScrollState.addObserver(observer);
      }
   }

   public void addScrollPositionDataObserver(Observer observer) {
      if (observer != null) {
         mScrollPositionData.addObserver(observer);
      }
   }

   /** @return the last published top visible item. This is 0 until at least one scroll event fires. */
   public int getLastFirstVisibleItem() {
      return mScrollPositionData.getLastFirstVisiblePosition();
   }

   /**
    * Resets the scroll direction to "not scrolling up" and notifies the direction observers.
    */
   public void reset() {
      mScrollDirection.setScrollDirection(false);
   }


   private void calculateScrollDirection(final int currentFirstVisibleItem, final int lastFirstVisibleItemPublished) {
      // Scroll Direction Calculations
      if (currentFirstVisibleItem > lastFirstVisibleItemPublished) {
         mScrollDirection.setScrollDirection(false);

      } else if (currentFirstVisibleItem < lastFirstVisibleItemPublished) {
         mScrollDirection.setScrollDirection(true);
      }
   }

   private void calculateSpeed(int currentFirstVisibleItem, int lastFirstVisibleItemPublished) {
      // Speed is only captured when the visible position changes.
      if (lastFirstVisibleItemPublished != currentFirstVisibleItem) {
         final long currentTime = System.currentTimeMillis();
         // Units: Quanta/ms
         final double quantaPerMilli = 1.0 / (currentTime - mPreviousEventTime);
         // Multiply by 1000 to get events/second
         final double quantaPerSecond = quantaPerMilli * 1000.0;
         mPreviousEventTime = currentTime;
         mScrollSpeed.setScrollSpeed(quantaPerSecond);
      }
   }

   /** Notifications about scroll speed. */
   public class ScrollSpeed extends Observable {

      private Double mSpeed = 0D;

      public void setScrollSpeed(double speed) {
         mSpeed = speed;
         // Notify all registered observers.
         setChanged();
         notifyObservers(mSpeed);
      }
   }

   /** A class that notifies observers over scrolling state changes. */
   public class ScrollState extends Observable {

      /**
       * Updates the instance's data fields, then notifies all registered observers
       * with a reference to the data object.
       */
      public void setScrollStateData(int state, int lastFirstVisibleItem) {
         // One Data object is reused and changed in place, so observers that keep the reference
         // later see newer values.
         mScrollStateData.state = state;
         mScrollStateData.lastFirstVisibleItem = lastFirstVisibleItem;
         setChanged();
         notifyObservers(mScrollStateData);
      }

      private Data mScrollStateData = new Data();

      /** A data object that holds ScrollState details.  */
      public class Data {

         /**
          * Integer.MAX_VALUE marks that no scroll state has been reported yet.
          */
         public int state = Integer.MAX_VALUE;
         public int lastFirstVisibleItem = 0;
      }

   }

   /** Notifications about scroll direction. Boolean.TRUE indicates the user scrolled up. */
   public class ScrollDirection extends Observable {

      private Boolean mScrollUp = false;

      public void setScrollDirection(boolean isScrollUp) {
         mScrollUp = isScrollUp;
         setChanged();
         notifyObservers(mScrollUp);
      }
   }

   /** Data about scroll position. */
   public class ScrollPositionData extends Observable {

      void setScrollData(int lastFirstVisibleItem, int visibleItemCount) {
         mScrollData.lastFirstVisibleItem = lastFirstVisibleItem;
         mScrollData.visibleItemCount = visibleItemCount;
         setChanged();
         notifyObservers(mScrollData);
      }

      /**
       * Returns the first visible position from the last published scroll event.
       */
      int getLastFirstVisiblePosition() {
         return mScrollData.lastFirstVisibleItem;
      }

      private Data mScrollData = new Data();

      /** A data object that holds scroll position details. Note, getting this data is not thread safe. */
      public class Data {

         public int lastFirstVisibleItem = 0;
         public int visibleItemCount = 0;
      }
   }

}
