/*
 * Maps data-binding layouts to the binding classes that wrap their inflated views. The static
 * block fills two tables: layoutIds turns a resource id into a small local code, and
 * layoutIdsByTag turns a root view's tag back into a resource id. getDataBinder uses the first
 * table to pick a case, then checks the view's tag to choose and build the binding. getLayoutId
 * serves the reverse lookup, and convertBrIdToString resolves binding variable ids by index.
 */
package app.login;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.ui.binding.ActionButtonsBindingImpl;
import app.ui.binding.ActivityAlertItemBinding;
import app.ui.binding.CollectionsLinearLayoutBindingImpl;
import app.ui.binding.DownloadSettingsViewBindingImpl;
import app.ui.binding.DownloadTabletSettingsBinding;
import app.ui.binding.FilteredBooksFooterBindingImpl;
import app.ui.binding.LibraryConfigurationBinding;
import app.ui.binding.LibrarySettingsBindingImpl;
import app.ui.binding.LibrarySortViewBindingImpl;
import app.ui.binding.LibrarySwitchItemBindingImpl;
import app.ui.binding.NewLibrarySettingsBindingImpl;
import app.ui.binding.NoticeItemBinding;
import app.ui.binding.PlayerControlsAltBinding;
import app.ui.binding.PlayerControlsBinding;
import app.ui.binding.SuggestionsHeaderBinding;
import app.ui.binding.UpdateListItemBindingImpl;
import app.ui.binding.UrgentNoticeListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * LayoutBinderMapper defines at compile-time the mapping of Layouts and their Views
 * to a generated ViewDataBinding.
 */
public class LayoutBinderMapper extends DataBinderMapper {
    /**
     * Local codes 1 to 15, one per layout. None is 0, because SparseIntArray.get returns 0 for an
     * unknown key and getDataBinder treats 0 as an unregistered layout.
     */
    private static final int LAYOUT_ACTIVITYLISTITEM = 1;
    private static final int LAYOUT_COLLECTIONSLINEARLAYOUT = 2;
    private static final int LAYOUT_DOWNLOADSETTINGSVIEW = 3;
    private static final int LAYOUT_FILTEREDBOOKSFOOTER = 4;
    private static final int LAYOUT_INKDOCSUGGESTION = 5;
    private static final int LAYOUT_LIBRARYCONFIGURATIONOPTIONS = 6;
    private static final int LAYOUT_LIBRARYSETTINGS = 7;
    private static final int LAYOUT_LIBRARYSORTVIEW = 8;
    private static final int LAYOUT_LIBRARYSWITCH = 9;
    private static final int LAYOUT_NEWLIBRARYCONFIGURATIONOPTIONS = 10;
    private static final int LAYOUT_NEWLIBRARYSETTINGS = 11;
    private static final int LAYOUT_TABLETSETTINGSVIEW = 12;
    private static final int LAYOUT_UPDATELISTITEM = 13;
    private static final int LAYOUT_UPDATENOTICELISTITEM = 14;
    private static final int LAYOUT_URGENTNOTICELISTITEM = 15;

    /**
     * Maps a resource id to its local code; the capacity of 15 matches the number of layouts
     * registered below.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(15);

    /** Layout ids by binding tag ("layout/<name>_0"), for getLayoutId. */
    public static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(15);

