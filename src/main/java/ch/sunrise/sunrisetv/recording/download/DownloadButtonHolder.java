/*
 * Maps a DownloadState onto one row of download widgets (a circular progress button, a status
 * text, a message text and a progress indicator) and turns clicks on that button into presenter
 * calls. bind first switches on the state's case to pick the button's look. It then sets the
 * enabled flags from the dependency, the readable status message, the indicator's visibility and
 * the progress value, so these later steps override anything the switch set. onDownloadClicked
 * reads the case from the presenter rather than from the last bound state. Depending on that case
 * it confirms a delete through a dialog, starts a download via refresh, or explains a Wi-Fi wait.
 */
package ch.sunrise.sunrisetv.recording.download;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.recording.DownloadDependency;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.recording.dialogs.DeleteDownloadDialog;
import ch.sunrise.sunrisetv.views.download2go.CircularProgressButton;

/**
 * This can be used to push further download states to the progress button or the status-text.
 */
class DownloadButtonHolder {

  /**
   * Root of the row; bind toggles its visibility and hides the whole row for some dependencies.
   */
  private final View itemView;
  private final CircularProgressButton downloadButton;
  private final TextView statusText;
  private final TextView messageText;
  /**
   * Shown while a download is pending, or is downloading with no progress reported yet.
   */
  private final View progressBar;
  private final Context context;

  /**
   * All four child views are looked up once here, so the root must contain every id that the later
   * calls dereference.
   */
  DownloadButtonHolder(Context context, View root) {
    this.context = context;
    this.itemView = root;
    downloadButton = (CircularProgressButton) itemView.findViewById(R.id.asset_option_download_btn);
    // Only a starting scale: bind sets the maximum to DownloadState.MAX_PROGRESS again on every
    // call.
    downloadButton.setMaxProgress(100);
    statusText = (TextView) itemView.findViewById(R.id.asset_option_download_status_tv);
    messageText = (TextView) itemView.findViewById(R.id.asset_option_download_tv);
    progressBar = itemView.findViewById(R.id.asset_option_download_pb);
  }

  void bind(DownloadState state) {
    DownloadState.Case downloadCase = state.getCase();

    itemView.setVisibility(View.VISIBLE);
    // The flag is recomputed from the dependency after the switch, so nothing in the switch
    // depends on this default.
    downloadButton.setEnabled(true); // default enabled
    switch (downloadCase) {
      case DOWNLOADABLE: {
        downloadButton.showDownloadIcon();
        break;
      }
      case DOWNLOADED: {
        downloadButton.showDownloaded();
        break;
      }
      case DOWNLOADING: {
        // showProgress runs only on the first DOWNLOADING bind; later DOWNLOADING binds only
        // change the value through setProgress below.
        if (!downloadButton.isProgressShown()) {
          downloadButton.showProgress();
        }
        break;
      }
      case DOWNLOAD_PAUSED: {
        downloadButton.showDownloadIcon();
        break;
      }
      case DOWNLOAD_DELETED: {
        downloadButton.showDeleted();
        break;
      }
      case PENDING: {
        downloadButton.showDownloadIcon();
        break;
      }
      case DOWNLOAD_FAILED: {
        downloadButton.showRetry();
        break;
      }
      case DOWNLOAD_FAILED_DISK_CAPACITY: {
        downloadButton.showRetry();
        break;
      }
      case CHECK_DEPENDENCY: {
        DownloadDependency dependency = state.getDownloadDependency();
        // Only these three dependencies hide the row; any other one, for example AWAIT_WIFI,
        // leaves the row visible but disabled by the checks below.
        switch (dependency) {
          case AWAIT_ASSET_OVER:
          case OTT_AVAILABLE:
          case REQUIRE_CBTV:
            itemView.setVisibility(View.GONE);
            break;
        }
        break;
      }
      // Reached by cases with no branch above, such as DOWNLOAD_PATH; only the message text
      // changes and the button keeps its previous look.
      default:
        messageText.setText(R.string.download2go_button_text);
    }

    DownloadDependency dependency = state.getDownloadDependency();
    // Enabled only when there is no dependency or it is NONE; a CHECK_DEPENDENCY state with
    // AWAIT_WIFI leaves all three widgets visible but disabled.
    downloadButton.setEnabled(dependency == null || dependency == DownloadDependency.NONE);
    messageText.setEnabled(dependency == null || dependency == DownloadDependency.NONE);
    statusText.setEnabled(dependency == null || dependency == DownloadDependency.NONE);

    // set the message of the status
    statusText.setText(DownloadState.getReadableStateMessage(context, state));

    // show the progress bar while pending or downloading without progress
    boolean isActive = downloadCase == DownloadState.Case.PENDING
        || (downloadCase == DownloadState.Case.DOWNLOADING && state.getProgress() <= 0);
    // INVISIBLE rather than GONE, so the indicator keeps its space in the layout.
    progressBar.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);

