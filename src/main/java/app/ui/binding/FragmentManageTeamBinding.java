/*
 * Binds the fragment_manage_team layout for the team management screen, exposing its app bar,
 * add-member header, configure group, progress layout, member list, save button and team-name
 * field. bind walks the layout in a fixed order. Twelve lookups are required and throw on the
 * first null, naming that id. Six others (content header, center line, header, app bar, collapsing
 * toolbar and scroll container) may be absent, and their fields or arguments are then null. The
 * root is kept as a plain View with no cast, so any root type is accepted. inflate builds the
 * layout and relies on bind for the checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalnotix.android.R;

public final class FragmentManageTeamBinding implements ViewBinding {
    /**
     * Comes from an unchecked lookup, so it is null when the layout has no manager_team_app_bar.
     */
    public final AppBarLayout managerTeamAppBar;

    public final TextView addNewMember;

    /**
     * May be null, since add_new_member_content_header is not checked in bind.
     */
    public final ConstraintLayout addNewMemberContentHeader;

    /**
     * May be null, since manager_team_collapsing_toolbar is not checked in bind.
     */
    public final CollapsingToolbarLayout managerTeamCollapsingToolbar;

    public final Group configureTeamGroup;

    public final ConstraintLayout learningProgressBar;

    public final ImageView plusIcon;

    public final EpoxyRecyclerView recyclerViewMembers;

    public final Button saveButton;

    public final NestedScrollView teamDetails;

    /**
     * Holds the EditText found at team_name_title. The team_name text view is a separate view that
     * is checked but not stored.
     */
    public final EditText teamNameTitle;

    public final View rootView;

    /**
     * Takes twenty views and keeps twelve. The guideline, the configure_team and
     * configure_team_message texts, the header, the second copy of the root, the scroll_container
     * view, and the team_manage_info and team_name texts are dropped after their presence checks.
     */
    public FragmentManageTeamBinding(View view, TextView textView, ConstraintLayout constraintLayout, Guideline guideline, TextView textView2, Group group, TextView textView3, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, View view2, AppBarLayout appBarLayout, CollapsingToolbarLayout collapsingToolbarLayout, ImageView imageView, EpoxyRecyclerView epoxyRecyclerView, Button button, NestedScrollView nestedScrollView, NestedScrollView nestedScrollView2, TextView textView4, TextView textView5, EditText editText) {
        this.rootView = view;
        this.addNewMember = textView;
        this.addNewMemberContentHeader = constraintLayout;
        this.configureTeamGroup = group;
        this.learningProgressBar = constraintLayout3;
        this.managerTeamAppBar = appBarLayout;
        this.managerTeamCollapsingToolbar = collapsingToolbarLayout;
        this.plusIcon = imageView;
        this.recyclerViewMembers = epoxyRecyclerView;
        this.saveButton = button;
        // team_details is the second scroll view. The first, scroll_container, is optional and is
        // not stored.
        this.teamDetails = nestedScrollView2;
        this.teamNameTitle = editText;
    }

    public static FragmentManageTeamBinding bind(View view) {
        int id = R.id.add_new_member;
        TextView textView = (TextView) view.findViewById(R.id.add_new_member);
        if (textView != null) {
            // This lookup and the guideline below are optional and leave id unchanged. A failure
            // after them is still reported under the id of the required view that was missing.
            ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.add_new_member_content_header);
            Guideline guideline = (Guideline) view.findViewById(R.id.center_line);
            id = R.id.configure_team;
            TextView textView2 = (TextView) view.findViewById(R.id.configure_team);
            if (textView2 != null) {
                id = R.id.configure_team_group;
                Group group = (Group) view.findViewById(R.id.configure_team_group);
                if (group != null) {
                    id = R.id.configure_team_message;
                    TextView textView3 = (TextView) view.findViewById(R.id.configure_team_message);
                    if (textView3 != null) {
                        // The header is optional; it is found only to be passed to the
                        // constructor, which drops it.
                        ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.header);
                        id = R.id.learning_progress_bar;
                        ConstraintLayout constraintLayout3 = (ConstraintLayout) view.findViewById(R.id.learning_progress_bar);
                        if (constraintLayout3 != null) {
                            // The app bar and collapsing toolbar are optional, so their fields can
                            // be null on layouts without them.
                            AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.manager_team_app_bar);
                            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.manager_team_collapsing_toolbar);
                            id = R.id.plus_icon;
                            ImageView imageView = (ImageView) view.findViewById(R.id.plus_icon);
                            if (imageView != null) {
                                id = R.id.recycler_view_members;
                                EpoxyRecyclerView epoxyRecyclerView = (EpoxyRecyclerView) view.findViewById(R.id.recycler_view_members);
                                if (epoxyRecyclerView != null) {
                                    id = R.id.save_button;
                                    Button button = (Button) view.findViewById(R.id.save_button);
                                    if (button != null) {
                                        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.scroll_container);
                                        id = R.id.team_details;
                                        NestedScrollView nestedScrollView2 = (NestedScrollView) view.findViewById(R.id.team_details);
                                        if (nestedScrollView2 != null) {
                                            id = R.id.team_manage_info;
                                            TextView textView4 = (TextView) view.findViewById(R.id.team_manage_info);
                                            if (textView4 != null) {
                                                id = R.id.team_name;
                                                TextView textView5 = (TextView) view.findViewById(R.id.team_name);
                                                if (textView5 != null) {
                                                    id = R.id.team_name_title;
                                                    EditText editText = (EditText) view.findViewById(R.id.team_name_title);
                                                    if (editText != null) {
                                                        // The root is passed twice, as the first argument
                                                        // and again as the tenth; only the first is stored.
                                                        return new FragmentManageTeamBinding(view, textView, constraintLayout, guideline, textView2, group, textView3, constraintLayout2, constraintLayout3, view, appBarLayout, collapsingToolbarLayout, imageView, epoxyRecyclerView, button, nestedScrollView, nestedScrollView2, textView4, textView5, editText);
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
        // Reached only when one of the twelve required lookups returned null, and id names that
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentManageTeamBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates without attaching, so the returned view is the layout root and not the parent.
        View inflate = layoutInflater.inflate(R.layout.fragment_manage_team, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public View getRoot() {
        return this.rootView;
    }
}
