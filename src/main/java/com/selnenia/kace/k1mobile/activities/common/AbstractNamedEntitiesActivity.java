/*
 * Lists the named entities of one parent entity, page by page, from the server. onCreate builds a
 * UI network listener that hands each loaded page, or a failure after an error dialog, to the
 * fetch listener's result listener. When more items are requested, the fetch listener asks the
 * subclass for a task for the parent's id, keeps the task's key, and runs it with that UI
 * listener. onStart takes the title and optional subtitle from the launching intent.
 */
package com.selnenia.kace.k1mobile.activities.common;

import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.fragments.common.GenericNamedEntityListFragment;

public abstract class AbstractNamedEntitiesActivity  extends
        AbstractK1MBaseListActivity<NamedEntity, NamedEntity_Paged> {
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.";
    /**
     * Key to retrieve the id of the entity whose named entities are listed
     */
    public static final String ENTITY_ID = BASE + "entityID";
    public static final String SUBTITLE = BASE + "subtitle";
    /**
     * Hides the inherited TITLE with its own key; onStart reads this key, not the superclass one.
     */
    public static final String TITLE = BASE + "title";

    public AbstractNamedEntitiesActivity() {
        super(NamedEntity_Paged.class);
    }

    @Override
    protected GenericNamedEntityListFragment createListFragment() {
        return new GenericNamedEntityListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSummaryNetListener = new OnNetUIListener<NamedEntity_Paged>(this,
                OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(NamedEntity_Paged namedEntityPaged) {
                mOnItemFetchRequestListener.getOnResultListener()
                        .onNetSuccess(namedEntityPaged);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                error(R.string.error, R.string.error_loading_items,
                        android.R.string.ok, e, true);
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(e);
            }
        };

        // Created after mSummaryNetListener, because each fetch request passes that listener to
        // the task and to execute.
        mOnItemFetchRequestListener = new OnItemFetchRequestListener<NamedEntity>() {
            @Override
            public void onItemFetchRequested(int offset, int pageSize) {
                // Falls back to 0 when the launching intent carries no entity id.
                long entityID = getIntent().getLongExtra(ENTITY_ID, 0);
                SpiceTask<NamedEntity_Paged> task =
                        getNamedEntitiesFromServer(entityID, mSummaryNetListener);
                // Kept so the inherited onSaveInstanceState saves it and onRestoreInstanceState
                // can reattach mSummaryNetListener to a request still pending.
                mNetworkRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task,
                        mNetworkRequestKey,
                        3000L, mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getIntent().getStringExtra(TITLE));
        // The title is set even when its extra is absent, but the subtitle is set only if its
        // extra is present.
        if (getIntent().hasExtra(SUBTITLE)) {
            setSubtitle(getIntent().getStringExtra(SUBTITLE));
        }
    }

    /**
     * Subclasses build the request for the given parent id; the result must go to the given
     * listener.
     */
    public abstract SpiceTask<NamedEntity_Paged> getNamedEntitiesFromServer(long entityID,
                                                            INetListener<NamedEntity_Paged> listener);
}
