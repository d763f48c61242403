/*
 * Static helpers for a branded login screen. Most of them color views from a Brand's title and
 * background colors, and one loads the brand logo through the app's image loader. switchAndOpen
 * and clearFormsAndOpenOrganization move to another screen and finish the current activity.
 * switchAndOpen does this through SwitchListener, after the switcher's animation ends.
 */
package app.library.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.OrganizationActivity;
import com.dalnotix.axis.Brand;

public class BrandStyler {

  public static void switchAndOpen(final ViewSwitcher switcher, final FragmentActivity context,
      final Intent intent) {
    DialogUtils.hideKeyboard(context, switcher);
    // The listener is set before showNext() so that the animation showNext() starts reports its
    // end to SwitchListener, which then opens the intent.
    switcher.getInAnimation().setAnimationListener(new SwitchListener(switcher, intent, context));
    switcher.showNext();
  }

  public static boolean hasOrganizationSite(Context context) {
    // A site only counts in the public flavor; the && short-circuits, so the axis is not read
    // otherwise.
    boolean publicFlavor = Flavor.isPublicFlavor();
    return publicFlavor &&
        DalnotixApplication.getInstance(context).getAxisManager().getAxis().site != null;
  }

  public static void loadBrandLogo(Brand brand, ImageView logo, Context context) {
    // Returns without loading when the view, the brand or the logo URL is missing; an empty URL
    // counts as missing.
    if (logo == null || brand == null || TextUtils.isEmpty(brand.logoUrl)) {
      return;
    }
    com.squareup.picasso.RequestCreator request = DalnotixApplication.getInstance(context).getImageLoader().load(brand.logoUrl);
    // Sized to the login logo dimensions; centerInside() then fits the whole image inside those
    // bounds and keeps its aspect ratio, which Picasso only allows after a resize call.
    request.resizeDimen(R.dimen.login_logo_width, R.dimen.login_logo_height);
    request.centerInside();
    request.into(logo);
  }

  public static void setWelcomeText(Brand brand, TextView welcomeTextView, Context context) {
    // Trimmed so that a name of only whitespace gets the empty-name greeting.
    String appName = brand.appName.trim();
    if (TextUtils.isEmpty(appName)) {
      welcomeTextView.setText(context.getResources().getString(R.string.axis_welcome_for_empty_app_name));
    } else {
      welcomeTextView.setText(context.getResources().getString(R.string.axis_welcome, appName));
    }
  }

  public static void clearFormsAndOpenOrganization(View view, FragmentActivity context) {
    // clear any entered fields and go to activity to resolve Orgs
    for (View v : view.getRootView().getFocusables(View.FOCUS_BACKWARD)) {
      if (v instanceof EditText) {
        ((EditText) v).getText().clear();
      }
    }
    DalnotixApplication application = DalnotixApplication.getInstance(context);
    Intent intent = new Intent(context, OrganizationActivity.class);
    // Reads site.slug directly, so the axis must have a site when this is called.
    intent.putExtra("suggested_organization",
        application.getAxisManager().getAxis().site.slug);
    context.startActivity(intent);
    // Called after startActivity so the organization screen replaces this one.
    context.finish();
  }

  public static void applyTitleTint(Brand brand, TextView view) {
    // The background is multiplied by the title color at 30% opacity, while the text gets the full
    // color; a view without a background only gets the text color.
    int backgroundTint = ColorUtils.withOpacityPercent(brand.titleColorInt, 30);
    if (view.getBackground() != null) {
      view.getBackground().setColorFilter(
          backgroundTint,
          PorterDuff.Mode.MULTIPLY);
    }
    view.setTextColor(brand.titleColorInt);
  }

  public static void tintEditText(Brand brand, EditText editText) {
    editText.setTextColor(brand.titleColorInt);
    // The hint uses the title color at 50% opacity so it reads fainter than entered text.
    editText.setHintTextColor(ColorUtils.withOpacityPercent(brand.titleColorInt, 50));
    editText.getBackground().setColorFilter(
        brand.titleColorInt,
        PorterDuff.Mode.MULTIPLY);
  }

  public static void tintFooterViews(Brand brand, View parentView) {
    // All three footer ids must exist under parentView; the separator only gets a text color, not
    // a background tint.
    TextView orgView = (TextView) parentView.findViewById(R.id.change_org_message);
    applyTitleTint(brand, orgView);
    TextView privacyView = (TextView) parentView.findViewById(R.id.privacy_policy_link);
    applyTitleTint(brand, privacyView);
    TextView separatorView = (TextView) parentView.findViewById(R.id.footer_separator);
    separatorView.setTextColor(brand.titleColorInt);
  }

  public static void tintImage(Brand brand, ImageView imageView) {
    imageView.setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
  }

  public static void tintText(Brand brand, TextView textView) {
    textView.setTextColor(brand.titleColorInt);
  }

  public static void tintProgress(Brand brand, ProgressBar progressBar) {
    // SRC_IN replaces the spinner's colors with the brand background color while keeping its
    // shape's alpha.
    progressBar.getIndeterminateDrawable().setColorFilter(
        brand.backgroundColorInt,
        PorterDuff.Mode.SRC_IN);
  }

  public static void tintButton(Brand brand, Button button) {
    // Colors are swapped here: the background takes the title color and the text takes the
    // background color, so the label stands out on the tinted button.
    button.getBackground().setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
    button.setTextColor(brand.backgroundColorInt);
  }

  public static void tintToolbar(Brand brand, Toolbar toolbar) {
    toolbar.setBackgroundColor(brand.backgroundColorInt);
    toolbar.setTitleTextColor(brand.titleColorInt);
    // The toolbar must already have a navigation icon.
    toolbar.getNavigationIcon().setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
  }
}
