/*
 * Opens the support and privacy pages in whatever app handles ACTION_VIEW for the link. Only the
 * privacy variant catches ActivityNotFoundException, logging it to Crashlytics. The support
 * variant lets that exception reach its caller.
 */
package app.library.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SupportLinks {

    public static void openSupportSite(Context context) {
        Uri link = Uri.parse("http://www.vendor.example/support");
        Intent i = new Intent(Intent.ACTION_VIEW, link);
        context.startActivity(i);
    }

    public static void openPrivacyPolicy(FragmentActivity context) {
        try {
            Uri privacyLink = Uri.parse("https://www.vendor.example/privacy/");
            Intent i = new Intent(Intent.ACTION_VIEW, privacyLink);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Absorb exception with logging.
            FirebaseCrashlytics.getInstance().log("No browser to handle privacy policy intent.");
        }
    }
}
