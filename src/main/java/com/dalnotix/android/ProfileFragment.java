/*
 * Builds the profile settings screen from the preferences XML resource and keeps it in step with
 * the account, the PreferenceStore and the content update alarm. onCreate fills the profile row
 * with the account name and email, attaches click handlers that open the password dialog, the
 * about screen and more settings, and removes rows depending on the flavor. Between onResume and
 * onPause the fragment listens to the screen's SharedPreferences. Setting the deregister flag
 * clears all preferences, cancels the alarm, and logs out and restarts the app. Changes to the
 * content update keys are copied into the PreferenceStore and set as Crashlytics custom keys.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.AboutAxisActivity;
import com.dalnotix.s9object.Account;

import androidx.preference.PreferenceFragmentCompat;

import app.login.ChangePasswordDialog;
import app.login.AppContainer;
import app.library.ui.LogoutDialogFragment;
import app.userdata.PreferenceStore;
import app.content.download.ContentUpdateAlarm;
import app.library.util.Flavor;

public class ProfileFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public DalnotixApplication application;
    public PreferenceStore contentSettings;
    public Account account;
    public AppContainer session;
    public Preference fullNamePref;
    public Preference changePasswordPref;
    /**
     * Filled by the cast in onCreate; updateDeregisterSummary sets its dialog message.
     */
    public LogoutDialogPreference deregisterPref;
    /**
     * Set only while the change password dialog may be showing, so onPause can dismiss it; null
     * otherwise.
     */
    public ChangePasswordDialog passwordDialog;

    public ProfileFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = DalnotixApplication.getInstance(getActivity());
        session = AppContainer.getInstance();
        // Store that the content update settings are read from and written back to; the change
        // listener and onPause both depend on it being set here.
        contentSettings = session.getUserProfile().getPreferences();

        // Must run first: every findPreference call below needs the resource loaded, and each key
        // looked up here must exist because the results are used directly.
        addPreferencesFromResource(R.xml.preferences);

        account = session.getApiContext().getAccount();
        // First and last name joined by one space become the row title; the email becomes its
        // summary.
        String fullName = account.firstName + " " + account.lastName;

        fullNamePref = findPreference("pref_key_full_name");
        fullNamePref.setTitle(fullName);
        fullNamePref.setSummary(account.email);

        changePasswordPref = findPreference("pref_key_change_password");
        changePasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled.
                ProfileFragment.onChangePasswordClicked(ProfileFragment.this);
                return true;
            }
        });

        // The cast throws ClassCastException if the XML declares this key with another preference
        // type; onDisplayPreferenceDialog relies on the same type to show the logout dialog.
        deregisterPref = (LogoutDialogPreference)findPreference("pref_key_deregister_device");

        if (Flavor.isPublicFlavor()) {
            updateDeregisterSummary();

            // Remove the change password preference if the current user was authenticated by an
            // identity provider.
            String identityProviderId = application.getAxisManager().getAxis().site.identityProviderId;
            if (identityProviderId != null) {
                removeChangePasswordPref();
            }

        }

        // The flavor picks the row title; the intent is built once here and reused on every click.
        final Intent aboutIntent;
        final Preference aboutPref = findPreference("pref_key_about_axis");
        if (Flavor.isPublicFlavor()) {
            aboutPref.setTitle(getResources().getString(R.string.about_dalnotix_axis_title));
            aboutIntent = new Intent(getActivity(), AboutAxisActivity.class);
        } else {
            aboutPref.setTitle(getResources().getString(R.string.about_dalnotix_consumer_title));
            aboutIntent = new Intent(getActivity(), AboutAxisActivity.class);
        }
        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ProfileFragment.this.getActivity().startActivity(aboutIntent);
                // Returning false leaves the click unhandled, so the preference's own default
                // handling still runs after the activity starts.
                return false;
            }
        });

        Preference morePref = findPreference("pref_key_more_settings");
        morePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent moreIntent = new Intent(getActivity(), MoreSettingsActivity.class);
                // Started from the host activity with request code 1, so any result goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(moreIntent, 1);
                return false;
            }
        });

        // The content update row is removed on every flavor; onPause and the listener still read
        // its keys from SharedPreferences.
        getPreferenceScreen().removePreference(findPreference("pref_key_content_update_setting"));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) { } // no op

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // disable list dividers
        View v = getView();

        if (v != null) {
            // Looks up the framework list id; if it is absent, the view is left unchanged.
            ListView lv = (ListView) v.findViewById(android.R.id.list);

            if (lv != null) {
                lv.setDivider(null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Falls back to the PreferenceStore value when the key was never saved.
        boolean contentAutoCheck =
                getPreferenceScreen().getSharedPreferences().getBoolean("pref_key_content_update_auto_check", contentSettings.getContentUpdateAutoCheck());
        ContentUpdateAlarm contentUpdateAlarm = new ContentUpdateAlarm();

        // The alarm is cancelled only when auto check is off and the public flavor id is non-zero;
        // otherwise it is left as it is.
        if (!contentAutoCheck && Flavor.getPublicFlavorId() != 0) {
            contentUpdateAlarm.cancelAlarm(getActivity());
        }

        // Dismissed on pause so no dialog outlives the fragment's foreground time; the field is
        // cleared so a later pause skips it.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }

        // Pairs with the registration in onResume, so no change events arrive while the fragment
        // is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                getActivity());

        // Resets a leftover true deregister flag to false. If the screen uses this same store, the
        // listener registered above sees the change but reads false and does nothing.
        if (defaultSharedPreferences.getBoolean("pref_key_deregister_device",
                false)) {
            defaultSharedPreferences.edit()
                    .putBoolean("pref_key_deregister_device", false)
                    .apply();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            return; // clear() reports no key (API 30+); the clear below comes here
        }
        // Acts only when the flag turns true; a false value, such as the reset in onResume, falls
        // through.
        if (key.equals("pref_key_deregister_device")) {
            boolean deregister =
                    sharedPreferences.getBoolean(key,
                            false);

            if (deregister) {
                // Clear the preferences
                sharedPreferences.edit().clear().apply();

                // Cancel the content update check
                boolean contentAutoCheck = sharedPreferences.getBoolean(
                        "pref_key_content_update_auto_check",
                        contentSettings.getContentUpdateAutoCheck());
                if (contentAutoCheck) {
                    ContentUpdateAlarm contentUpdateAlarm = new ContentUpdateAlarm();
                    contentUpdateAlarm.cancelAlarm(getActivity());
                }

                // restartApp does nothing if the fragment is no longer attached to an activity.
                restartApp();
            }
        } else if (key.equals("pref_key_content_update_auto_check")) {

            // Copies the screen value into the PreferenceStore and tags crash reports with it.
            boolean isAutoCheck = sharedPreferences.getBoolean(key, contentSettings.getContentUpdateAutoCheck());
            contentSettings.setContentUpdateAutoCheck(isAutoCheck);
            FirebaseCrashlytics.getInstance().setCustomKey("content_update_auto_check", isAutoCheck);

        } else if (key.equals("pref_key_content_update_auto_check_frequency")) {

            // The list value is stored as a string, and the current PreferenceStore value as a
            // string is the fallback. For example, "12" parses to 12; a non-numeric string makes
            // parseInt throw NumberFormatException.
            String frequencyString = sharedPreferences.getString(key, String.valueOf(contentSettings.getContentUpdateAutoCheckFrequency()));
            int frequency = Integer.parseInt(frequencyString);
            contentSettings.setContentUpdateAutoCheckFrequency(frequency);
            FirebaseCrashlytics.getInstance().setCustomKey("content_update_auto_check_frequency", frequency);

        } else if (key.equals("pref_key_content_update_auto_download")) {
            boolean isAutoDownload = sharedPreferences.getBoolean(key, contentSettings.getContentUpdateAutoDownload());
            contentSettings.setContentUpdateAutoDownload(isAutoDownload);
            FirebaseCrashlytics.getInstance().setCustomKey("content_update_auto_download", isAutoDownload);
        }
    }

    @Override
    public void onStop() {
        // Cancel any pending api calls
        if (Flavor.isPublicFlavor()) {
            // The cast throws ClassCastException if the host is not a BaseActivity; calls are
            // cancelled before super.onStop runs.
            BaseActivity activity = (BaseActivity)getActivity();
            activity.cancelRegisteredApiCalls();
        }

        super.onStop();
    }

    /**
     * Static entry point used by the click handler in onCreate; it only forwards to
     * showPasswordDialog.
     */
    public static void onChangePasswordClicked(ProfileFragment fragment) {
        fragment.showPasswordDialog();
    }

    /**
     * Logs the user out and restarts the app from the launcher.
     */
    public void restartApp() {
        // Null when the fragment is detached; in that case no logout or restart happens.
        final BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            // The runnable handed to logout relaunches the app. It calls getActivity() again when
            // it runs, so the fragment must still be attached at that point.
            application.logout(false, activity, new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(getActivity(), LauncherActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the existing task, so the launcher
                    // starts alone in a fresh one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Remove the change password preference
     */
    public final void removeChangePasswordPref() {
        // Needs changePasswordPref already set in onCreate; the row is removed from the user
        // profile category, not from the screen root.
        PreferenceCategory category = (PreferenceCategory) findPreference(
                "pref_key_user_profile");
        category.removePreference(changePasswordPref);
    }

    /**
     * Create and show the password change dialog
     */
    public final void showPasswordDialog() {
        // Each click creates a new dialog, stored in the field so onPause can dismiss it.
        passwordDialog = new ChangePasswordDialog();
        passwordDialog.show(getFragmentManager(), "");
    }

    public final void updateDeregisterSummary() {
        // The message depends on whether content is kept on logout.
        if (application.shouldRetainContentOnLogout()) {
            deregisterPref.setDialogMessage(getResources().getString(R.string.alert_deregister_summary));
        } else {
            deregisterPref.setDialogMessage(getResources().getString(
                    R.string.alert_deregister_summary_delete_content));
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Show the logout dialog for the deregister preference
        if (preference instanceof LogoutDialogPreference) {
            // The dialog gets the preference key and has this fragment as its target; any other
            // preference type falls back to the default dialog handling.
            final LogoutDialogFragment fragment = LogoutDialogFragment.newInstance(preference.getKey());
            fragment.setTargetFragment(this, 0);

            fragment.show(getFragmentManager(), null);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
