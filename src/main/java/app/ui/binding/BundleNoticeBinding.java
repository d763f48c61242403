/*
 * Gives a bundle notice screen typed access to its child views, rooted at a ScrollView. bind looks
 * up each required child by resource ID in a fixed order and stops at the first one that is
 * absent, throwing with that view's resource name. When all are found it builds the binding, and
 * getRoot hands back the scroll view it was given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnotix.android.R;

public final class BundleNoticeBinding implements androidx.viewbinding.ViewBinding {
  public final ScrollView rootView;

  public final Button btnDownloadBundleDetail;

  public final TextView bundleSubtitle;

  public final TextView bundleTitle;

  public final View dividerLine;

  public final ImageView noticeDetailBundleImg;

  public final ImageView noticeDetailBundleImgBackground;

  public final TextView noticeDetailDescription;

  public final TextView noticeDetailTitle;

  public final TextView urgentLabel;

  public BundleNoticeBinding(ScrollView rootView, Button downloadButton,
      TextView bundleSubtitle, TextView bundleTitle, View dividerLine,
      ImageView noticeDetailBundleImg,
      ImageView noticeDetailBundleImgBackground, TextView noticeDetailDescription,
      TextView noticeDetailTitle, TextView urgentLabel) {
    this.rootView = rootView;
    this.btnDownloadBundleDetail = downloadButton;
    this.bundleSubtitle = bundleSubtitle;
    this.bundleTitle = bundleTitle;
    this.dividerLine = dividerLine;
    this.noticeDetailBundleImg = noticeDetailBundleImg;
    this.noticeDetailBundleImgBackground = noticeDetailBundleImgBackground;
    this.noticeDetailDescription = noticeDetailDescription;
    this.noticeDetailTitle = noticeDetailTitle;
    this.urgentLabel = urgentLabel;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * rootView must be the ScrollView at the top of this layout. It is cast only after all nine
   * children are found, so a root of another type passes every lookup and then fails with
   * ClassCastException.
   */
  public static BundleNoticeBinding bind(View rootView) {
    // Always holds the ID of the lookup in progress, so after a break it names the first missing
    // view.
    int id;
    // A break out of this labelled block skips the constructor and falls through to the error path
    // below; the return inside it is the only way out on success.
    missingId: {
      id = R.id.btn_download_bundle_detail;
      Button downloadButton = (Button) rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.bundle_subtitle;
      TextView bundleSubtitle = (TextView) rootView.findViewById(id);
      if (bundleSubtitle == null) {
        break missingId;
      }

      id = R.id.bundle_title;
      TextView bundleTitle = (TextView) rootView.findViewById(id);
      if (bundleTitle == null) {
        break missingId;
      }

      id = R.id.divider_line;
      // Kept as a plain View with no cast, so the divider may be any view type.
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.notice_detail_bundle_img;
      ImageView noticeDetailBundleImg = (ImageView) rootView.findViewById(id);
      if (noticeDetailBundleImg == null) {
        break missingId;
      }

      id = R.id.notice_detail_bundle_img_background;
      ImageView noticeDetailBundleImgBackground = (ImageView) rootView.findViewById(id);
      if (noticeDetailBundleImgBackground == null) {
        break missingId;
      }

      id = R.id.notice_detail_description;
      TextView noticeDetailDescription = (TextView) rootView.findViewById(id);
      if (noticeDetailDescription == null) {
        break missingId;
      }

      id = R.id.notice_detail_title;
      TextView noticeDetailTitle = (TextView) rootView.findViewById(id);
      if (noticeDetailTitle == null) {
        break missingId;
      }

      id = R.id.urgent_label;
      TextView urgentLabel = (TextView) rootView.findViewById(id);
      if (urgentLabel == null) {
        break missingId;
      }

      return new BundleNoticeBinding((ScrollView) rootView, downloadButton, bundleSubtitle,
          bundleTitle, dividerLine, noticeDetailBundleImg, noticeDetailBundleImgBackground,
          noticeDetailDescription, noticeDetailTitle, urgentLabel);
    }
    // getResourceName turns the failed ID into its full name in package:type/entry form, so the
    // message points at the view the inflated layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
