package com.selnenia.kace.k1mobile.activities.common;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;

/**
 * Abstract activity used to display a named entity.
 * 
 * Has some well defined mechanisms for getting the data that should be show from an intent extras and the data should be obtained from the server.
 * Has some well defined mechanisms for displaying the data and passing events back to the activity.
 * 
 * Concrete implementations should provide concrete implementations of the createFragment(), loadEntity(..), and  handleError(..) methods.
 * 
 * @param <T>
 *           the entity type being displayed
 */
public abstract class AbstractEntityActivity<T extends NamedEntity, E extends AbstractEntityFragment.EventListener> 
                                             extends AbstractK1MBaseActivity implements AbstractEntityFragment.EventListener {

    private static final String BASE = "com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity.";
    public static final String ENTITY = BASE + "entityName";

    /**
     * Helper method which can be used to simplify the encoding of the arguments with the intent passed into the constructor.
     * 
     * @param intent
     *           Intent to add arguments to.
     * @param id
     *           The id of the domain object to view in the detail activity.
     * @param name
     *           The name of the domain object to view in the detail activity.
     */
    public static void encodeArguments(Intent intent, Long id, String name) {
        // These keys are read back in onCreate. The id is stored as a boxed Long, so a null id is
        // put as null.
        intent.putExtra("EntityID", id);
        intent.putExtra("EntityName", name);
    }

    T mEntity = null;
    String mEntityName = null;
    Long mEntityId = null;
    boolean mSavedInstanceAvailable = false;
    AbstractEntityFragment<T, E> mEntityFragment = null;
    
    private boolean mSkipRenderingOnRotation = false;

    /**
     * Saves the entity state to the bundle in order to perform screen rotation without issues.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the entity is saved. The id and name are read again from the intent extras on
        // recreate.
        outState.putSerializable(ENTITY, mEntity);
    }

    /**
     * Set whether the activity should re-render the entity after a rotation change (if the
     * activity data is being restored from a rotation change the activity render is called again
     * unless rerendering is skipped via this method.)
     */
    protected void setSkipRenderingOnRotation(boolean newSkip) {
        mSkipRenderingOnRotation = newSkip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore the entity state from the bundle if one is passed back
        mSavedInstanceAvailable = (savedInstanceState != null);
        if (mSavedInstanceAvailable) {
            // Unchecked cast. The saved value may be null if the entity had not loaded before the
            // state was saved.
            mEntity = (T) savedInstanceState.getSerializable(ENTITY);
        }

        // cache the data passed via the extras.
        mEntityId = getIntent().getExtras().getLong("EntityID");
        mEntityName = getIntent().getExtras().getString("EntityName");

        // Create the host UI.
        setContentViewWithDrawer(R.layout.activity_single_fragment);
        
        // Find the existing fragment, or create one if none is attached yet.
        FragmentManager fm = getFragmentManager();
        // After recreation the framework has already re-added the fragment, so reusing it avoids
        // stacking a second copy in the container.
        mEntityFragment = (AbstractEntityFragment<T, E>) fm.findFragmentById(R.id.fragmentContainer);
        if (mEntityFragment == null) {
            mEntityFragment = createFragment();
            fm.beginTransaction()
              .add(R.id.fragmentContainer, mEntityFragment)
              .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // begin rendering the title and subtitle. Use the cached name if we have one.
        if (mEntityName != null) {
            setTitle(mEntityName);
        }
        setSubtitleVisibility(View.GONE);
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        
        // start rendering the frame with the data available if the data is available
        if (mSavedInstanceAvailable && mEntity != null) {
            setTitle(mEntity.name);
            if(!mSkipRenderingOnRotation) {
                mEntityFragment.render(mEntity);
            }
        }
        // otherwise, display the loading dialog and load the network data.
        else {
            mEntityFragment.showLoading();

            // slight delay so the UI can update before the network data is requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only load the data if the activity is still showing.
                    if (isShowing()) {
                        loadEntity(mEntityId, new OnNetUIListener<T>(AbstractEntityActivity.this, OnNetListener.Timeout.DETECT) {
                            @Override
                            protected void onNetUISuccess(T result) {
                                mEntity = result;
                                setTitle(result.name);
                                mEntityFragment.render(result);
                            }

                            @Override
                            protected void onNetUIFailure(Throwable error) {
                                // handleError decides whether to leave. A true result goes back
                                // instead of finishing directly.
                                if (handleError(error)) {
                                    onBackPressed();
                                }
                            }
                        });
                    }
                }
            }, 250);
        }
    }

    /**
     * @return the entity fragment displayed in this activity.
     */
    protected AbstractEntityFragment<T, E> getEntityFragment() {
        return mEntityFragment;
    }
    
    /**
     * @return the entity displayed by this activity.
     */
    protected T getEntity() {
        return mEntity;
    }

    /**
     * @return the id of the entity that needs to be fetched ad displayed.
     */
    protected Long getEntityId() {
        return mEntityId;
    }
    
    /**
     * @return the name of the entity as passed in the intent extras or set via setEntityName.
     */
    protected String getEntityName() {
        return mEntityName;
    }

    protected void setEntityName(String mEntityName) {
        this.mEntityName = mEntityName;
    }

    /**
     * Updates the entity that is used within the Activity. Subclasses should call this method
     * as soon as the entity is available to keep in sync with the rest of the framework.
     */
    protected void updateEntity(T newEntity) {
        mEntity = newEntity;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so the destroyed fragment is not held. A late network callback that renders
        // after this would see null.
        mEntityFragment = null;
    }
    
    /**
     * Create the fragment instance that is required by this activity.
     */
    protected abstract AbstractEntityFragment<T, E> createFragment();
    
    /**
     * Initiate an entity load with the specified ID
     * @param entityId the ID of the entity to load
     * @param listener the listener to receive the load success/error callback.
     */
    protected abstract void loadEntity(Long entityId, INetListener<T> listener);
    
    /**
     * Handle any UI-related tasks specific to the error type.
     * 
     * @param error the error that happend while communication with the server.
     * @return true if the activity needs to be finished after the error processing is complete, false otherwise.
     */
    protected abstract boolean handleError(Throwable error);
}