    static {
        layoutIds.put(R.layout.activity_list_item, LAYOUT_ACTIVITYLISTITEM);
        layoutIds.put(R.layout.collections_linear_layout, LAYOUT_COLLECTIONSLINEARLAYOUT);
        layoutIds.put(R.layout.download_settings_view, LAYOUT_DOWNLOADSETTINGSVIEW);
        layoutIds.put(R.layout.filtered_books_footer, LAYOUT_FILTEREDBOOKSFOOTER);
        layoutIds.put(R.layout.inkdoc_suggestion, LAYOUT_INKDOCSUGGESTION);
        layoutIds.put(R.layout.library_configuration_options, LAYOUT_LIBRARYCONFIGURATIONOPTIONS);
        layoutIds.put(R.layout.library_settings, LAYOUT_LIBRARYSETTINGS);
        layoutIds.put(R.layout.library_sort_view, LAYOUT_LIBRARYSORTVIEW);
        layoutIds.put(R.layout.library_switch, LAYOUT_LIBRARYSWITCH);
        layoutIds.put(R.layout.new_library_configuration_options, LAYOUT_NEWLIBRARYCONFIGURATIONOPTIONS);
        layoutIds.put(R.layout.new_library_settings, LAYOUT_NEWLIBRARYSETTINGS);
        layoutIds.put(R.layout.tablet_settings_view, LAYOUT_TABLETSETTINGSVIEW);
        layoutIds.put(R.layout.update_list_item, LAYOUT_UPDATELISTITEM);
        layoutIds.put(R.layout.update_notice_list_item, LAYOUT_UPDATENOTICELISTITEM);
        layoutIds.put(R.layout.urgent_notice_list_item, LAYOUT_URGENTNOTICELISTITEM);
        // Each tag is the layout's folder and name plus the _0 suffix carried by a binding root
        // view; getDataBinder compares the view's tag against these same strings.
        layoutIdsByTag.put("layout/activity_list_item_0", R.layout.activity_list_item);
        layoutIdsByTag.put("layout/collections_linear_layout_0", R.layout.collections_linear_layout);
        layoutIdsByTag.put("layout/download_settings_view_0", R.layout.download_settings_view);
        layoutIdsByTag.put("layout/filtered_books_footer_0", R.layout.filtered_books_footer);
        layoutIdsByTag.put("layout/inkdoc_suggestion_0", R.layout.inkdoc_suggestion);
        layoutIdsByTag.put("layout/library_configuration_options_0", R.layout.library_configuration_options);
        layoutIdsByTag.put("layout/library_settings_0", R.layout.library_settings);
        layoutIdsByTag.put("layout/library_sort_view_0", R.layout.library_sort_view);
        layoutIdsByTag.put("layout/library_switch_0", R.layout.library_switch);
        layoutIdsByTag.put("layout/new_library_configuration_options_0", R.layout.new_library_configuration_options);
        layoutIdsByTag.put("layout/new_library_settings_0", R.layout.new_library_settings);
        // Two layouts also have an sw600dp variant, so each has two tags that map to the same
        // resource id.
        layoutIdsByTag.put("layout-sw600dp/new_library_configuration_options_0", R.layout.new_library_configuration_options);
        layoutIdsByTag.put("layout-sw600dp/new_library_settings_0", R.layout.new_library_settings);
        layoutIdsByTag.put("layout/tablet_settings_view_0", R.layout.tablet_settings_view);
        layoutIdsByTag.put("layout/update_list_item_0", R.layout.update_list_item);
        layoutIdsByTag.put("layout/update_notice_list_item_0", R.layout.update_notice_list_item);
        layoutIdsByTag.put("layout/urgent_notice_list_item_0", R.layout.urgent_notice_list_item);
    }

