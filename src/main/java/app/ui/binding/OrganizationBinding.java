/*
 * Gives typed access to the views of the organization activity layout, whose root is a
 * LinearLayout. inflate builds the layout detached and passes its root to bind. bind finds eleven
 * required views by id in a fixed order and wraps them, with the root, in an object of final
 * fields. The first absent view stops the search and raises a NullPointerException carrying that
 * view's resource name. Two of the checked views, the first one looked up and the company code
 * footer, must exist but are not kept as fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class OrganizationBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final View axisGetStartedProgress;

    public final View clearGetStarted;

    public final TextView footerSeparator;

    public final Button getStartedButton;

    public final View loginScroll;

    public final ImageView loginSplashLogo;

    public final TextView loginTitleMessage;

    public final EditText organizationSlug;

    public final View switchEndpoint;

    /**
     * Receives the root plus all eleven looked-up views in bind's order. The second and fifth
     * arguments are accepted and dropped, so ten references are stored.
     */
    public OrganizationBinding(LinearLayout linearLayout, View view, View view2, View view3, View companyCodeFooter, TextView textView, Button button, View view4, ImageView imageView, TextView textView2, EditText editText, View view5) {
        this.rootView = linearLayout;
        this.axisGetStartedProgress = view2;
        this.clearGetStarted = view3;
        this.footerSeparator = textView;
        this.getStartedButton = button;
        this.loginScroll = view4;
        this.loginSplashLogo = imageView;
        this.loginTitleMessage = textView2;
        this.organizationSlug = editText;
        this.switchEndpoint = view5;
    }

    /**
     * Each nested check assigns the next id to i before its lookup, so a null result leaves i
     * naming the missing view. Example: if organization_slug is absent, the chain stops with i =
     * R.id.organization_slug, and the exception message is the fixed prefix followed by that id's
     * resource name.
     */
    public static OrganizationBinding bind(View view) {
        String missingId;
        View findViewById = view.findViewById(R.id.about_dalnotix_link);
        if (findViewById != null) {
            int i = R.id.axis_get_started_progress;
            View findViewById2 = view.findViewById(R.id.axis_get_started_progress);
            if (findViewById2 != null) {
                i = R.id.clear_get_started;
                View findViewById3 = view.findViewById(R.id.clear_get_started);
                if (findViewById3 != null) {
                    i = R.id.company_code_footer;
                    View findViewById4 = view.findViewById(R.id.company_code_footer);
                    if (findViewById4 != null) {
                        i = R.id.footer_separator;
                        TextView textView = (TextView) view.findViewById(R.id.footer_separator);
                        if (textView != null) {
                            i = R.id.get_started_button;
                            Button button = (Button) view.findViewById(R.id.get_started_button);
                            if (button != null) {
                                i = R.id.login_scroll;
                                View findViewById5 = view.findViewById(R.id.login_scroll);
                                if (findViewById5 != null) {
                                    i = R.id.login_splash_logo;
                                    ImageView imageView = (ImageView) view.findViewById(R.id.login_splash_logo);
                                    if (imageView != null) {
                                        i = R.id.login_title_message;
                                        TextView textView2 = (TextView) view.findViewById(R.id.login_title_message);
                                        if (textView2 != null) {
                                            i = R.id.organization_slug;
                                            EditText editText = (EditText) view.findViewById(R.id.organization_slug);
                                            if (editText != null) {
                                                i = R.id.switch_endpoint;
                                                View findViewById6 = view.findViewById(R.id.switch_endpoint);
                                                if (findViewById6 != null) {
                                                    // The root is cast to LinearLayout only here, so a
                                                    // layout with another root type fails with a
                                                    // ClassCastException even when every id was found.
                                                    return new OrganizationBinding((LinearLayout) view, findViewById, findViewById2, findViewById3, findViewById4, textView, button, findViewById5, imageView, textView2, editText, findViewById6);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when the first lookup succeeded and a later one failed; i holds the id
            // of the view that failed.
            missingId = view.getResources().getResourceName(i);
        } else {
            // The first lookup failed before i existed, so that id is named directly.
            missingId = view.getResources().getResourceName(R.id.about_dalnotix_link);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent, so the root gets no parent-derived layout params and is not
     * attached anywhere.
     */
    public static OrganizationBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so bind receives the layout root, and z triggers
     * a manual addView instead. Calling with z true and a null viewGroup throws.
     */
    public static OrganizationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_organization, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
