/*
 * Turns a download's status into a progress percentage and a status label. computeProgressPercent
 * maps the progress ratio through the caller's scale and offset. It then places standalone
 * downloads in the lower 90% of the range and other downloads in the top 10%, clamped to 0–100.
 * applyDownloadStatus picks a string resource from the pause state, the error code, the numeric
 * state and the queued flag, and returns whether it wrote a label.
 */
package app.library.util;

import android.content.res.Resources;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.R;

import app.content.download.TaskError;
import app.content.download.DownloadStatus2;

public class DownloadStatusUtils {

  public static int computeProgressPercent(DownloadStatus2 info, double suffix, double prefix) {
    long maxProgress = info.getMaxProgress();
    // A zero maximum is logged and yields 0 instead of dividing by it.
    if (maxProgress == 0) {
      FirebaseCrashlytics.getInstance().log("avoiding divide by zero error, info.getMaxProgress() returned 0");
      return 0;
    } else {
      long progress = info.getProgress();

      // The ratio is multiplied by suffix and then offset by prefix: progress 50 of 200, with
      // suffix 0.5 and prefix 0.5, gives 0.25 × 0.5 + 0.5 = 0.625.
      double mappedProgress = (double) progress / (double) info.getMaxProgress();
      mappedProgress *= suffix;
      mappedProgress += prefix;

      // Standalone: 0.625 × 0.9 = 0.5625, which rounds to 56. Otherwise: 0.625 × 0.1 + 0.9 =
      // 0.9625, which rounds to 96. Values pushed outside 0..1 by suffix or prefix are clamped
      // below.
      if(info.isStandalone()) {
        mappedProgress *= 0.9;
      } else {
        mappedProgress *= 1.0 - 0.9;
        mappedProgress += 0.9;
      }

      int progressPercent = Math.max((int) Math.round(mappedProgress * 100), 0);
      progressPercent = Math.min(progressPercent, 100);
      return progressPercent;
    }
  }

  /**
   * Returns true if a status text was set on the label.
   */
  public static boolean applyDownloadStatus(@NonNull DownloadStatus2 info, TextView progressLabel, Resources resources) {

    // Pausing wins over every other state and always yields true. Codes 30 and 40 each choose
    // their own paused message; any other code, or no error, shows the plain paused text.
    if (info.isPaused()) {
      TaskError error = info.getError();

      if (error != null) {
        switch (error.errorCode) {
          case 30:
            progressLabel.setText(resources.getString(R.string.library_cell_download_status_paused_no_connection));
            break;
          case 40:
            progressLabel.setText(resources.getString(R.string.library_cell_download_status_paused_storage_low));
            break;
          default:
            progressLabel.setText(resources.getString(R.string.library_cell_download_status_paused));
            break;
        }
      } else {
        progressLabel.setText(resources.getString(R.string.library_cell_download_status_paused));
      }

      return true;
    } else if (info.isStandalone()) {
      // Standalone states without a case here, and state 0 when not queued, fall through and
      // return false.
      switch(info.getState()) {
        case 400:
          if(info.getProgress() == 0) {
            progressLabel.setText(resources.getString(R.string.library_cell_download_status_start_downloading));
          } else {
            progressLabel.setText(FileSizeUtils.getSizeText(
                    resources,
                    R.string.library_cell_download_status_download_progress,
                    R.string.library_cell_download_status_download_progress_with_total_unknown,
                    info.getProgress(),
                    info.getMaxProgress()));
          }
          return true;
        case 500:
          if(info.getProgress() == 0 || info.getMaxProgress() == 0) {
            progressLabel.setText(resources.getString(R.string.library_cell_download_status_start_unpacking));
          } else {
            // Long integer percentage: 37 of 120 gives 3700 / 120 = 30.
            progressLabel.setText(resources.getString(R.string.library_cell_download_status_unpacking, String.valueOf(100* info.getProgress() / info.getMaxProgress())));
          }
          return true;
        case 800:
          progressLabel.setText(resources.getString(R.string.library_cell_download_status_ingesting));
          return true;
        case 1100:
          // The cast applies to the difference before the division, so max 5000 and progress 2000
          // pass 3000 / 1000 = 3 to the string.
          progressLabel.setText(resources.getString(R.string.library_cell_download_status_pending_retry, (int)(info.getMaxProgress() - info.getProgress()) / 1000));
          return true;
        case 0:
          if(info.isQueued()) {
            progressLabel.setText(resources.getString(R.string.download_status_waiting));
            return true;
          }
          break;
        default:
          break;
      }
    } else {
      // Non-standalone downloads get a label only while they are queued with a state below 1000.
      if(info.isQueued() && info.getState() < 1000) {
        progressLabel.setText(resources.getString(R.string.library_cell_download_status_downloading_contents));
        return true;
      }
    }

    return false;
  }
}