    /**
     * Returns a one-element list holding the data binding library's base-adapters mapper, so that
     * mapper is consulted alongside this one.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Returns null for a layout id not in layoutIds. Throws RuntimeException if the view has no
     * tag, and IllegalArgumentException if the tag matches none of the tags listed for that
     * layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // A missing key, such as an id from another module, yields 0. That fails the > 0 test and
        // falls through to return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns or throws, so no case falls through into the next.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYLISTITEM: {
                    // equals is called on the literal, so a tag that isn't a String fails the
                    // match and reaches the throw.
                    if ("layout/activity_list_item_0".equals(tag)) {
                        return new ActivityAlertItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_COLLECTIONSLINEARLAYOUT: {
                    if ("layout/collections_linear_layout_0".equals(tag)) {
                        return new CollectionsLinearLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for collections_linear_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_DOWNLOADSETTINGSVIEW: {
                    if ("layout/download_settings_view_0".equals(tag)) {
                        return new DownloadSettingsViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for download_settings_view is invalid. Received: " + tag);
                }
                case  LAYOUT_FILTEREDBOOKSFOOTER: {
                    if ("layout/filtered_books_footer_0".equals(tag)) {
                        return new FilteredBooksFooterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for filtered_books_footer is invalid. Received: " + tag);
                }
                case  LAYOUT_INKDOCSUGGESTION: {
                    if ("layout/inkdoc_suggestion_0".equals(tag)) {
                        return new SuggestionsHeaderBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for inkdoc_suggestion is invalid. Received: " + tag);
                }
                case  LAYOUT_LIBRARYCONFIGURATIONOPTIONS: {
                    if ("layout/library_configuration_options_0".equals(tag)) {
                        return new ActionButtonsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_configuration_options is invalid. Received: " + tag);
                }
                case  LAYOUT_LIBRARYSETTINGS: {
                    if ("layout/library_settings_0".equals(tag)) {
                        return new LibrarySettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_LIBRARYSORTVIEW: {
                    if ("layout/library_sort_view_0".equals(tag)) {
                        return new LibrarySortViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_sort_view is invalid. Received: " + tag);
                }
                case  LAYOUT_LIBRARYSWITCH: {
                    if ("layout/library_switch_0".equals(tag)) {
                        return new LibrarySwitchItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_switch is invalid. Received: " + tag);
                }
                // The sw600dp tag builds a different binding class from the default tag; both
                // folders share one resource id, so only the tag tells them apart.
                case  LAYOUT_NEWLIBRARYCONFIGURATIONOPTIONS: {
                    if ("layout-sw600dp/new_library_configuration_options_0".equals(tag)) {
                        return new PlayerControlsAltBinding(bindingComponent, view);
                    }
                    if ("layout/new_library_configuration_options_0".equals(tag)) {
                        return new PlayerControlsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for new_library_configuration_options is invalid. Received: " + tag);
                }
                case  LAYOUT_NEWLIBRARYSETTINGS: {
                    if ("layout/new_library_settings_0".equals(tag)) {
                        return new NewLibrarySettingsBindingImpl(bindingComponent, view);
                    }
                    // Here the default tag is tested first; the order makes no difference because
                    // the two strings differ.
                    if ("layout-sw600dp/new_library_settings_0".equals(tag)) {
                        return new LibraryConfigurationBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for new_library_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_TABLETSETTINGSVIEW: {
                    if ("layout/tablet_settings_view_0".equals(tag)) {
                        return new DownloadTabletSettingsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for tablet_settings_view is invalid. Received: " + tag);
                }
                case  LAYOUT_UPDATELISTITEM: {
                    if ("layout/update_list_item_0".equals(tag)) {
                        return new UpdateListItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for update_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_UPDATENOTICELISTITEM: {
                    if ("layout/update_notice_list_item_0".equals(tag)) {
                        return new UrgentNoticeListItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for update_notice_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_URGENTNOTICELISTITEM: {
                    if ("layout/urgent_notice_list_item_0".equals(tag)) {
                        return new NoticeItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for urgent_notice_list_item is invalid. Received: " + tag);
                }
            }
        }
        // Layout ids not registered in layoutIds end here.
        return null;
    }

    /**
     * A null or empty array returns null at once. For a registered layout the first view must
     * carry a tag or RuntimeException is thrown; after that the method returns null in every case.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverses the tag table: null or an unknown tag gives 0, otherwise the resource id; e.g.
     * "layout-sw600dp/new_library_settings_0" gives R.layout.new_library_settings.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer layoutId = layoutIdsByTag.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    /** The names of app.ui.binding.BR's ids, in id order. */
    static final String[] BR_NAMES = {"_all", "clickHandler", "clickListener", "courseState", "expanded", "item",
            "learnerProfile", "listener", "model", "noticeUpdateItem", "notificationType", "options", "presenter",
            "settings", "showDetails", "showIcon", "sort", "suggestionVisible", "update", "viewModel", "viewState"};

    /**
     * Indexes into BR_NAMES: ids 0 to 20 map to names, e.g. 0 gives "_all" and 20 gives
     * "viewState", while a negative id or one of 21 or more gives null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
