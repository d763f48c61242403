/*
 * Base fragment that, when attached, looks up the application through
 * DalnotixApplication.getInstance and the shared AppContainer, then copies that container's
 * library, library manager and user profile into public fields for subclasses. These fields stay
 * null until onAttach has run.
 */
package app.login;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;

import app.userdata.UserProfile;

public class BaseDalnotixFragment extends Fragment {

    public DalnotixApplication mApplication;
    public Library mLibrary;
    public LibraryManager mLibraryManager;
    public UserProfile mUserProfile;
    public AppContainer mDalnotixContext;

    public DalnotixApplication getApplication(){
        return mApplication;
    }

    /**
     * super.onAttach runs first, and mDalnotixContext must be assigned before the three getters
     * below read from it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApplication = DalnotixApplication.getInstance(activity);
        mDalnotixContext = AppContainer.getInstance();
        mLibrary = mDalnotixContext.getLibrary();
        mLibraryManager = mDalnotixContext.getLibraryManager();
        mUserProfile  = mDalnotixContext.getUserProfile();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
