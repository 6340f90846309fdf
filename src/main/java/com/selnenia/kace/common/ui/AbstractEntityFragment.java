package com.selnenia.kace.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;

/**
 * Fragment which displays the detail of one {@link Entity}. It holds three views in one frame:
 * the detail view made by the subclass, an empty view and a loading view, and shows one of them
 * at a time. The host activity drives it through showEmpty(), showLoading() and render().
 *
 * @param <T> The entity type displayed.
 * @param <E> The listener the host activity implements to receive this fragment's events.
 */
public abstract class AbstractEntityFragment<T extends Entity, E extends AbstractEntityFragment.EventListener>
        extends BaseFragment {

    /**
     * Implemented by the activities that host an entity fragment; each fragment extends it with
     * its own events.
     */
    public interface EventListener {
    }

    private enum Display { EMPTY, LOADING, DETAIL }

    /**
     * Null when the host does not implement EventListener. The cast is unchecked, so a host that
     * implements EventListener but not E fails only where the listener is used.
     */
    private E mEventListener;

    private FrameLayout mFrame;
    private View mDetailView;
    private View mEmptyView;
    private View mLoadingView;
    private int mEmptyLayoutId = 0;
    private int mLoadingLayoutId = 0;

    /** What is shown; may be set before the views exist, and is applied once they do. */
    private Display mDisplay = Display.EMPTY;

    /** An entity handed to render() before the detail view existed, filled in once it does. */
    private T mPendingEntity;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EventListener) {
            mEventListener = (E) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEventListener = null;
    }

    /**
     * @return the host activity as this fragment's listener, or null while detached or when the
     * host does not implement it.
     */
    protected E getEventListener() {
        return mEventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame exists before the subclass makes its view, so setLoadingView() and
        // setEmptyView() may be called from onCreateDetailView().
        mFrame = new FrameLayout(getActivity());
        // Children stack as empty, loading, then detail. replaceStateView() reinserts at the old
        // index to keep this order.
        mEmptyView = createStateView(inflater, mEmptyLayoutId, false);
        mLoadingView = createStateView(inflater, mLoadingLayoutId, true);
        mFrame.addView(mEmptyView);
        mFrame.addView(mLoadingView);
        mDetailView = onCreateDetailView(inflater, mFrame, savedInstanceState);
        mFrame.addView(mDetailView);
        // Applies a state chosen before the view existed, for example by a showLoading() call made
        // earlier.
        applyDisplay();
        return mFrame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled here, after onCreateView(), so the subclass's detail view is complete. The field
        // is cleared first so the entity is filled only once.
        if (mPendingEntity != null) {
            T entity = mPendingEntity;
            mPendingEntity = null;
            fill(entity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFrame = null;
        mDetailView = null;
        mEmptyView = null;
        mLoadingView = null;
    }

    /**
     * Makes the view shown for the empty or the loading state: the given layout, or by default
     * nothing for the empty state and a centred progress spinner for the loading state.
     */
    private View createStateView(LayoutInflater inflater, int layoutId, boolean loading) {
        if (layoutId != 0) {
            // Inflated against the frame but not attached, so the XML root's layout attributes
            // become FrameLayout params.
            return inflater.inflate(layoutId, mFrame, false);
        }
        if (loading) {
            ProgressBar progress = new ProgressBar(getActivity());
            progress.setIndeterminate(true);
            progress.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return progress;
        }
        return new View(getActivity());
    }

    /**
     * Sets the layout shown when there is no entity to display.
     */
    public void setEmptyView(int layoutId) {
        mEmptyLayoutId = layoutId;
        if (mFrame != null) {
            mEmptyView = replaceStateView(mEmptyView, layoutId, false);
        }
    }

    /**
     * Sets the layout shown while the entity is loading.
     */
    public void setLoadingView(int layoutId) {
        mLoadingLayoutId = layoutId;
        if (mFrame != null) {
            mLoadingView = replaceStateView(mLoadingView, layoutId, true);
        }
    }

    private View replaceStateView(View old, int layoutId, boolean loading) {
        int index = mFrame.indexOfChild(old);
        mFrame.removeView(old);
        View view = createStateView(LayoutInflater.from(getActivity()), layoutId, loading);
        mFrame.addView(view, index);
        applyDisplay();
        return view;
    }

    /** Shows the empty view in place of the detail. */
    public void showEmpty() {
        mDisplay = Display.EMPTY;
        applyDisplay();
    }

    /** Shows the loading view in place of the detail. */
    public void showLoading() {
        mDisplay = Display.LOADING;
        applyDisplay();
    }

    /**
     * Fills the detail view with the entity and shows it. Before the view exists the entity is
     * kept and filled in when the view is made.
     */
    public void render(T entity) {
        mDisplay = Display.DETAIL;
        if (mDetailView != null) {
            // Cleared so an older pending entity cannot later overwrite this one.
            mPendingEntity = null;
            fill(entity);
        } else {
            mPendingEntity = entity;
        }
        applyDisplay();
    }

    private void applyDisplay() {
        if (mFrame == null) {
            return;
        }
        mEmptyView.setVisibility(mDisplay == Display.EMPTY ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(mDisplay == Display.LOADING ? View.VISIBLE : View.GONE);
        // The detail view is null while onCreateDetailView() runs, and setEmptyView() or
        // setLoadingView() may call this then.
        if (mDetailView != null) {
            mDetailView.setVisibility(mDisplay == Display.DETAIL ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scrolls the detail view back to its top. Subclasses whose detail scrolls inside a child view
     * scroll that view instead.
     */
    public void scrollToTop() {
        if (mDetailView != null) {
            // scrollTo() moves this view's own content. A detail view that is not itself
            // scrollable shows no change.
            mDetailView.scrollTo(0, 0);
        }
    }

    /**
     * Creates the view that displays the entity.
     *
     * @param inflater  inflater to make the view with
     * @param container the frame the view is placed in (not attached by the subclass)
     */
    protected abstract View onCreateDetailView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /**
     * Writes the entity into the detail view.
     */
    protected abstract void fill(T entity);
}
