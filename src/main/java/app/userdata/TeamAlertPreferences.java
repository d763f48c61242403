package app.userdata;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * Manager for user-specific team alert preference values
 */
public final class TeamAlertPreferences {

    /**
     * Lazy, so the preferences file is opened and the listener registered on first access, not in
     * the constructor.
     */
    private final Lazy<SharedPreferences> preferences;
    private final MutableLiveData<String> selectedTeamIdLive;
    private final MutableLiveData<Set<String>> readTeamAlertsLive;
    private final MutableLiveData<Set<String>> readSelfAlertsLive;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; without
     * this reference the registration could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Creates a {@link TeamAlertPreferences} with the given {@link Context}
     *
     * @param context the active context, for accessing global preferences
     */
    public TeamAlertPreferences(@NotNull Context context) {

        preferences = LazyKt.lazy(new PreferencesLoader(context));
        selectedTeamIdLive = new MutableLiveData<>();
        readTeamAlertsLive = new MutableLiveData<>();
        readSelfAlertsLive = new MutableLiveData<>();
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

                // A null key is ignored, so no live data is refreshed for it.
                if (key != null) {

                    // Each stored key feeds exactly one LiveData, re-read from storage rather than
                    // taken from the change.
                    switch (key) {

                        case READ_SELF_UPDATES_KEY: {
                            readSelfAlertsLive.setValue(getReadSelfAlerts());
                            break;
                        }

                        case READ_TEAM_UPDATES_KEY: {
                            readTeamAlertsLive.setValue(getReadTeamAlerts());
                            break;
                        }

                        case SELECTED_TEAM_KEY: {
                            selectedTeamIdLive.setValue(getSelectedTeamId());
                            break;
                        }
                    }
                }
            }
        };
        // All three delegates share the same Lazy, so they read and write one preferences file.
        // The defaults are an empty id and empty sets.
        selectedTeamId = new StringPreferenceDelegate(preferences, SELECTED_TEAM_KEY, "");
        readTeamAlerts = new StringSetPreferenceDelegate(preferences, READ_TEAM_UPDATES_KEY, SetsKt.emptySet());
        readSelfAlerts = new StringSetPreferenceDelegate(preferences, READ_SELF_UPDATES_KEY, SetsKt.emptySet());
    }

    /**
     * Provides observer access to live data for read self alerts
     *
     * @return a {@link LiveData}
     */
    public final LiveData<Set<String>> observeReadSelfAlerts() {

        // Pushes the stored value on every call so a new observer sees persisted state even when
        // nothing has changed. LiveData.setValue must run on the main thread.
        readSelfAlertsLive.setValue(getReadSelfAlerts());

        return readSelfAlertsLive;
    }

    /**
     * Provides observer access to live data for read team alerts
     *
     * @return a {@link LiveData}
     */
    public final LiveData<Set<String>> observeReadTeamAlerts() {

        readTeamAlertsLive.setValue(getReadTeamAlerts());

        return readTeamAlertsLive;
    }

    /**
     * Provides observer access to live data for id of selected team
     *
     * @return a {@link LiveData}
     */
    public final LiveData<String> observeSelectedTeamId() {

        selectedTeamIdLive.setValue(getSelectedTeamId());

        return selectedTeamIdLive;
    }

    /**
     * Clears team alert preferences
     */
    public final void clearPreferences() {
        // apply updates memory at once and writes to disk asynchronously. Observers are not
        // refreshed through the listener for a null key.
        preferences.getValue().edit().clear().apply();
    }

    /**
     * Delegated getter for Read Self Alerts Id preference
     *
     * @return a {link Set} of alert Ids that the user has read that are not team specific
     */
    public final Set<String> getReadSelfAlerts() {
        return readSelfAlerts.getValue(this, PROPERTIES[2]);
    }

    /**
     * Delegated getter for Read Team Alerts Id preference
     *
     * @return a {@link Set} of team id's the user had read alerts from
     */
    public final Set<String> getReadTeamAlerts() {
        return readTeamAlerts.getValue(this, PROPERTIES[1]);
    }

    /**
     * Getter for Selected Team Id preference
     *
     * @return a {@link String} representing the id of the team currently selected by the user
     */
    public final String getSelectedTeamId() {
        return selectedTeamId.getValue(this, PROPERTIES[0]);
    }

    /**
     * Setter for Read Self Alerts Id preference
     *
     * @param value the {@link Set} value to persist
     */
    public final void setReadSelfAlerts(final Set<String> value) {
        // The delegate commits synchronously. The change listener then pushes the new set to
        // readSelfAlertsLive.
        readSelfAlerts.setValue(this, PROPERTIES[2], value);
    }

    /**
     * Setter for Read Team Alerts Id preference
     *
     * @param value the {@link Set} value to persist
     */
    public final void setReadTeamAlerts(final Set<String> value) {
        readTeamAlerts.setValue(this, PROPERTIES[1], value);
    }

    /**
     * Setter for Selected Team Id preference
     *
     * @param id the {@link String} value to persist
     */
    public final void setSelectedTeamId(final String id) {
        selectedTeamId.setValue(this, PROPERTIES[0], id);
    }


    /**
     * Lazily opens the shared preferences and registers {@link #preferenceListener} on them
     */
    private final class PreferencesLoader extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {

        @Override
        public final SharedPreferences invoke() {

            // The application context is used so the lazily created preferences do not hold the
            // caller's context.
            SharedPreferences sharedPreferences = context
                    .getApplicationContext()
                    .getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
            // Registered once, on first access of the Lazy. Changes made before anything reads or
            // writes through this class are not observed.
            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
            return sharedPreferences;
        }

        private PreferencesLoader(Context context) {
            // 0 is the arity of Function0.
            super(0);
            this.context = context;
        }

        private final Context context;
    }

    /**
     * The indexes are fixed: 0 is selectedTeamId, 1 is readTeamAlerts, 2 is readSelfAlerts.
     * Getters and setters must pass the matching entry.
     */
    private static final KProperty[] PROPERTIES = new KProperty[] {
            Reflection.property1(new PropertyReference1Impl(TeamAlertPreferences.class, "selectedTeamId", "getSelectedTeamId()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(TeamAlertPreferences.class, "readTeamAlerts", "getReadTeamAlerts()Ljava/util/Set;", 0)),
            Reflection.property1(new PropertyReference1Impl(TeamAlertPreferences.class, "readSelfAlerts", "getReadSelfAlerts()Ljava/util/Set;", 0))
    };
    /**
     * Renaming the file or any key leaves previously stored values unread.
     */
    private static final String PREFS_FILE_NAME = "dalnotix_preference_storage";
    private static final String READ_SELF_UPDATES_KEY = "pref_read_self_updates";
    private static final String READ_TEAM_UPDATES_KEY = "pref_read_team_updates";
    private static final String SELECTED_TEAM_KEY = "pref_selected_team";
    private final StringPreferenceDelegate selectedTeamId;
    private final StringSetPreferenceDelegate readTeamAlerts;
    private final StringSetPreferenceDelegate readSelfAlerts;
}
