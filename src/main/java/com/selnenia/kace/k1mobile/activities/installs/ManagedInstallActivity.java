/*
 * Shows one managed installation in a ManagedInstallFragment and, when opened for a particular
 * machine, also asks whether that machine is attached to the installation. onCreate reads the OS
 * name, machine id and machine name extras; onFirstStart hands the machine values to the fragment;
 * loadEntity fetches the installation and, when a machine was given, starts the deployment-status
 * query too. refreshEntity reloads at once while the activity is showing, and otherwise sets a
 * flag that onResume consumes.
 */
package com.selnenia.kace.k1mobile.activities.installs;

import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.fragments.installs.ManagedInstallFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * ManagedInstallActivity displays a single managed installation.
 */
public class ManagedInstallActivity extends 
    AbstractEntityActivity<ManagedInstall, ManagedInstallFragment.EventListener> implements
        ManagedInstallFragment.EventListener {
    
	/**
	 * Set in onFirstStart and cleared in onDestroy; the network callbacks below dereference it
	 * without a null check.
	 */
	protected ManagedInstallFragment mDetailFragment;
	private String mOSName = "";
	/**
	 * -1 means no machine was given, and loadEntity then skips the deployment-status query.
	 */
	private Long mMachineId = -1L;
	private String mMachineName = "";
	/**
	 * Set by refreshEntity while the activity is not showing; onResume reloads once and then
	 * clears it.
	 */
	private boolean mRefreshEntityDetail = false;
	
	@Override
    protected AbstractEntityFragment<ManagedInstall, ManagedInstallFragment.EventListener> createFragment() {
        return new ManagedInstallFragment();
    }
	
	/**
     * {@inheritDoc}
     */
	@Override
	public void onFirstStart() {
	    super.onFirstStart();
	    
        mDetailFragment = (ManagedInstallFragment)getEntityFragment();             
        mDetailFragment.setMachineID(mMachineId);
        mDetailFragment.setMachineName(mMachineName);
	}
		
	protected void updateMachineDeploymentStatus(Long machineId, Long miId)
	   {
	       // The fragment is reset to not-added before the answer arrives, so a failed request
	       // leaves the flag false.
	       mDetailFragment.setMachineAddedToMI(false);

	       OnNetListener<MachineSummary_Paged> netListener = 
	           new OnNetListener<MachineSummary_Paged>(this, OnNetListener.Timeout.DETECT, null) {
	             @Override
	             public void onNetSuccess(MachineSummary_Paged machineSummary) {	               
	               // Exactly one result row means the machine is attached; zero rows, or more than
	               // one, leave the flag false.
	               if (machineSummary.result.size() == 1)
	            	   mDetailFragment.setMachineAddedToMI(true);
	                super.onNetSuccess(machineSummary);
	             }
	           };
	           // Lists the installation's machines filtered to this one machine id and sorted by
	           // name. The request itself gets a null listener; netListener is passed only to
	           // execute.
	           SpiceTask<MachineSummary_Paged> request =
	               K1000.getSession().getManagedInstallMachineSummaries(miId, machineId, 0, -1, "", "", 
	                   "name", "", null);
	           getSpiceManager().execute(request, request.getSpiceKey(), -1L, netListener);
	   }
	
	public void loadAndSetupView(Long entityId) {     
	    // On success the title becomes the installation name and the fragment renders it; a
	    // failure goes to the error dialog in handleError.
	    loadEntity(entityId, new OnNetUIListener<ManagedInstall>(ManagedInstallActivity.this, OnNetListener.Timeout.DETECT) {
           @Override
           protected void onNetUISuccess(ManagedInstall result) {    
               setTitle(result.name);
               mDetailFragment.render(result);
           }
           @Override
           protected void onNetUIFailure(Throwable ex) {
               handleError(ex);
           }
        });
	}
	
	/**
	 * {@inheritDoc}
	 */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOSName = getIntent().getStringExtra("OSName");
        // Defaults to -1 when the extra is absent, while the two string extras become null rather
        // than keeping their empty-string initial values.
        mMachineId = getIntent().getLongExtra("MachineId", -1);
        mMachineName = getIntent().getStringExtra("MachineName");               
    }
    
    /**
     * {@inheritDoc}
     */
	@Override
	protected void loadEntity(Long entityId, INetListener<ManagedInstall> netListener) {
        // The status query runs alongside the installation request, not after it.
        if (-1 != mMachineId) 
            updateMachineDeploymentStatus(mMachineId, entityId);

	    // Wraps the caller's listener, which OnNetListener receives as its third argument.
	    OnNetListener<ManagedInstall> realNetListener = new OnNetListener<ManagedInstall>(this, OnNetListener.Timeout.DETECT, netListener);
        SpiceTask<ManagedInstall> request = K1000.getSession().getManagedInstall(entityId, realNetListener);            
        getSpiceManager().execute(request, request.getSpiceKey(), 500L, realNetListener);
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected boolean handleError(Throwable cause) {
        error(R.string.error, R.string.error_loading_mi, android.R.string.ok, cause, false);
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void handleLoadingError(Throwable error) {
        handleError(error); 
    }
    
    /**
     * Reloads the entity detail, or defers the reload until the activity is resumed.
     */
    public void refreshEntity() {
        // When the activity is not showing, the reload waits for onResume.
        if (isShowing()) {
            loadAndSetupView(getEntityId());
        } else {
            mRefreshEntityDetail = true;
        }
    }
	
	public Long getEntityId() {
        // Reads the id of the entity already loaded, so getEntity must return a loaded entity.
        return getEntity().id;
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {        
        super.onDestroy();
        
        mDetailFragment = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {        
        super.onResume();
        // Clearing the flag after the reload stops later resumes from reloading again.
        if (mRefreshEntityDetail) {
            loadAndSetupView(getEntityId());        
            mRefreshEntityDetail = false;
        }
    }
}
