/*
 * Wraps an inflated celebration_box layout whose root is a ScrollView and gives typed access to
 * four of its text views. bind looks up twelve child views in a fixed order and throws on the
 * first one that is missing, naming its resource. Both inflate overloads build the layout and then
 * pass it through bind, so every entry point runs the same checks. getRoot returns the ScrollView,
 * which a screen can use as its content view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class CelebrationBoxBinding implements ViewBinding {
    /**
     * Holds the course_name text view, which is the second text view passed to the constructor,
     * not the course_completed one.
     */
    public final TextView courseName;

    public final TextView endTime;

    public final ScrollView rootScrollView;

    public final TextView startTime;

    public final TextView user;

    /**
     * Takes all thirteen looked-up views but keeps only the root and four text views. The other
     * views are needed only so bind can check that they are present.
     */
    public CelebrationBoxBinding(ScrollView scrollView, TextView textView, TextView textView2, ConstraintLayout constraintLayout, TextView textView3, TextView textView4, ImageView imageView, TextView textView5, TextView textView6, TextView textView7, View view, View view2, TextView textView8) {
        this.rootScrollView = scrollView;
        this.courseName = textView2;
        this.endTime = textView3;
        this.startTime = textView5;
        this.user = textView7;
    }

    public static CelebrationBoxBinding bind(View view) {
        // id always holds the id of the lookup in progress. It is updated before each
        // findViewById, so the exception below names exactly the first view that was missing; for
        // example, if end_time is absent, id equals R.id.end_time when control falls through.
        int id = R.id.course_completed;
        TextView textView = (TextView) view.findViewById(R.id.course_completed);
        if (textView != null) {
            id = R.id.course_name;
            TextView textView2 = (TextView) view.findViewById(R.id.course_name);
            if (textView2 != null) {
                id = R.id.customDialog;
                ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.customDialog);
                if (constraintLayout != null) {
                    id = R.id.end_time;
                    TextView textView3 = (TextView) view.findViewById(R.id.end_time);
                    if (textView3 != null) {
                        id = R.id.end_time_title;
                        TextView textView4 = (TextView) view.findViewById(R.id.end_time_title);
                        if (textView4 != null) {
                            id = R.id.icon;
                            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                            if (imageView != null) {
                                id = R.id.start_time;
                                TextView textView5 = (TextView) view.findViewById(R.id.start_time);
                                if (textView5 != null) {
                                    id = R.id.start_time_title;
                                    TextView textView6 = (TextView) view.findViewById(R.id.start_time_title);
                                    if (textView6 != null) {
                                        id = R.id.user;
                                        TextView textView7 = (TextView) view.findViewById(R.id.user);
                                        if (textView7 != null) {
                                            id = R.id.view_1;
                                            View findViewById = view.findViewById(R.id.view_1);
                                            if (findViewById != null) {
                                                id = R.id.view_green;
                                                View findViewById2 = view.findViewById(R.id.view_green);
                                                if (findViewById2 != null) {
                                                    id = R.id.wellDone;
                                                    TextView textView8 = (TextView) view.findViewById(R.id.wellDone);
                                                    if (textView8 != null) {
                                                        // The root is cast only here, after every child has
                                                        // been found, so a root that is not a ScrollView
                                                        // fails with ClassCastException rather than the
                                                        // missing-view message.
                                                        return new CelebrationBoxBinding((ScrollView) view, textView, textView2, constraintLayout, textView3, textView4, imageView, textView5, textView6, textView7, findViewById, findViewById2, textView8);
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
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the numeric id into
        // its package:type/entry name, which keeps the message readable.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CelebrationBoxBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root's layout_ attributes have no parent to produce
        // LayoutParams from, and the view is not attached anywhere.
        return inflate(layoutInflater, null, false);
    }

    public static CelebrationBoxBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the layout root itself rather than
        // the parent. The parent is used only to build LayoutParams, and attaching is done
        // explicitly below.
        View inflate = layoutInflater.inflate(R.layout.celebration_box, viewGroup, false);
        if (attachToParent) {
            // viewGroup must be non-null whenever attachToParent is true, or this call throws
            // NullPointerException.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public ScrollView getRoot() {
        return this.rootScrollView;
    }
}
