package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * This DialogFragment provides a simple alert dialog with a positive and custom negative response
 * button and optional listener
 */

public class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Required interface for an activity that wants to receive callbacks from this dialog fragment
     */
    public interface OnAlertDialogClickListener {

        /**
         * Positive implementation is required if {@link Builder#setCustomListener(boolean)} is
         * true
         *
         * @param dialog The dialog that received the click
         * @param which  The button that was clicked
         * @param tag    The tag of the dialog fragment
         */
        void onPositiveClick(DialogInterface dialog, int which, String tag);

        /**
         * Optional negative implementation if this dialog requires it
         *
         * @param dialog The dialog that received the click
         * @param which  The button that was clicked
         */
        default void onNegativeClick(DialogInterface dialog, int which, String tag) {
        }
    }

    /**
     * Builds a Dialog Fragment
     */
    public static class Builder {
        /**
         * Android Context
         */
        public Context context;

        /**
         * Arguments that will be utilized when creating the dialog fragment
         */
        public Bundle arguments;

        /**
         * Only build() applies this flag; buildWithTarget() leaves the fragment's own cancelable
         * setting untouched.
         */
        public boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
            arguments = new Bundle();
        }

        public AlertDialogFragment build() {
            AlertDialogFragment adfrag = new AlertDialogFragment();
            adfrag.setArguments(arguments);
            adfrag.setCancelable(cancelable);
            return adfrag;
        }

        /**
         * The target is set with request code 0. The cancelable flag from this builder is not
         * applied on this path.
         */
        public AlertDialogFragment buildWithTarget(Fragment target) {
            AlertDialogFragment adfrag = new AlertDialogFragment();
            adfrag.setArguments(arguments);
            adfrag.setTargetFragment(target, 0);
            return adfrag;
        }

        /**
         * Sets whether the dialog fragment created by {@link #build()} is cancelable
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * When true, if the dialog is dismissed, the finish method will be called on the activity
         */
        public Builder setFinishAtDismiss(boolean finishAtDismiss) {
            // Read only by the default positive-button handler. When the custom listener is set,
            // the activity is never finished from here.
            arguments.putBoolean(KEY_FINISH_AT_DISMISS, finishAtDismiss);
            return this;
        }

        public Builder setMessage(int id) {
            // The int overloads resolve the resource through the builder's context right away, so
            // the arguments always hold plain strings.
            arguments.putString(KEY_MESSAGE, context.getString(id));
            return this;
        }

        public Builder setMessage(String message) {
            arguments.putString(KEY_MESSAGE, message);
            return this;
        }

        public Builder setNegativeButtonText(int id) {
            arguments.putString(KEY_NEG_BUTTON_TEXT, context.getString(id));
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            arguments.putString(KEY_NEG_BUTTON_TEXT, text);
            return this;
        }

        public Builder setPositiveButtonText(int id) {
            arguments.putString(KEY_POS_BUTTON_TEXT, context.getString(id));
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            arguments.putString(KEY_POS_BUTTON_TEXT, text);
            return this;
        }

        public Builder setPositiveButton(int id) {
            return setPositiveButtonText(id);
        }

        /**
         * When true, the dialog shows no negative button and its one button goes to the host's
         * onPositiveClick (BaseActivity.handleAlert acts on these dialogs by their tags).
         */
        public Builder setPositiveOnly(boolean positiveOnly) {
            if (positiveOnly) {
                arguments.remove(KEY_NEG_BUTTON_TEXT);
                arguments.putBoolean(KEY_CUSTOM_LISTENER, true);
            }
            return this;
        }

        public AlertDialogFragment create() {
            return build();
        }

        public Builder setTitle(int id) {
            arguments.putString(KEY_TITLE, context.getString(id));
            return this;
        }

        public Builder setTitle(String title) {
            arguments.putString(KEY_TITLE, title);
            return this;
        }

        /**
         * When true, onCreateDialog requires the target fragment or the activity to implement
         * OnAlertDialogClickListener, and the positive click goes to it instead of dismissing.
         */
        public Builder setCustomListener(boolean set) {
            arguments.putBoolean(KEY_CUSTOM_LISTENER, set);
            return this;
        }
    }

    private final static String KEY_TITLE = "com.dalnotix.android.AlertDialogFragment.title";
    private final static String KEY_MESSAGE = "com.dalnotix.android.AlertDialogFragment.msg";
    private final static String KEY_POS_BUTTON_TEXT = "com.dalnotix.android.AlertDialogFragment.posButtonText";
    private final static String KEY_NEG_BUTTON_TEXT = "com.dalnotix.android.AlertDialogFragment.negButtonText";
    private final static String KEY_FINISH_AT_DISMISS = "com.dalnotix.android.AlertDialogFragment.finishAtDismiss";
    private final static String KEY_CUSTOM_LISTENER = "com.dalnotix.android.AlertDialogFragment.customListener";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Assumes the fragment came from Builder. Without arguments, the next line throws
        // NullPointerException.
        final Bundle arguments = getArguments();
        final String title = arguments.getString(KEY_TITLE);
        final String msg = arguments.getString(KEY_MESSAGE);
        // Flags that were never set read as false.
        final boolean finishAtDismiss = arguments.getBoolean(KEY_FINISH_AT_DISMISS, false);
        final boolean customListener = arguments.getBoolean(KEY_CUSTOM_LISTENER, false);

        Fragment target = getTargetFragment();
        FragmentActivity activity = getActivity();

        // Must have an activity that implements our fragment-callback interface but must do a nil
        // check due to the ability for a fragment to have a target fragment
        if (customListener) {
            // Passes when the target fragment implements the listener, or otherwise when the
            // activity does.
            if (target == null || !(target instanceof OnAlertDialogClickListener)) {
                if (!(activity instanceof OnAlertDialogClickListener)) {
                    // Thrown while the dialog is being created, so a host without the listener
                    // fails when it is shown rather than on the first click.
                    throw new AssertionError(
                            "Parent activity does not implement required interface " +
                                    "OnAlertDialogClickListener");
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(msg);
        String defaultDismiss = getString(R.string.alert_dismiss_button_title);
        // With no positive text set, the button uses the default dismiss label.
        String posButtonText = arguments.getString(KEY_POS_BUTTON_TEXT, defaultDismiss);
        builder.setPositiveButton(posButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // In this branch the dialog is neither dismissed nor finishes the activity here;
                // the listener decides both.
                if (customListener) {
                    // Let the target fragment or activity handle the custom action
                    OnAlertDialogClickListener listener = getTargetFragment() instanceof OnAlertDialogClickListener ?
                            (OnAlertDialogClickListener) getTargetFragment() :
                            (OnAlertDialogClickListener) getActivity();
                    listener.onPositiveClick(dialog, which, getTag());
                } else {

                    // Default is to dismiss and finish if flag set
                    dialog.dismiss();

                    if (finishAtDismiss) {
                        getActivity().finish();
                    }
                }
            }
        });

        // The negative button exists only when negative text was put into the arguments.
        if (arguments.containsKey(KEY_NEG_BUTTON_TEXT)) {
            String negButtonText = arguments.getString(KEY_NEG_BUTTON_TEXT);
            // Unlike the positive button, this always calls the listener whether or not the
            // custom-listener flag is set. The host must implement OnAlertDialogClickListener
            // whenever negative text is given.
            builder.setNegativeButton(negButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Let the target fragment or activity handle the negative action
                    OnAlertDialogClickListener listener = getTargetFragment() instanceof OnAlertDialogClickListener ?
                            (OnAlertDialogClickListener) getTargetFragment() :
                            (OnAlertDialogClickListener) getActivity();
                    listener.onNegativeClick(dialog, which, getTag());
                }
            });
        }

        return builder.create();
    }
}
