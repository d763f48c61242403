/*
 * Shows the first login screen, with sign-in and sign-up buttons and a version label, and reacts
 * when a sign-up or login session completes. In dev mode the version label becomes a toggle
 * between the app version text and a description of the current API endpoint. A long press on the
 * label opens a menu for switching between the release and testing endpoints. versionLabels holds
 * the texts the label cycles through, and endpointIndex marks the entry that switchEndpoint
 * rewrites after a switch.
 */
package app.login;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.api.Endpoint;

import app.library.util.AppVersion;
import app.session.SessionManager.SessionObserver;
import app.session.SessionManager.SessionType;

import java.util.ArrayList;

public class LoginSheetFragment extends BaseLoginFragment implements SessionObserver {

    /** Used to switch version label description. */
    public ArrayList<CharSequence> versionLabels = new ArrayList<>();

    /** Index of the endpoint description within the version labels. */
    public int endpointIndex;


    //--------------------------------------------------------------------------
    //region outside interface
    //--------------------------------------------------------------------------

    @Override
    public boolean checkAuthSessionTarget() {
        // True only when the last session type is SIGN_UP or LOGIN; any other type yields false.
        return mAuthSession.getLastSessionType() == SessionType.SIGN_UP ||
               mAuthSession.getLastSessionType() == SessionType.LOGIN;
    }

    //endregion


    //--------------------------------------------------------------------------
    //region Fragment lifecycle
    //--------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_sheet, container, false /* attachToRoot */);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters this fragment from session callbacks when it pauses.
        mAuthSession.removeObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button signInButton = (Button) view.findViewById(R.id.login_button_sign_in);
        signInButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is delegated to the login activity; this fragment holds no form state
                // of its own.
                getLoginActivity().showLoginForm();
            }
        });

        Button signUpButton = (Button) view.findViewById(R.id.login_button_sign_up);
        signUpButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getLoginActivity().showCuriosityStep();
            }
        });

        final TextView versionLabel = (TextView) view.findViewById(R.id.login_text_version_label);
        // set initial value
        versionLabel.setText(getString(R.string.splash_version_label, AppVersion.getVersionName(getActivity())));
        // Rebuilt on each view creation, so the list starts with exactly the current label text at
        // index 0, and dev mode appends the endpoint description after it.
        versionLabels.clear();
        versionLabels.add(versionLabel.getText());

        final DalnotixApplication application = DalnotixApplication.getInstance(getActivity());

        if (DalnotixApplication.getInstance(getActivity()).isDevModeEnabled()) {

            // in dev mode, add a secondary label specifying the environment
            endpointIndex = versionLabels.size();
            // endpointIndex is the list size before the add, so with only the version text present
            // it is 1.
            String versionLabelDescription = AppVersion.getVersionDescription(getActivity(),
                                                                              application.getApiContext().getEndpoint());
            versionLabels.add(versionLabelDescription);

            // now increase our hit size by a little bit
            final View parentView = (View) versionLabel.getParent();
            // Posted so that the hit rect is read after layout, when the label has real bounds.
            // Insetting by -50 grows the rect by 50 pixels on each side, e.g. (0,0)-(200,40)
            // becomes (-50,-50)-(250,90), and the parent forwards touches in that area to the
            // label.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    versionLabel.getHitRect(rect);

                    rect.inset(-50, -50);
                    parentView.setTouchDelegate(new TouchDelegate(rect, versionLabel));
                }
            });

            versionLabel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence text = versionLabel.getText();
                    // The shown text is matched against the list by equality. With two entries, a
                    // click while index 0 is shown gives (0+1)%2 = 1 and a click while index 1 is
                    // shown gives (1+1)%2 = 0.
                    int index = versionLabels.indexOf(text);

                    if (index == -1) {
                        // text not found in our list, don't interfere
                    } else {
                        // wrap
                        index = (index + 1) % versionLabels.size();
                        versionLabel.setText(versionLabels.get(index));
                    }
                }
            });

            versionLabel.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu is anchored at the label; both handled items call switchEndpoint,
                    // and any other item is consumed without action.
                    PopupMenu popup = new PopupMenu(getActivity(), versionLabel);
                    popup.inflate(R.menu.login_activity_dev);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.login_menu_use_stable_api:
                                    switchEndpoint(Endpoint.RELEASE_ENDPOINT);
                                    break;
                                case R.id.login_menu_use_testing_api:
                                    switchEndpoint(Endpoint.TESTING_ENDPOINT);
                                    break;
                            }

                            // Returns true for every item, so the click counts as handled even
                            // when no case matched.
                            return true;
                        }
                    });
                    popup.show();
                    return true;
                }
            });
        }
    }

    //endregion

    //--------------------------------------------------------------------------
    //region special endpoint support
    //--------------------------------------------------------------------------

    public void switchEndpoint(Endpoint endpoint) {
        // Looks the label up again from the fragment's view, so this must run while the view
        // exists.
        TextView versionLabel = (TextView) getView().findViewById(R.id.login_text_version_label);

        DalnotixApplication application = DalnotixApplication.getInstance(getActivity());
        // The application's endpoint is changed first, and the new description is then built from
        // the same endpoint value.
        application.setEndpoint(endpoint);

        // update our labels
        String versionLabelDescription = AppVersion.getVersionDescription(getActivity(), endpoint);

        CharSequence text = versionLabel.getText();
        int index = versionLabels.indexOf(text);
        // The visible text is rewritten only when it currently shows the endpoint entry; a label
        // showing the version text keeps it and picks up the new description on the next click.
        if (index == endpointIndex) {
            versionLabel.setText(versionLabelDescription);
        }

        // replace our list entry
        versionLabels.set(endpointIndex, versionLabelDescription);

        // clear our session
        application.clearSession();

        // alert the user
        Toast.makeText(getActivity(),
                       "Switched to endpoint " + endpoint.getApiEndpoint().toString(),
                       Toast.LENGTH_LONG).show();
    }

    //endregion


    //--------------------------------------------------------------------------
    //region SessionManager.SessionObserver implementation
    //--------------------------------------------------------------------------

    @Override
    public void updateUiOnSessionComplete(boolean success) {
        // Only a successful session navigates: SIGN_UP continues to the sign-up flow, and every
        // other type, LOGIN included, completes login. A failure changes nothing here.
        if (success) {
            if (mAuthSession.getLastSessionType() == SessionType.SIGN_UP) {
                getLoginActivity().startSignUp();
            } else {
                getLoginActivity().completeLogin();
            }
        }
    }

    //endregion

}
