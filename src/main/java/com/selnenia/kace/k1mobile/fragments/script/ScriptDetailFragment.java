/*
 * Shows one script's status, description and notes, lets the user choose target machines and
 * starts a run-now request. onCreateDetailView builds the view. fill receives the loaded
 * ScriptDetail and resets its machine list to the single machine given through setMachineName and
 * setMachineID, or to an empty list. updateDeviceCount then reflects the list size in the devices
 * row and the run button. Tapping the devices row opens a picker, or a read-only browser when
 * getCanRunScripts is false, and the picker's result replaces the list. Running sends the script
 * id and machine list, and every outcome is reported to the event listener through sendResult.
 */
package com.selnenia.kace.k1mobile.fragments.script;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.script.ScriptMachineBrowseActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptMachineSelectActivity;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class ScriptDetailFragment extends AbstractEntityFragment<ScriptDetail, ScriptDetailFragment.EventListener> {
	private static final String BASE = "com.selnenia.kace.k1mobile.fragments.script.ScriptDetailFragment.";
	private static final String REQUEST_CODE = BASE + "RequestCode";
	private static final String RESULT_CODE = BASE + "ResultCode";

	/**
	 * The only result code that sendResult acts on.
	 */
	private static final int RESULT_RUN_SCRIPT = 0;

	/**
	 * Request code for the machine picker, matched again in onActivityResult.
	 */
	private static final int SCRIPT_SELECT_MACHINE_ACTIVITY = 20000;

	private ScriptDetail mScript;
    /**
     * Recomputed whenever the machine name or id changes, and again at view creation; it is true
     * only when both are set.
     */
    private boolean mDeployFromInventory = false; // controls whether we are just deploying to one machine or more
    private boolean mMachineAddedToScript = false;
    private String mOSName = "";
	/**
	 * -1 means no machine was supplied; setMachineID maps null to this value.
	 */
	private Long mMachineId = -1L;
	private String mMachineName = "";
	/**
	 * Id returned by the last run-now request; runNow resets it to -1, so a failed or cancelled
	 * run reports -1.
	 */
	private Integer mRunNowId = -1;


	@BindView(R.id.script_select_devices) CountValueItemView script_select_devices;
	@BindView(R.id.script_device_details) ValueItemView script_device_details;
    @BindView(R.id.script_status) TextView script_status;
    @BindView(R.id.script_description) TextView script_description;
    @BindView(R.id.script_notes) TextView script_notes;
    @BindView(R.id.script_run_now) Button script_run_now;


    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_script_detail, container, false);
        ButterKnife.bind(this, view);

        // Needs both a non-empty name and an id other than -1; for example, name "PC1" with id -1
        // gives false.
        mDeployFromInventory = (!mMachineName.isEmpty() && mMachineId != -1L);

    	// The run button stays hidden and the devices row inert until fill supplies a script; the
    	// device details row shows only when a machine name was given.
    	script_run_now.setVisibility(View.GONE);
    	script_device_details.setVisibility(mMachineName.isEmpty() ? View.GONE : View.VISIBLE);
        script_select_devices.setActionable(false);


        // Listeners are attached after binding because they use the bound views.
        setupListeners();

        return view;
    }

	/**
	 * Called for every outcome of a run-now request, so the listener hears about failures, cancels
	 * and missing requests too; only mRunNowId differs between these cases.
	 */
	public void updateRunNowStatus() {
		sendResult(RESULT_RUN_SCRIPT);
	}

    public void setLoading() {
        script_status.setText("");
        script_description.setText("");
        script_notes.setText("");
    }



    @Override
    protected void fill(ScriptDetail script) {
       	// The script object is kept and edited in place by the machine-list changes below.
       	mScript = script;

		// Either way, no machine entry from a previous load survives: from inventory the list
		// holds exactly that id, otherwise it starts empty and the user must pick devices.
		if (mDeployFromInventory) {
			mScript.machines.clear();// just make sure, maybe should be done higher up?
			mScript.machines.add(mMachineId);
		} else
			mScript.machines.clear();// just make sure, maybe should be done higher up?

        script_status.setText(mScript.status);
        script_description.setText(mScript.description);
        script_notes.setText(mScript.notes);
		// Only users allowed to run scripts see the button, and updateDeviceCount enables it once
		// at least one machine is chosen.
		script_run_now.setVisibility(getCanRunScripts() ? View.VISIBLE : View.GONE);
		script_device_details.setVisibility(View.GONE);
		script_select_devices.setVisibility(View.VISIBLE);

		script_select_devices.setActionable(true);

		if (mDeployFromInventory) {
			mScript.machines.clear();// just make sure, maybe should be done higher up?
			mScript.machines.add(mMachineId);
		}

		updateDeviceCount();
    }

    private View.OnClickListener select_devices_click_Listener;
    private View.OnClickListener run_now_click_Listener;
	/**
	 * One listener is shared by every runNow call; each of its callbacks ends by reporting through
	 * updateRunNowStatus.
	 */
	private OnNetUIListener<Integer> run_now_net_listener;

	private void setupListeners() {
		select_devices_click_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocus();
				onDevicesClicked();
			}
		};

		script_select_devices.setOnClickListener(select_devices_click_Listener);

		run_now_click_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocus();
				runNow();
			}
		};

		script_run_now.setOnClickListener(run_now_click_Listener);

		// Built with the activity and a progress message, so the fragment must be attached when
		// setupListeners runs.
		run_now_net_listener = new OnNetUIListener<Integer>(getActivity(),OnNetListener.Timeout.DETECT,true,getString(R.string.script_running)) {
			@Override
			protected void onNetUISuccess(Integer result) {
				mRunNowId = result;
				updateRunNowStatus();
			}

			@Override
			protected void onNetUIFailure(Throwable exception) {
				updateRunNowStatus();
			}

			@Override
			protected void onNetUICancel() {
				updateRunNowStatus();
			}

			@Override
			public void onNetUIRequestNotFound() {
				updateRunNowStatus();
			}
		};
	}

	public void runNow() {
		// Cleared first so an unsuccessful run reports -1 rather than the id of an earlier run.
		mRunNowId = -1;
		// Reads mScript, so this needs fill to have run; the run button is hidden until then.
		SpiceTask spiceTask = K1000.getSession().runScriptNow(mScript.id, mScript.machines, run_now_net_listener);
		getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, run_now_net_listener);
	}

	public void setOSName(String OSName) {
		// Null becomes an empty string, so later isEmpty checks never see null.
		this.mOSName = (OSName != null) ? OSName : "";
	}

	public void setMachineName(String MachineName) {
		this.mMachineName = (MachineName != null) ? MachineName : "";
		mDeployFromInventory = (!mMachineName.isEmpty() && mMachineId != -1L);
	}

	public void setMachineID(Long MachineId) {
		this.mMachineId = (MachineId != null) ? MachineId : -1L;
		mDeployFromInventory = (!mMachineName.isEmpty() && mMachineId != -1L);
	}

	public void setMachineAddedToScript(boolean machineAddedToScript) {
		this.mMachineAddedToScript = machineAddedToScript;
	}

    public void onDevicesClicked() {
        // Does nothing before fill or when no event listener is attached.
        if (getEventListener() != null && mScript != null) {
			// Users who can run scripts get an editable picker whose result comes back to
			// onActivityResult; others get a browser started without a result.
			if (getCanRunScripts()) {
				Intent intent = new Intent(getActivity(), ScriptMachineSelectActivity.class);
				ScriptMachineSelectActivity.encodeArguments(intent, mScript.id, mScript.machines);
				startActivityForResult(intent, SCRIPT_SELECT_MACHINE_ACTIVITY);
			}else{
				Intent intent =  new Intent(getActivity(), ScriptMachineBrowseActivity.class);
				ScriptMachineBrowseActivity.encodeArguments(intent, mScript.id, mScript.machines);
				startActivity(intent);
			}
        }
    }


	/**
	 * Changes the loaded script's list directly, so mScript must already be filled.
	 */
	void onAddThisMachine(Long machine_id) {
		mScript.machines.add(machine_id);
	}

	void onRemoveThisMachine(Long machine_id) {
		// With a Long argument a List removes the matching id by value, not by index.
		mScript.machines.remove(machine_id);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replaces the whole machine list with the picker's selection; abandoned changes return no data.
        if (requestCode == SCRIPT_SELECT_MACHINE_ACTIVITY && getEventListener() != null && data != null) {
			mScript.machines = ScriptMachineSelectActivity.decodeArgSelectedMachineIds(data);
			updateDeviceCount();
       }
    }

	protected void sendResult(int resultCode) {
		EventListener listener = getEventListener();
		// When no listener was set, the hosting activity is used instead, provided it implements
		// EventListener.
		if (listener == null && getActivity() instanceof EventListener) {
			listener = (EventListener)getActivity();
		}
		if (listener != null && resultCode == RESULT_RUN_SCRIPT)
			listener.onScriptRun(mScript, mRunNowId);
	}

	private void updateDeviceCount() {
		// For example, two machines show "2" in black and enable the run button for a user who can
		// run scripts; zero shows "0" in red and disables it.
		int deviceCount = mScript.machines.size();

		script_select_devices.setValue(String.valueOf(deviceCount));
		script_select_devices.setLabelColor(deviceCount > 0 ? Color.BLACK : Color.RED);
		script_select_devices.setValueColor(deviceCount > 0 ? Color.BLACK : Color.RED);

		script_run_now.setEnabled(getCanRunScripts() && deviceCount > 0);
	}

    /**
     * Callbacks the host implements; onScriptRun receives the script and the run id, which is -1
     * when the request returned none.
     */
    public interface EventListener extends AbstractEntityFragment.EventListener {
		void handleLoadingError(Throwable t);
		void onScriptRun(ScriptDetail script, Integer runnowid);
	}

}
