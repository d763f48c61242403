package app.userdata;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

/**
 * A SharedPreference delegate that provides a {@link ReadWriteProperty} on top of
 * an encapsulated {@link SharedPreferences} that returns {@link String}s
 *
 * @property key the key of the property in the Android SharedPreferences storage
 * @property defaultValue the default value to return
 */
public final class StringPreferenceDelegate implements ReadWriteProperty<Object, String> {

    /**
     * thisRef and property are ignored; only key selects the value. defaultValue is returned when
     * the key is absent.
     */
    @Override
    public String getValue(Object thisRef, @NotNull KProperty<?> property) {
        return preferences.getValue().getString(key, defaultValue);
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, String value) {

        final SharedPreferences.Editor editor = preferences.getValue().edit();
        editor.putString(key, value);
        // commit writes to disk before returning and notifies change listeners. Its boolean result
        // is not checked.
        editor.commit();
    }

    public StringPreferenceDelegate(Lazy<? extends SharedPreferences> preferences, String key, String defaultValue) {
        // The cast only narrows the wildcard; the Lazy is only read from.
        this.preferences = (Lazy<SharedPreferences>) preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    private final Lazy<SharedPreferences> preferences;
    private final String key;
    private final String defaultValue;
}
