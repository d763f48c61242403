/*
 * Dialog fragment for a logout preference that turns logout on in that preference when the dialog
 * is confirmed.
 */
package app.library.ui;

import android.os.Bundle;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.dalnotix.android.LogoutDialogPreference;

public class LogoutDialogFragment extends PreferenceDialogFragmentCompat {

  public static LogoutDialogFragment newInstance(String key) {
    LogoutDialogFragment fragment = new LogoutDialogFragment();
    Bundle bundle = new Bundle(1);
    // ARG_KEY is the argument PreferenceDialogFragmentCompat reads to find its preference, so
    // getPreference resolves to the key given here.
    bundle.putString(ARG_KEY, key);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    // Dismissing or cancelling changes nothing, and a preference of another type is ignored.
    if (positiveResult) {
      DialogPreference preference = getPreference();
      if (preference instanceof LogoutDialogPreference) {
        ((LogoutDialogPreference) preference).setLogoutEnabled(true);
      }
    }
  }
}
