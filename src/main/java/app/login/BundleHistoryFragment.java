package app.login;

/**
 * A {@link BaseDalnotixFragment} that refers to a bundle history by its id
 */
public class BundleHistoryFragment extends BaseDalnotixFragment {
    public static final String LOG_TAG = BundleHistoryFragment.class.getSimpleName();

    // NB: Cannot be final, since it needs to be reset on every onCreate
    public String mBundleHistoryId;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so the id survives recreation. With
        // neither present, creation fails. The key matches the one onSaveInstanceState writes.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState == null) {
            throw new IllegalArgumentException(
                    LOG_TAG + " must be given a bundleHistoryId with key BUNDLE_HISTORY_ID as an argument");
        }
        mBundleHistoryId = savedInstanceState.getString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY");
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        outState.putString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", mBundleHistoryId);
        super.onSaveInstanceState(outState);
    }

    public String getBundleHistoryId() {
        return mBundleHistoryId;
    }

}
