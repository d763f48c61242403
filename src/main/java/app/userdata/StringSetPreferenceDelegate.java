package app.userdata;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * A SharedPreference delegate that provides a {@link ReadWriteProperty} on top of
 * an encapsulated {@link SharedPreferences} that returns {@link Set}<{@link String}> s
 *
 * @property key the key of the property in the Android SharedPreferences storage
 * @property defaultValue the default value to return
 */
public final class StringSetPreferenceDelegate implements ReadWriteProperty<Object, Set<String>> {
    /**
     * Per the SharedPreferences contract, the returned set must not be modified. Callers should
     * copy it and pass a new set to setValue.
     */
    public Set<String> getValue(Object thisRef, @NotNull KProperty<?> property) {
        return preferences.getValue().getStringSet(key, defaultValue);
    }

    public void setValue(Object thisRef, KProperty<?> property, Set<String> value) {

        final SharedPreferences.Editor editor = preferences.getValue().edit();
        editor.putStringSet(key, value);
        // commit is synchronous. The stored set is replaced as a whole by value.
        editor.commit();
    }

    public StringSetPreferenceDelegate(Lazy<? extends SharedPreferences> preferences, String key, Set<String> defaultValue) {
        this.preferences = (Lazy<SharedPreferences>) preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    private final Lazy<SharedPreferences> preferences;
    private final String key;
    private final Set<String> defaultValue;
}
