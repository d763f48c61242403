/*
 * Shows the post-reset layout and sends its continue button to the login activity's login form,
 * hiding the keyboard whenever the fragment's menu becomes visible.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalnotix.android.R;

import app.library.util.DialogUtils;

/**
 * Shown after the user has completed a password reset; its button continues to the login screen.
 */
public class LoginAfterResetFragment extends BaseLoginFragment {
    
    public Button continueButton;
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_after_password_reset, container, false);
    }
    
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view exists only after onCreateView, so the button is looked up and wired here; a
        // click asks the host login activity to show the login form.
        continueButton = (Button) view.findViewById(R.id.login_button_continue_to_log_in_after_password_reset);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getLoginActivity().showLoginForm();
            }
        });
    }
    
    /**
     * Hides the soft keyboard whenever this fragment's menu becomes visible, for example when a
     * host marks it as the current page.
     */
    @Override public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            DialogUtils.hideKeyboardFromFragment(this);
        }
    }
    
    /**
     * Session completion, error or not, changes nothing on this screen.
     */
    @Override public void updateUiOnSessionComplete(boolean isError) {
        
    }
    
    // don't check for auth
    @Override public boolean checkAuthSessionTarget() {
        return false;
    }
}
