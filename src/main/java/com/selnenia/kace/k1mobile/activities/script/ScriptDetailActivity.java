package com.selnenia.kace.k1mobile.activities.script;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.fragments.script.ScriptDetailFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Shows one script's details, optionally for a chosen machine, and returns the run to the caller.
 */
public class ScriptDetailActivity extends AbstractEntityActivity<ScriptDetail, ScriptDetailFragment.EventListener> implements ScriptDetailFragment.EventListener
{
    /** Base string constant used by the other keys. */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.script.ScriptDetailActivity.";

    /** The key to access the script ID for the result intent data. */
    public static final String DATA_SCRIPT_ID = BASE + "script_id";

    /** The key to access the run ID for the result intent data. */
    public static final String DATA_RUN_ID = BASE + "run_id";

    private ScriptDetailFragment mDetailFragment = null;
    private ScriptDetail mScript = null;
    private String mOSName = "";
    /**
     * -1 means no machine was chosen and matches the default read from the intent in onCreate.
     */
    private Long mMachineId = -1L;
    private String mMachineName = "";
    private boolean mRefreshEntityDetail = false;

    /**
     * Opens up the Script Detailed view activity for a particular script ID (entity ID), with the
     * result being returned to the Activity that started it.
     *
     * @param activity is the Activity to return the results to.
     * @param requestCode is the request code used for returning results.
     * @param machineId is the ID of the machine
     * @param machineName is the name of the machine
     * @param entityId is the entity ID to load details for and render into the scripting activity.
     */
    public static void startActivityForResult(Activity activity, int requestCode, Long entityId, String entityName, String osName, Long machineId, String machineName)
    {
        Intent startingIntent = createActivity(activity, entityId, entityName, osName, machineId, machineName);
        activity.startActivityForResult(startingIntent, requestCode);
    }

    /**
     * Open up the Script Detailed view activity for a particular script (entity ID) from the given Activity.
     *
     * @param activity is the Activity to return the results to.
     * @param entityId is the entity ID to load details for and render into the scripting activity.
     */
    public static void startActivity(Activity activity, Long entityId, String entityName, String osName, Long machineId, String machineName)
    {
        Intent startingIntent = createActivity(activity, entityId, entityName, osName, machineId, machineName);
        activity.startActivity(startingIntent);
    }

    /**
     * Prepares an intent a call to startActivity for script details with the given parameters.
     *
     * @param from is the Activity to return the results to.
     * @param entityId is the entity ID to load details for and render into the scripting activity.
     */
    public static Intent createActivity(Activity from, Long entityId, String entityName, String osName, Long machineId, String machineName)
    {
        Intent startingIntent = new Intent(from, ScriptDetailActivity.class);
        // These extra keys must match the names read back in onCreate.
        startingIntent.putExtra("EntityID", entityId);
        startingIntent.putExtra("EntityName", entityName);
        startingIntent.putExtra("OSName", osName);
        startingIntent.putExtra("MachineId", machineId);
        startingIntent.putExtra("MachineName", machineName);
        return startingIntent;
    }

    @Override
    protected AbstractEntityFragment<ScriptDetail, ScriptDetailFragment.EventListener> createFragment() {
        return new ScriptDetailFragment();
    }

    @Override
    public void onFirstStart()
    {
        super.onFirstStart();

        // The fragment can only be fetched after the base first start, and the machine values read
        // in onCreate are handed to it here.
        mDetailFragment = (ScriptDetailFragment) getEntityFragment();
        mDetailFragment.setOSName(mOSName);
        mDetailFragment.setMachineID(mMachineId);
        mDetailFragment.setMachineName(mMachineName);
    }

    /**
     * Updates the fragment based on whether the selected machine is added to the script.
     *
     * @param machineId is the current machine ID.
     * @param scriptID is the current script ID.
     */
    protected void updateMachineDeploymentStatus(final Long machineId, final Long scriptID)
    {
        // Needs mScript to be loaded already; it is only called from the load success callback.
        boolean isDeployed = this.mScript.machines.contains(machineId);
        mDetailFragment.setMachineAddedToScript(isDeployed);
    }

    /**
     * Loads the information and sets up the view for this.
     *
     * @param entityId the script id
     */
    public void loadAndSetupView(final Long entityId)
    {
        loadEntity(entityId, new OnNetUIListener<ScriptDetail>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(ScriptDetail data) {
                mScript = data;

                setTitle(data.name);

                // The deployment status is only checked when a real machine was chosen, so -1
                // skips it.
                if (null != mMachineId && -1 != mMachineId) {
                    updateMachineDeploymentStatus(mMachineId, entityId);
                }
                mDetailFragment.render(data);
            }
            @Override
            protected void onNetUIFailure(Throwable ex) {
                ScriptDetailActivity.this.handleError(ex);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.mOSName = getIntent().getStringExtra("OSName");
        // Defaults to -1 when the caller passed no machine ID.
        this.mMachineId = getIntent().getLongExtra("MachineId", -1);
        this.mMachineName = getIntent().getStringExtra("MachineName");
    }

    @Override
    protected void loadEntity(Long entityId, INetListener<ScriptDetail> listener)
    {
        SpiceTask cachedTask =
                K1000.getSession().getScriptDetail(entityId, new OnNetListener<ScriptDetail>(this, OnNetListener.Timeout.DETECT, listener));
        // -1 is passed as the cache expiry duration for the request.
        getSpiceManager().execute(cachedTask, cachedTask.getSpiceKey(), -1L, cachedTask.getListener());
    }

    @Override
    protected boolean handleError(Throwable tr)
    {
        error(R.string.error, R.string.error_loading_alert, android.R.string.ok, tr, false);
        return true;
    }

    @Override
    public void handleLoadingError(Throwable tr)
    {
        handleError(tr);
    }

    public void refreshEntity()
    {
        // When the activity is not showing, the reload waits until onResume, which clears the flag
        // before reloading.
        if (isShowing()) {
            loadAndSetupView(getEntityId());
        } else {
            mRefreshEntityDetail = true;
        }
    }

    @Override
    public Long getEntityId()
    {
        ScriptDetail script = getEntity();
        // Depends on an entity already being loaded; getEntity returning null here would throw.
        return script.id;
    }

    @Override
    public void onScriptRun(ScriptDetail scriptDetail, Integer runId)
    {
        Intent intent = new Intent();
        intent.putExtra(DATA_SCRIPT_ID, scriptDetail.id);
        intent.putExtra(DATA_RUN_ID, runId);
        // This only sets the result; the activity stays open until the user leaves it.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dropped on destroy so the activity keeps no reference to a destroyed fragment.
        mDetailFragment = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mRefreshEntityDetail) {
            mRefreshEntityDetail = false;
            loadAndSetupView(getEntityId());
        }
    }
}
