package app.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalnotix.android.R;

import app.login.AlertDialogFragment;

public class DialogUtils {

    /**
     * Hides the keyboard
     * 
     * @param context context from which keyboard is to be hidden
     * @param view view from which keyboard is to be hidden
     */
    public static void hideKeyboard(Context context, View view)
    {
        final InputMethodManager imm = (InputMethodManager)context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard
     * 
     * @param fragment fragment from which keyboard is to be hidden
     */
    public static void hideKeyboardFromFragment(Fragment fragment)
    {
        // Uses the fragment's host activity and root view, so call only while the fragment is
        // attached and has a view.
        hideKeyboard(fragment.getActivity(), fragment.getView());
    }

    
    /**
     * Shows an alert dialog
     *
     * @param activity containing activity
     * @param title Dialog title
     * @param message Dialog message
     * @param positiveButtonText Text for positive button
     * @param negativeButtonText Text for negative button
     * @param showNegativeButton Whether the dialog is cancelable
     * @param positiveButtonOnClickListener Listener for positive button click
     * @param negativeButtonOnClickListener Listener for negative button click
     */
    public static void showAlertDialog(Activity activity, String title, String message,
                                       String positiveButtonText, String negativeButtonText, boolean showNegativeButton,
                                       DialogInterface.OnClickListener positiveButtonOnClickListener,
                                       DialogInterface.OnClickListener negativeButtonOnClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        
        builder.setTitle(title);
        builder.setMessage(message);
        // showNegativeButton only sets cancelability here. The negative button is set whatever its
        // value.
        builder.setCancelable(showNegativeButton);
        builder.setPositiveButton(positiveButtonText, positiveButtonOnClickListener);
        builder.setNegativeButton(negativeButtonText, negativeButtonOnClickListener);
        // show() builds and displays in one step. The dialog is not returned, so callers cannot
        // dismiss it later.
        builder.show();
    }
    
    /**
     * Shows an alert dialog
     * 
     * @param context context of dialog
     * @param fm Fragment manager for displaying the fragment
     * @param title Dialog title
     * @param message Dialog message
     * @param positiveButtonText Text for positive button
     * @param negativeButtonText Text for negative button
     * @param showNegativeButton Custom listener flag for the dialog builder
     * @param useMessageAsTitle Finish-at-dismiss flag for the dialog builder
     * @param tag fragment tag
     */
    public static void showDialog(Context context, FragmentManager fm, String title, String message,
            String positiveButtonText, String negativeButtonText,
            boolean showNegativeButton, boolean useMessageAsTitle, String tag)
    {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
                context);
        // Any IllegalStateException from building or showing is swallowed. The dialog is then not
        // shown, and the caller is not told.
        try {    	
	        builder.setMessage(message);
	        builder.setTitle(title);
	        // useMessageAsTitle is passed as the finish-at-dismiss flag and plays no part in the
	        // title.
	        builder.setFinishAtDismiss(useMessageAsTitle);
	        builder.setPositiveButtonText(positiveButtonText);
	        builder.setNegativeButtonText(negativeButtonText);
	        // showNegativeButton is passed as the custom-listener flag, not as a button switch.
	        builder.setCustomListener(showNegativeButton);
	        
	        // The builder fragment is shown under the given tag, so callers can look it up by that
	        // tag.
	        builder.build().show(fm, tag);
        } catch (IllegalStateException e) {
        	// The dialog cannot be shown in the current fragment state
        }
    }
    
    /**
     * Shows a dialog from a fragment using string resources
     * 
     * @param frag fragment from which dialog is to be displayed
     * @param titleMessageResId resource id for title
     * @param messageResId resource id for message
     * @param showNegativeButton Finish-at-dismiss flag for the dialog
     * @param tag fragment tag
     */
    public static void showDialogWithResources(Fragment frag,
            int titleMessageResId, int messageResId,
            boolean showNegativeButton, String tag)
    {
        // Button texts are always null and the custom-listener flag false. showNegativeButton
        // arrives in showDialog as finish-at-dismiss.
        DialogUtils
        .showDialog(frag.getActivity(), frag.getFragmentManager(), frag.getString(titleMessageResId),
        		frag.getString(messageResId), null, null, false, showNegativeButton, tag);
    }
     
    /**
     * Shows a dialog from a fragment
     * 
     * @param frag fragment from which dialog is to be displayed
     * @param title Dialog title
     * @param message Dialog message
     * @param showNegativeButton Finish-at-dismiss flag for the dialog
     * @param tag fragment tag
     */
    public static void showDialogFromFragment(Fragment frag, String title, String message,
    		boolean showNegativeButton, String tag)
    {
    	// Same argument mapping as the resource variant: null button texts, no custom listener,
    	// showNegativeButton as finish-at-dismiss.
    	DialogUtils
        .showDialog(frag.getActivity(), frag.getFragmentManager(), title,
        		message, null, null, false, showNegativeButton, tag);
    }
    
    /**
     * Shows a dialog from a fragment activity using string resources
     * 
     * @param activity containing activity
     * @param titleMessageResId resource id for title
     * @param messageResId resource id for message
     * @param showNegativeButton Finish-at-dismiss flag for the dialog
     * @param tag fragment tag
     */
    public static void showDialogWithActivityResources(FragmentActivity activity,
            int titleMessageResId, int messageResId,
            boolean showNegativeButton, String tag)
    {
        // Uses the activity's support fragment manager. showNegativeButton again becomes the
        // finish-at-dismiss flag.
        DialogUtils
        .showDialog(activity, activity.getSupportFragmentManager(), activity.getString(titleMessageResId),
        		activity.getString(messageResId), null, null, false, showNegativeButton, tag);
    }
    

    /**
     * Shows a cancelable alert dialog from a fragment activity with custom button texts
     * 
     * @param fragmentActivity containing activity
     * @param title Dialog title
     * @param message Dialog message
     * @param positiveButtonText Text for positive button
     * @param negativeButtonText Text for negative button
     * @param positiveButtonOnClickListener Listener for positive button click
     * @param negativeButtonOnClickListener Listener for negative button click
     */
    public static void showAlertDialogFromActivity(FragmentActivity fragmentActivity,
    		String title, String message,
            String positiveButtonText, String negativeButtonText,
            DialogInterface.OnClickListener positiveButtonOnClickListener,
            DialogInterface.OnClickListener negativeButtonOnClickListener)
    {
        // Always cancelable, since true is passed as the cancelable flag.
        showAlertDialog(fragmentActivity, title, message, positiveButtonText, negativeButtonText, true,
                        positiveButtonOnClickListener, negativeButtonOnClickListener);
    }

    /**
     * Shows a dialog from a fragment activity
     *
     * @param fragmentActivity fragment activity from which dialog is to be displayed
     * @param title Dialog title
     * @param message Dialog message
     * @param showNegativeButton Finish-at-dismiss flag for the dialog
     * @param tag fragment tag
     */
    public static void showDialogFromActivity(FragmentActivity fragmentActivity,
    		String title, String message, boolean showNegativeButton, String tag)
    {
    	// Null button texts and a false custom-listener flag. showNegativeButton becomes
    	// finish-at-dismiss.
    	DialogUtils
        .showDialog(fragmentActivity, fragmentActivity.getSupportFragmentManager(),
        		title, message, null, null, false, showNegativeButton, tag);
    }
}
