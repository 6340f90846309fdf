/*
 * Connects a TicketDetailFragment to the views of its layout and later undoes that connection. The
 * constructor looks up each required view through the Finder and stores it, type-checked, into the
 * fragment's fields. It also attaches click or long-click listeners that forward to the fragment's
 * handler methods. Views that get a listener are also held in private fields here, so unbind can
 * detach those listeners. unbind is meant to run once after construction: it clears the fragment's
 * fields and the listeners, and a second call throws.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.common.ui.WrappingViewPager;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.MultilineImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * Implements Unbinder so the owner can hold one object whose unbind releases every view reference
 * and listener the constructor set. The type parameter lets a subclass of TicketDetailFragment be
 * bound through the same field and handler names.
 */
public class TicketDetailFragment_ViewBinding<T extends TicketDetailFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null as the marker that the bindings
   * are already cleared.
   */
  protected T target;

  /**
   * Each view field here holds a view that was given a listener, so unbind can still reach it
   * after the fragment's own field has been nulled. Views bound without listeners are not kept.
   */
  private View view2131296922;

  private View view2131296921;

  private View view2131296906;

  private View view2131296915;

  private View view2131296912;

  private View view2131296917;

  private View view2131296910;

  private View view2131296904;

  private View view2131296891;

  private View view2131296890;

  private View view2131296907;

  private View view2131296920;

  private View view2131296892;

  private View view2131296914;

  private View view2131296913;

  /**
   * Bindings are made in call order. If a required view is missing or has the wrong type, an
   * exception stops the constructor partway, and the fragment fields set before that point stay
   * assigned.
   */
  public TicketDetailFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The quoted text names the field and
    // methods that depend on this view, so the error message points at the failing binding.
    view = finder.findRequiredView(source, R.id.ticketTitle, "field 'mTitleItem' and method 'onClickTicketTitle'");
    // castView checks the view against ValueItemView and throws with the given description on a
    // mismatch, so a wrong layout fails here with a named field rather than later.
    target.mTitleItem = finder.castView(view, R.id.ticketTitle, "field 'mTitleItem'", ValueItemView.class);
    // Kept separately because unbind nulls mTitleItem before it removes this view's listener.
    view2131296922 = view;
    // DebouncingOnClickListener drops any click that arrives before a re-enable step it posts to
    // the main thread has run, so a fast double tap calls the handler once. The flag is shared by
    // all such listeners, so a tap on another item in that window is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketTitle(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketSummary, "field 'mSummaryItem' and method 'onClickTicketSummary'");
    target.mSummaryItem = finder.castView(view, R.id.ticketSummary, "field 'mSummaryItem'", ValueItemView.class);
    view2131296921 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketSummary(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketImpact, "field 'mImpactItem' and method 'onClickTicketImpact'");
    target.mImpactItem = finder.castView(view, R.id.ticketImpact, "field 'mImpactItem'", ValueItemView.class);
    view2131296906 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketImpact(p0);
      }
    });
    // Category has no handler, so findRequiredViewAsType does the lookup and type check in one
    // call, and no view field is kept for unbind.
    target.mCategoryItem = finder.findRequiredViewAsType(source, R.id.ticketCategory, "field 'mCategoryItem'", ValueItemView.class);
    view = finder.findRequiredView(source, R.id.ticketStatus, "field 'mStatusItem' and method 'onClickTicketStatus'");
    target.mStatusItem = finder.castView(view, R.id.ticketStatus, "field 'mStatusItem'", ValueItemView.class);
    view2131296917 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketStatus(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketPriority, "field 'mPriorityItem' and method 'onClickTicketPriority'");
    target.mPriorityItem = finder.castView(view, R.id.ticketPriority, "field 'mPriorityItem'", ValueItemView.class);
    view2131296910 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketPriority(p0);
      }
    });
    // The due date takes both a click and a long click, and the description lists all three
    // bindings that depend on this view.
    view = finder.findRequiredView(source, R.id.ticketDueDate, "field 'mDueDateItem', method 'onClickTicketDueDate', and method 'onLongClickTicketDueDate'");
    target.mDueDateItem = finder.castView(view, R.id.ticketDueDate, "field 'mDueDateItem'", ValueItemView.class);
    view2131296904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketDueDate(p0);
      }
    });
    // A plain OnLongClickListener with no debouncing. The fragment's boolean is returned to
    // Android, where true consumes the long press so no click fires on release.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickTicketDueDate(p0);
      }
    });
    // Like category, the queue is bound for display only, with no listener.
    target.mTicketQueue = finder.findRequiredViewAsType(source, R.id.ticketQueue, "field 'mTicketQueue'", ValueItemView.class);
    view = finder.findRequiredView(source, R.id.ticketAssignedTo, "field 'mOwnerItem', method 'onClickTicketAssignedTo', and method 'onLongClickTicketAssignedTo'");
    // The id is ticketAssignedTo but the field is mOwnerItem; the description string follows the
    // field name, not the id.
    target.mOwnerItem = finder.castView(view, R.id.ticketAssignedTo, "field 'mOwnerItem'", ImageValueItemView.class);
    view2131296891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketAssignedTo(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickTicketAssignedTo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketMachine, "field 'mMachineItem', method 'onClickTicketMachine', and method 'onLongClickTicketMachine'");
    target.mMachineItem = finder.castView(view, R.id.ticketMachine, "field 'mMachineItem'", ImageValueItemView.class);
    view2131296907 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketMachine(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickTicketMachine(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketSeeAlso, "field 'mSeeAlsoItem' and method 'onClickTicketSeeAlso'");
    target.mSeeAlsoItem = finder.castView(view, R.id.ticketSeeAlso, "field 'mSeeAlsoItem'", CountValueItemView.class);
    view2131296915 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketSeeAlso(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketReferrers, "field 'mReferrersItem' and method 'onClickTicketReferrers'");
    target.mReferrersItem = finder.castView(view, R.id.ticketReferrers, "field 'mReferrersItem'", CountValueItemView.class);
    view2131296912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketReferrers(p0);
      }
    });
    // The long-click handler bound here is onLongClickAsset, and the name must match the
    // fragment's method exactly for this call to compile.
    view = finder.findRequiredView(source, R.id.ticketAsset, "field 'mAssetItem', method 'onClickTicketAsset', and method 'onLongClickAsset'");
    target.mAssetItem = finder.castView(view, R.id.ticketAsset, "field 'mAssetItem'", ImageValueItemView.class);
    view2131296890 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketAsset(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickAsset(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketRelatedKBArticles, "field 'mRelatedArticlesItem' and method 'onClickTicketRelatedKBArticles'");
    // Cast only to the base ItemView, so the fragment field must be declared as ItemView or a
    // supertype of it for this assignment to compile.
    target.mRelatedArticlesItem = finder.castView(view, R.id.ticketRelatedKBArticles, "field 'mRelatedArticlesItem'", ItemView.class);
    view2131296913 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketRelatedKBArticles(p0);
      }
    });
    target.mCreatedItem = finder.findRequiredViewAsType(source, R.id.ticketCreated, "field 'mCreatedItem'", ValueItemView.class);
    target.mModifiedItem = finder.findRequiredViewAsType(source, R.id.ticketModified, "field 'mModifiedItem'", ValueItemView.class);
    view = finder.findRequiredView(source, R.id.ticketSubmitter, "field 'mSubmitterItem', method 'onClickTicketSubmitter', and method 'onLongClickTicketSubmitter'");
    target.mSubmitterItem = finder.castView(view, R.id.ticketSubmitter, "field 'mSubmitterItem'", ImageValueItemView.class);
    view2131296920 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketSubmitter(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickTicketSubmitter(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketCCList, "field 'mCCListItem' and method 'onClickTicketCCList'");
    target.mCCListItem = finder.castView(view, R.id.ticketCCList, "field 'mCCListItem'", ImageValueItemView.class);
    view2131296892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketCCList(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticketResolution, "field 'mResolutionItem' and method 'onClickTicketResolution'");
    // A layout that supplies any class other than MultilineImageValueItemView for this id fails
    // the cast at bind time.
    target.mResolutionItem = finder.castView(view, R.id.ticketResolution, "field 'mResolutionItem'", MultilineImageValueItemView.class);
    view2131296914 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketResolution(p0);
      }
    });
    // The last three bindings are containers with no listeners, bound by type only as
    // LinearLayout, WrappingViewPager and ScrollView.
    target.mTicketCustomFieldsGroup = finder.findRequiredViewAsType(source, R.id.ticketCustomFieldsGroup, "field 'mTicketCustomFieldsGroup'", LinearLayout.class);
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.ticketViewPager, "field 'mViewPager'", WrappingViewPager.class);
    target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the null check and the field writes below act on one reference.
    T target = this.target;
    // Guards against a second unbind. Without it, the first field write below would throw a
    // NullPointerException instead of this clearer error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the view hierarchy be collected while the fragment
    // object lives on, and any later access to these fields reads null.
    target.mTitleItem = null;
    target.mSummaryItem = null;
    target.mImpactItem = null;
    target.mCategoryItem = null;
    target.mStatusItem = null;
    target.mPriorityItem = null;
    target.mDueDateItem = null;
    target.mTicketQueue = null;
    target.mOwnerItem = null;
    target.mMachineItem = null;
    target.mSeeAlsoItem = null;
    target.mReferrersItem = null;
    target.mAssetItem = null;
    target.mRelatedArticlesItem = null;
    target.mCreatedItem = null;
    target.mModifiedItem = null;
    target.mSubmitterItem = null;
    target.mCCListItem = null;
    target.mResolutionItem = null;
    target.mTicketCustomFieldsGroup = null;
    target.mViewPager = null;
    target.mScroll = null;

    // Removes the forwarding listeners, which capture target, so a view that outlives this binding
    // no longer calls into the fragment.
    view2131296922.setOnClickListener(null);
    view2131296922 = null;
    view2131296921.setOnClickListener(null);
    view2131296921 = null;
    view2131296906.setOnClickListener(null);
    view2131296906 = null;
    view2131296917.setOnClickListener(null);
    view2131296917 = null;
    view2131296910.setOnClickListener(null);
    view2131296910 = null;
    view2131296904.setOnClickListener(null);
    // Only the five views that were given a long-click listener have it cleared; the constructor
    // set none on the others.
    view2131296904.setOnLongClickListener(null);
    view2131296904 = null;
    view2131296891.setOnClickListener(null);
    view2131296891.setOnLongClickListener(null);
    view2131296891 = null;
    view2131296907.setOnClickListener(null);
    view2131296907.setOnLongClickListener(null);
    view2131296907 = null;
    view2131296915.setOnClickListener(null);
    view2131296915 = null;
    view2131296912.setOnClickListener(null);
    view2131296912 = null;
    view2131296890.setOnClickListener(null);
    view2131296890.setOnLongClickListener(null);
    view2131296890 = null;
    view2131296913.setOnClickListener(null);
    view2131296913 = null;
    view2131296920.setOnClickListener(null);
    view2131296920.setOnLongClickListener(null);
    view2131296920 = null;
    view2131296892.setOnClickListener(null);
    view2131296892 = null;
    view2131296914.setOnClickListener(null);
    view2131296914 = null;

    // Set last, marking the binding cleared so a repeated unbind hits the check above.
    this.target = null;
  }
}
