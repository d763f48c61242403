/*
 * Shows a settings screen whose toolbar is tinted with the current brand, plus a nested preference
 * fragment that builds its entries from an XML resource, hides some of them by flavor and account,
 * and copies checkbox changes into the app's PreferenceStore. The fragment's content-update entry
 * calls finishWithUpdateCheck on the activity, which closes the screen with a result that asks the
 * caller to check for updates. The fragment listens to SharedPreferences only between onResume and
 * onPause. In that window, onSharedPreferenceChanged writes each changed value to the store and
 * applies side effects such as switching sync or tagging crash reports. The SD card entry gets one
 * of two change listeners, chosen by whether a cache directory was found.
 */
package com.dalnotix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Account;

import app.login.AppContainer;
import app.userdata.PreferenceStore;
import app.library.util.AppVersion;
import app.library.util.BrandStyler;
import app.library.util.Flavor;
import app.library.util.StorageDirs;
import app.library.util.SupportLinks;

import java.io.File;

public class MoreSettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    private Brand brand;

    /**
     * Sets RESULT_OK with a "checkForUpdate" extra of true before finishing, so the calling
     * activity receives the flag in its onActivityResult.
     */
    public void finishWithUpdateCheck() {
        Intent intent = new Intent();
        intent.putExtra("checkForUpdate", true);
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The brand is kept in a field so onResume can tint again without another lookup; a null
        // brand leaves the toolbar with its default look.
        Brand currentBrand = DalnotixApplication.getInstance(this).getAxisManager().getAxis().brand;
        brand = currentBrand;
        if (currentBrand != null) {
            BrandStyler.tintToolbar(currentBrand, toolbar);
        }
        toolbar.setTitle(getString(R.string.more_settings));
        // The toolbar's navigation icon behaves exactly like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // lock orientation to portrait if necessary
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // Sensor portrait still allows both upright and upside-down portrait, following the
            // device sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // apply the brand color
        if (brand != null) {
            // Runs on every resume, so on a first start the tint is applied here as well as in
            // onCreate.
            BrandStyler.tintToolbar(brand, toolbar);
        }
    }

    /**
     * Holds per-screen state that lives only as long as the fragment: the store handle, the
     * account used for visibility checks, and a click counter reset on each resume.
     */
    public static class MoreSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        private PreferenceStore settings; // preference store
        /**
         * Counts rejected toggles of the SD card entry when no cache directory exists; reset to 0
         * in onResume so the error toast shows once per resume.
         */
        private int clickCount; // track clicks for the SD card option
        private DalnotixApplication app;
        private AppContainer dalnotixContext;
        private Account account;

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            app = DalnotixApplication.getInstance(getActivity());
            dalnotixContext = AppContainer.getInstance();
            // Both the store and the account come from the AppContainer singleton; the account is
            // read below to decide whether the publish-info entry stays.
            settings = dalnotixContext.getUserProfile().getPreferences();
            account = dalnotixContext.getApiContext().getAccount();

            addPreferencesFromResource(R.xml.more_preferences);

            // Analytics
            final CheckBoxPreference analyticsPref = (CheckBoxPreference) findPreference("pref_key_analytics");
            // Removing the entry from the screen leaves the local reference intact, so the
            // setChecked call below still runs in both flavors.
            if (Flavor.isPublicFlavor()) {
                // hide the analytics pref on the public flavor
                getPreferenceScreen().removePreference(analyticsPref);
            }
            // Set The value of analytics pref to stored value on the user's device.
            // The actual logic is enabling/disabling analytics is handled
            // somewhere else.
            analyticsPref.setChecked(settings.getAnalyticsEnabled());

            // Check Content Update
            findPreference("pref_key_check_content_update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((MoreSettingsActivity) getActivity()).finishWithUpdateCheck();
                    // The activity is already finishing; returning false only reports the click as
                    // not consumed.
                    return false;
                }
            });

            // Store on SD Card
            final CheckBoxPreference storeBooksOnSdCardPref = (CheckBoxPreference) findPreference("pref_key_store_books_on_sd_card");

            // check that the device has an SD card slot
            final File sdCardDir = StorageDirs.getCacheDirectory(getActivity());
            // With no cache directory the listener rejects every change by returning false, so the
            // checkbox never toggles and nothing is persisted.
            if (sdCardDir == null) {
                storeBooksOnSdCardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        clickCount++;
                        // Example: the first tap shows the toast, and the second and third taps
                        // are silent until onResume resets the count to 0.
                        if (clickCount == 1) {
                            Context context = getActivity();
                            Toast toast = Toast.makeText(context, R.string.error_no_sd_card_slot, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        return false;
                    }
                });
            } else {
                // validate the SD card directory selected by the user
                storeBooksOnSdCardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // only validate if "true" has been selected
                        if (Boolean.TRUE.equals(newValue)) {
                            // Turning the option on requires a writable directory; returning false
                            // keeps the checkbox unchecked and the old value stored.
                            boolean isWriteable = StorageDirs.isWritableDirectory(sdCardDir);
                            if (!isWriteable) {
                                Context context = getActivity();
                                Toast toast = Toast.makeText(context, R.string.pref_store_books_on_sd_card_validation_error, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            return isWriteable;
                        }

                        // Turning the option off is always accepted without any check.
                        return true;
                    }
                });
            }

            // Privacy Policy
            findPreference("pref_key_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SupportLinks.openPrivacyPolicy((FragmentActivity) getActivity());

                    return false;
                }
            });

            // Help
            Preference help = findPreference("pref_key_help");
            if (Flavor.isPublicFlavor()) {
                // hide help on public flavor
                getPreferenceScreen().removePreference(help);
            } else {
                help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SupportLinks.openSupportSite(getActivity());
                        return false;
                    }
                });
            }

            final CheckBoxPreference showPublishInfoPref = (CheckBoxPreference) findPreference("pref_key_show_publish_info");
            // The entry stays only on non-public flavors for accounts whose habitatUser flag is
            // set; either condition alone removes it.
            if (Flavor.isPublicFlavor() || !account.habitatUser) {
                getPreferenceScreen().removePreference(showPublishInfoPref);
            }

            // API End Point
            Preference apiPoint = findPreference("pref_api_endpoint");
            // Removed in every flavor and for every account, so this entry is never visible.
            getPreferenceScreen().removePreference(apiPoint);

            // Version
            findPreference("pref_version").setSummary(AppVersion.getVersionName(getActivity()) + " ("
                    + AppVersion.getVersionCode(getActivity()) + ")");
        }

        /**
         * Unregistering here pairs with the registration in onResume, so no store writes or sync
         * changes happen while the screen is paused.
         */
        @Override
        public void onPause() {
            super.onPause();

            // Unregister from shared preference changes. See onSharedPreferenceChanged()
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Register to be notified about shared preference changes. See onSharedPreferenceChanged()
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            // reset the click count
            clickCount = 0;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A missing key is read as true; the value is saved, and sync is turned on or off to
            // match it.
            if (key.equals("pref_key_analytics")) {
                boolean analytics = sharedPreferences.getBoolean(key, true);
                settings.setAnalyticsEnabled(analytics);
                if (analytics) {
                    app.enableSync();
                } else {
                    app.disableSync();
                }
            } else if (key.equals("pref_key_store_books_on_sd_card")) {
                // Falls back to the store's current value when the key is absent, so a missing key
                // rewrites the same value; the Crashlytics custom key puts the current choice into
                // crash reports.
                boolean storeBooksOnSdCard = sharedPreferences.getBoolean(key, settings.getStoreBooksOnSdCard());
                settings.setStoreBooksOnSdCard(storeBooksOnSdCard);

                FirebaseCrashlytics.getInstance().setCustomKey("store_books_on_sd_card", storeBooksOnSdCard);
            } else if (key.equals("pref_key_show_publish_info")) {
                // Uses the same fallback to the stored value as the SD card branch.
                settings.setShowPublishInfo(sharedPreferences.getBoolean(key, settings.getShowPublishInfo()));
            }
        }
    }
}
