/*
 * Assessment screen that saves each answer as an ANSWER CSO keyed by bundle history id, exhibit id
 * and question id, merges it into the answer store and queues a push on the sync manager. The
 * fragment's answer store notifies assessmentListener, which is registered in onResume and removed
 * in onPause along with the conflict observer. When the sync manager reports a conflict,
 * ConflictResolutionDialog offers two choices. One resolves with a push and re-saves every answer;
 * the other resolves with local and reloads the stored CSOs into the fragment on the UI thread. On
 * resume, an already active conflict is shown first; otherwise the stored answers are applied to
 * the fragment.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;

import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.s9ml.object.Assessment;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.s9object.Cso;

import app.login.AppContainer;
import app.cso.store.CsoScope;
import app.cso.store.CsoStore;
import app.cso.store.CsoSyncManager;
import app.cso.store.CsoType;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssessmentActivity extends BaseExhibitActivity {

	/**
	 * Retained across configuration changes, so pendingResolution survives them. conflictListener
	 * must set pendingResolution before the dialog is created, otherwise onCreate throws an
	 * AssertionError.
	 */
	public static class ConflictResolutionDialog extends AppCompatDialogFragment {

		public static final String TAG = ConflictResolutionDialog.class.getSimpleName();

		public AssessmentActivity assessmentActivity;
		public CsoSyncManager.ConflictResolver pendingResolution;
		public CsoStore syncStore;


		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast requires the host to be an AssessmentActivity; onDetach clears the
			// reference, so the retained dialog drops the old activity between configuration
			// changes.
			this.assessmentActivity = (AssessmentActivity) activity;			
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setRetainInstance(true);

			if (pendingResolution == null) {
				throw new AssertionError("No pending resolution to complete.");
			}
			
			syncStore = AppContainer.getInstance().getCsoStoreManager().getCso(CsoType.ANSWER);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
			builder.setCancelable(false);
			builder.setTitle(R.string.assessment_dialog_sync_conflict_title);
			builder.setMessage(R.string.assessment_dialog_sync_conflict_summary);
			// Positive choice: resolve with a push, then re-save all current answers with a fresh
			// client date and queue another push.
			builder.setPositiveButton(R.string.assessment_dialog_sync_conflict_use_ours, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					pendingResolution.resolveWithPush();
					assessmentActivity.saveAllAnswers(assessmentActivity.assessmentFragment.answers);
					assessmentActivity.syncManager.enqueuePush(CsoType.ANSWER);
				}
			});
			// Negative choice: resolve with local, then schedule a sync and reload the stored
			// answers.
			builder.setNegativeButton(R.string.assessment_dialog_sync_conflict_use_theirs, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					pendingResolution.resolveWithLocal();					
					finishResolution(assessmentActivity);
				}
			});
			return builder.create();
		}

		@Override
		public void onDetach() {
			assessmentActivity = null;
			super.onDetach();
		}

		/**
		 * The activity is passed in and captured, so the queued runnables use it even if the
		 * dialog detaches meanwhile. Retrieval is deferred through runAfterTransaction, and the
		 * fragment update is posted to the UI thread.
		 */
		public void finishResolution(final AssessmentActivity activity) {
			activity.syncManager.scheduleSync(activity.getBundleHistoryId(), CsoScope.BUNDLE_HISTORY);			
			AppContainer.getInstance().getCsoStoreManager().runAfterTransaction(new Runnable() {
				
				@Override
				public void run() {
					DebugLog.logVerbose(TAG, "Sync conflict resolution complete.");
					
					final List<Cso> csos = syncStore.retrieveAll(activity.getBundleHistoryId(), activity.getExhibitId());
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DebugLog.logVerbose(TAG, "Updating assessment UI.");
							activity.showCsos(csos);
						}
					});
					
				}
			});
		}
	}

	public AssessmentFragment assessmentFragment;
	/**
	 * Answer-type CSO store, assigned in onCreate only after the bundle opened.
	 */
	public CsoStore syncStore;


	/**
	 * Every answer CSO targets this bundle history (rootId), this exhibit (objectId) and one
	 * question (subObjectId). It is marked active, with the ANSWER type name and its scope's
	 * environment.
	 */
	public Cso createCso(String subObjectId){
		Cso cso = new Cso();
		cso.rootId = getBundleHistoryId();
		cso.objectId = getExhibitId();
		cso.subObjectId = subObjectId;
		cso.active = true;
		cso.csoType = CsoType.ANSWER.getName();
		cso.env = CsoType.ANSWER.getScope().getEnvironment();
		return cso;
	}
	/**
	 * Each change is merged into the store and then a push of ANSWER objects is queued; the
	 * listener is attached only between onResume and onPause.
	 */
	public AssessmentFragment.AnswerStore.AnswerListener assessmentListener = new AssessmentFragment.AnswerStore.AnswerListener() {
		@Override
		public void onAnswerRecorded(String subObjectId) {
			saveAnswer(assessmentFragment.answers, subObjectId);
			syncManager.enqueuePush(CsoType.ANSWER);
		}
		
		@Override
		public void onQuestionsChanged(List<Assessment.Question> questions) {
			saveAnswers(assessmentFragment.answers, questions);
			syncManager.enqueuePush(CsoType.ANSWER);
		}
		
		@Override
		public void onStateReloaded() {
			// Ignored.
		}
	};

	/**
	 * An empty list returns early, leaving the fragment's current answers untouched.
	 */
	public void showCsos(List<Cso> csos) {
		if (csos.isEmpty()) {
			return;
		}

		this.assessmentFragment.answers.applySubObjects(csos);
	}

	/**
	 * All CSOs from one call share one clientUpdateDate, in seconds with a fraction (1500 ms gives
	 * 1.5), and go to the store in a single scheduleMerge.
	 */
	public void saveAnswers(AssessmentFragment.AnswerStore answers, List<Assessment.Question> questions){
		List<Cso> updatedCsos = new ArrayList<Cso>();
		double clientUpdateDate = new Date().getTime()/1000.0;
		for(Assessment.Question question: questions){
			Cso cso = createCso(question.id);
			cso.data = answers.getStateById(question.id);
			cso.clientUpdateDate = clientUpdateDate;
			updatedCsos.add(cso);
		}
		syncStore.scheduleMerge(updatedCsos);
	}

	/**
	 * Like saveAnswers, but iterates every question held by the answer store rather than only the
	 * changed ones; the push-based conflict resolution calls it.
	 */
	public void saveAllAnswers(AssessmentFragment.AnswerStore answers){
		List<Cso> csos = new ArrayList<Cso>();
		double clientUpdateDate = new Date().getTime()/1000.0;
		for(Assessment.Question question: answers){
			Cso cso = createCso(question.id);
			cso.data = answers.getStateById(cso.subObjectId);
			cso.clientUpdateDate = clientUpdateDate;
			csos.add(cso);
		}
		syncStore.scheduleMerge(csos);
	}
	/**
	 * Single-question variant: one CSO with its own timestamp, merged as a one-element list.
	 */
	public void saveAnswer(AssessmentFragment.AnswerStore answers, String subObjectId){
		Cso cso = createCso(subObjectId);
		cso.data = answers.getStateById(cso.subObjectId);
		cso.clientUpdateDate = new Date().getTime()/1000.0;
		List<Cso> csos = new ArrayList<Cso>();
		csos.add(cso);
		syncStore.scheduleMerge(csos);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The portrait lock comes from a boolean resource. If the base class could not open the
		// bundle, it has already finished the activity, so the view setup below is skipped.
		if (getResources().getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		if (getExhibitContent() == null)
			return;
		// setContentView must come first so that findFragmentById can find the fragment inflated
		// from the layout.
		setContentView(R.layout.activity_assessment);
		this.assessmentFragment = (AssessmentFragment) getSupportFragmentManager().findFragmentById(R.id.assessment_fragment);
		this.syncStore = csoStoreManager.getCso(CsoType.ANSWER);
		loadThumbnail();
		setTitle(assessmentFragment.getTitle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (DalnotixApplication.getInstance(this).isDevModeEnabled()) {
			getMenuInflater().inflate(R.menu.shared_content_dev, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up is handled here unless homeButtonState is 2. The up intent comes from the navigation
		// manager, and each failure type maps to its own dialog; ExhibitNotSupportedException must
		// be caught before LibraryException because it extends it.
		case android.R.id.home:
			//Intercept this up button click in top menu bar
			if (this.homeButtonState == 2) {
				return super.onOptionsItemSelected(item);
			}
			
			NavigationManager navigationManager = DalnotixApplication.getInstance(AssessmentActivity.this).getNavigationManager();
			Intent upIntent;
			try {
				upIntent = navigationManager.createIntentForDefaultLibrary(getExhibitId(), getBundleHistoryId(),AssessmentActivity.this);
				NavUtils.navigateUpTo(this, upIntent);
			} catch (ExhibitContentException e) {
				DialogUtils.showDialogFromActivity(AssessmentActivity.this, getString(R.string.content_error_alert_title), getString(R.string.content_error_alert_message, e.getChapterTitle(), e.getChapter().id, e.getLocalizedMessage()), false,"adialog");
			} catch (ExhibitNotSupportedException e) {
				DialogUtils.showDialogFromActivity(AssessmentActivity.this, getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title), e.getLocalizedMessage(), false,"adialog");
			} catch (LibraryException e) {
				DialogUtils.showDialogFromActivity(AssessmentActivity.this, getString(R.string.content_error_alert_title), getString(R.string.error_loading_library_content), false,"adialog");
			}
			return true;

		// The developer menu items only change the sync policy or force a sync, then fall through
		// to the superclass handler.
		case R.id.action_dev_sync_more_frequently:
			this.syncManager.setStaleTimeouts(CsoSyncManager.RETRY_INTERVALS_MS);
			this.syncManager.setSyncInterval(CsoSyncManager.SHORT_INTERVAL_MS);
			break;

		case R.id.action_dev_use_default_sync_policy:
			this.syncManager.setStaleTimeouts(CsoSyncManager.STALE_TIMEOUTS_MS);
			this.syncManager.setSyncInterval(CsoSyncManager.SYNC_INTERVAL_MS);
			break;

			
		case R.id.action_dev_force_sync:
			this.syncManager.scheduleSync(getBundleHistoryId(), CsoScope.BUNDLE_HISTORY);
			break;
		}
		return super.onOptionsItemSelected(item);
	}   
	
	@Override
	public void onPause() {
		// Both registrations made in onResume are removed before the base class unregisters its
		// own.
		this.assessmentFragment.answers.removeListener(this.assessmentListener);
		this.syncManager.clearConflictObserver(this.conflictListener);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.assessmentFragment.answers.addListener(this.assessmentListener);
	
		final CsoSyncManager.ConflictResolver existingConflict = this.syncManager.getActiveConflict();
		// During a configuration change, the conflict dialog is not re-shown and stored answers
		// are not reapplied. Otherwise, an active conflict takes precedence over loading the
		// stored answers.
		if (!isChangingConfigurations()) {
			if (existingConflict != null) {
				this.conflictListener.onConflict(existingConflict);
			} else {
				showCsos(this.syncStore.retrieveAll(getBundleHistoryId(), getExhibitId()));
			}
		}
		
		// Conflicts for this bundle history, this exhibit and the ANSWER type go to
		// conflictListener from now until onPause.
		this.syncManager.setConflictObserver(getBundleHistoryId(), getExhibitId(), CsoType.ANSWER, this.conflictListener);
	}

	/**
	 * Sets pendingResolution before the show so the dialog's onCreate check passes; the show
	 * itself is posted to the UI thread.
	 */
	public CsoSyncManager.ConflictObserver conflictListener = new CsoSyncManager.ConflictObserver() {

		@Override
		public void onConflict(final CsoSyncManager.ConflictResolver resolution) {
			final ConflictResolutionDialog dialog = new ConflictResolutionDialog();
			dialog.pendingResolution = resolution;
			final FragmentManager fragmentManger = getSupportFragmentManager();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show(fragmentManger, ConflictResolutionDialog.TAG);
				}
			});
		}
	};
}
