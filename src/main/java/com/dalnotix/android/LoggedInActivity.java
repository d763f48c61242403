package com.dalnotix.android;

import android.content.Intent;

/**
 * Subclass of {@link BaseActivity} for Activity components used only by logged-in users.
 *
 * <p>Pauses session syncing while the activity is paused and resumes it when the activity
 * resumes. Logs out with an error when the session is no longer valid.
 */
public class LoggedInActivity extends BaseActivity {
    /**
     * Assigned in onStart, which the lifecycle runs before onResume and onPause.
     */
    public DalnotixApplication mApplication;

    public static final int LOGIN = 0;

    public void onUserLogin() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the LOGIN request code triggers onUserLogin, whatever the result code.
        if (requestCode == LOGIN) {
            onUserLogin();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // The session service is touched only while the application is operational.
        if (mApplication.isOperational()) {
            mDalnotixContext.getCsoSyncManager().stop();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mApplication.isOperational()) {
            mDalnotixContext.getCsoSyncManager().start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mApplication = DalnotixApplication.getInstance(this);
        if (!mApplication.isOperational()) {
            return;
        }

        // A session that is no longer valid forces a logout with the terminated-session message.
        if (!mDalnotixContext.getApiClient().hasAccessToken()) {
            errorLogout(getString(R.string.sso_error_session_terminated));
        }
    }
}
