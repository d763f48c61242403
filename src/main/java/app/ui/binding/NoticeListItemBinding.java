/*
 * Binds one notice row: a circle marker, a header, a date, a title, a thumbnail, an urgent label
 * and two divider views, all under a ConstraintLayout root. inflate builds notice_list_item and
 * hands the root to bind. bind resolves each child by id in a fixed order and throws for the first
 * absent one. The root is also exposed as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * View binding for the notice_list_item layout.
 */
public final class NoticeListItemBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final View icCircle;

  @NonNull
  public final TextView noticeHeader;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView noticeItemDate;

  @NonNull
  public final TextView noticeListItemTitle;

  @NonNull
  public final View noticeListSectionDivider;

  @NonNull
  public final ImageView thumbnailNotice;

  @NonNull
  public final TextView urgentLabel;

  /**
   * Two divider parameters arrive. noticeListSectionDivider is stored, while
   * noticeListItemSectionDivider is only checked in bind. The parameter order differs from the
   * field order, so callers must follow the signature.
   */
  public NoticeListItemBinding(@NonNull ConstraintLayout root, @NonNull View icCircle,
      @NonNull TextView noticeHeader, @NonNull ConstraintLayout noticeListItemLayout,
      @NonNull TextView noticeItemDate, @NonNull View noticeListItemSectionDivider,
      @NonNull TextView noticeListItemTitle,
      @NonNull View noticeListSectionDivider, @NonNull ImageView thumbnailNotice,
      @NonNull TextView urgentLabel) {
    this.root = root;
    this.icCircle = icCircle;
    this.noticeHeader = noticeHeader;
    this.contentLayout = noticeListItemLayout;
    this.noticeItemDate = noticeItemDate;
    this.noticeListItemTitle = noticeListItemTitle;
    this.noticeListSectionDivider = noticeListSectionDivider;
    this.thumbnailNotice = thumbnailNotice;
    this.urgentLabel = urgentLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates unattached so the parent only supplies layout parameters, then adds the row itself
   * when attachToParent is true.
   */
  @NonNull
  public static NoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notice_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run from ic_circle to urgent_label. If both dividers are absent, the message names
   * notice_list_item_section_divider, because it is looked up first.
   */
  @NonNull
  public static NoticeListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      View icCircle = rootView.findViewById(R.id.ic_circle);
      if (icCircle == null) {
        id = R.id.ic_circle;
        break missingId;
      }
      TextView noticeHeader = rootView.findViewById(R.id.notice_header);
      if (noticeHeader == null) {
        id = R.id.notice_header;
        break missingId;
      }

      // The root is cast here, before the date lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException before any later id is checked.
      ConstraintLayout noticeListItemLayout = (ConstraintLayout) rootView;

      TextView noticeItemDate = rootView.findViewById(R.id.notice_item_date);
      if (noticeItemDate == null) {
        id = R.id.notice_item_date;
        break missingId;
      }
      View noticeListItemSectionDivider = rootView.findViewById(R.id.notice_list_item_section_divider);
      if (noticeListItemSectionDivider == null) {
        id = R.id.notice_list_item_section_divider;
        break missingId;
      }
      TextView noticeListItemTitle = rootView.findViewById(R.id.notice_list_item_title);
      if (noticeListItemTitle == null) {
        id = R.id.notice_list_item_title;
        break missingId;
      }
      View noticeListSectionDivider = rootView.findViewById(R.id.notice_list_section_divider);
      if (noticeListSectionDivider == null) {
        id = R.id.notice_list_section_divider;
        break missingId;
      }
      ImageView thumbnailNotice = rootView.findViewById(R.id.thumbnail_notice);
      if (thumbnailNotice == null) {
        id = R.id.thumbnail_notice;
        break missingId;
      }
      TextView urgentLabel = rootView.findViewById(R.id.urgent_label);
      if (urgentLabel == null) {
        id = R.id.urgent_label;
        break missingId;
      }

      return new NoticeListItemBinding((ConstraintLayout) rootView, icCircle, noticeHeader,
          noticeListItemLayout, noticeItemDate, noticeListItemSectionDivider, noticeListItemTitle,
          noticeListSectionDivider, thumbnailNotice, urgentLabel);
    }
    // The numeric id becomes package:type/entry text, for example ending in id/urgent_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
