/*
 * Lists script summaries on a light background, with one row per script made by an inner factory.
 * getNewItemView inflates the row layout, and getNewHolder wraps it in a ScriptSummaryHolder,
 * which is then filled with each ScriptSummary. Each holder can also send a run-now request for
 * its script's machine list through the shared session and spice manager, and whatever the outcome
 * it closes its swipe layout. Whether a row can be swiped to reveal its run button depends on
 * mEnableRunNowSwipe.
 */
package com.selnenia.kace.k1mobile.fragments.script;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class ScriptSummaryFragment extends AbstractEntityListFragment<ScriptSummary> {

	/**
	 * Read by each holder in its constructor, so a change affects only rows created afterwards.
	 */
	private boolean mEnableRunNowSwipe = false;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		VersionDependent.setViewBackground(view, getActivity(), R.color.light_background);

		return view;
	}

	@Override
	public ListAdapterHolderFactory<ScriptSummary> onCreateListItemFactory() {
		return new HolderFactory();
	}

	/**
	 * An inner class so it can reach getActivity for the layout inflater.
	 */
	private class HolderFactory implements ListAdapterHolderFactory<ScriptSummary> {
		@Override
		public Holder<ScriptSummary> getNewHolder(View view) {
			return new ScriptSummaryHolder(view);
		}

		@Override
		public View getNewItemView(ViewGroup parent) {
			// attachToRoot is false because the list adds the row itself; passing parent still
			// applies its layout params.
			return getActivity().getLayoutInflater().inflate(R.layout.item_script_summary, parent, false);
		}
	}

	class ScriptSummaryHolder implements ListAdapterHolderFactory.Holder<ScriptSummary> {
		private View item_view;
		private ScriptSummary mScript;
		/**
		 * Id from the last successful run of this row; fill resets it to -1.
		 */
		private Integer mRunNowId;

		@BindView(R.id.script_name) TextView script_name;
		@BindView(R.id.script_status) TextView script_status;
		@BindView(R.id.script_description) TextView script_description;
		@BindView(R.id.swipe_layout)
		SwipeLayout swipe_layout;
		@BindView(R.id.script_run_now) Button script_run_now;

		public ScriptSummaryHolder(View view) {
			mScript = null;
			mRunNowId = -1;
			item_view = view;
			ButterKnife.bind(this, view);
			// Swiping follows the flag, and the show-mode calls run only when swiping is enabled.
			swipe_layout.setSwipeEnabled(mEnableRunNowSwipe);
			if (mEnableRunNowSwipe) {
				swipe_layout.setShowMode(SwipeLayout.ShowMode.LayDown);
				swipe_layout.setShowMode(SwipeLayout.ShowMode.PullOut);
			}
			setupListeners();
		}

		public void updateRunNowStatus() {
			// Closing the swipe hides the run button again once a request has finished.
			swipe_layout.close();
			item_view.invalidate();
		}

		@Override
		public void setLoading() {
			script_name.setText("");
			script_status.setText("");
			script_description.setText("");
		}


		@Override
		public void fill(ScriptSummary script) {
			mScript = script;
			// Holders are reused across rows, so the run id from a previous script is dropped.
			mRunNowId = -1;

			script_name.setText(mScript.name);
			script_status.setText(mScript.status);
			script_description.setText(mScript.description);
		}

		private View.OnClickListener run_now_click_Listener;
		private OnNetUIListener<Integer> run_now_net_listener;

		private void setupListeners() {
			run_now_click_Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.requestFocus();
					runNow();
				}
			};

			script_run_now.setOnClickListener(run_now_click_Listener);

			// Each holder gets its own listener, so results return to the row that started the
			// run.
			run_now_net_listener = new OnNetUIListener<Integer>(getActivity(), OnNetListener.Timeout.DETECT, true, getString(R.string.script_running)) {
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
			// Sends mScript.id and mScript.machines, so this needs fill to have run on this holder
			// first.
			SpiceTask spiceTask = K1000.getSession().runScriptNow(mScript.id, mScript.machines, run_now_net_listener);
			getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, run_now_net_listener);
		}
	}

}
