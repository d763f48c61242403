/*
 * Callback contract for three click actions, each given the clicked view.
 */
package app.login;

import android.view.View;

public interface ResultActionListener {
    void onPrimaryClick(View view);
    void onSecondaryClick(View view);
    void onTertiaryClick(View view);
}