    // failed downloads show the max progress
    downloadButton.setMaxProgress(DownloadState.MAX_PROGRESS);
    // Failed cases fill the ring completely: a failure reported at 37 still draws MAX_PROGRESS,
    // while DOWNLOADING at 37 draws 37.
    boolean showReal = downloadCase != DownloadState.Case.DOWNLOAD_FAILED
        && downloadCase != DownloadState.Case.DOWNLOAD_FAILED_DISK_CAPACITY;
    downloadButton.setProgress(showReal ? state.getProgress() : DownloadState.MAX_PROGRESS);
  }

  /**
   * Only puts the button in its retry look and clears the status; visibility, enabled flags and
   * progress keep their last bound values.
   */
  void reset() {
    downloadButton.showRetry();
    statusText.setText(null);
  }

  /**
   * Handle button clicks, either resetting the status text and calling into delete,
   * or refreshing the current state.
   *
   * @param presenter the assetControl presenter
   * @param manager   the activity fragment manager
   * @param info      broadcast info
   */
  void onDownloadClicked(final AssetOptionControlPresenter presenter,
                         FragmentManager manager, BroadcastInfo info) {
    // The case comes from the presenter, not from the last bound state; a null case ignores the
    // click.
    DownloadState.Case downloadCase = presenter.getDownloadCase();
    if (downloadCase == null) {
      return;
    }

    switch (downloadCase) {
      case DOWNLOADING:
      case PENDING:
      case DOWNLOADED:
      case DOWNLOAD_FAILED:
      case DOWNLOAD_FAILED_DISK_CAPACITY:
        // Without broadcast info there is no title for the dialog and no id to delete, so the
        // click does nothing.
        if (info == null) {
          break;
        }
        // Only a positive answer clears the status and passes the broadcast id to
        // setDownloadProgress, which in PvrDownloadPresenter removes or deletes the download.
        DeleteDownloadDialog.show(manager, info.getTitle(), positive -> {
          if (positive) {
            statusText.setText(null);
            presenter.setDownloadProgress(info.getBroadcastId());
          }
        });
        break;
      // These cases go to the presenter's refresh, which in PvrDownloadPresenter starts a download
      // with the stored quality.
      case DOWNLOADABLE:
      case DOWNLOAD_PAUSED:
      case DOWNLOAD_DELETED:
      case DOWNLOAD_PATH:
        presenter.refresh();
        break;
      case CHECK_DEPENDENCY:
        // Only a Wi-Fi wait explains itself in a dialog; other dependencies ignore the click,
        // which matches the disabled button from bind.
        if (presenter.getDownloadDependency() == DownloadDependency.AWAIT_WIFI) {
          SimpleDialogFragment
              .createWithoutSubtext(context.getString(R.string.download_wifi_switch_text),
                  R.string.global_ok_btn, -1, true)
              .show(manager, SimpleDialogFragment.class.getSimpleName());
        }
        break;
    }
  }

  void setButtonListener(View.OnClickListener listener) {
    this.downloadButton.setOnClickListener(listener);
  }
}
