package app.library.util;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.R;

/**
 * Dialogs for stub exhibits: placeholders in a book for content that is published in another
 * bundle, named by that bundle's marketing name.
 */
public final class StubExhibitDialogs {

    private StubExhibitDialogs() {
    }

    /**
     * Tells the user that this content is not in the open book, naming the bundle that has it. The
     * dialog is shown under the stub's type as its fragment tag.
     */
    public static void show(FragmentActivity activity, String marketingName, String type) {
        DialogUtils.showDialogFromActivity(activity,
                activity.getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                activity.getString(R.string.stub_exhibit_dialog_message, marketingName),
                false, type);
    }
}
