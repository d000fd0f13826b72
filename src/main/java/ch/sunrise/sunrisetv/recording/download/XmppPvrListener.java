package ch.sunrise.sunrisetv.recording.download;

import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.service.ServiceAccessor;

import java.util.List;

/**
 * Binds to the xmpp service to check if we can perform a transfer
 */
class XmppPvrListener implements XmppService.XmppListener {

  private final ServiceAccessor xmppService;
  private final AssetOptionControlView view;
  /**
   * Sentinel so that the first box counts as new. A null box id is stored as the sentinel, so it
   * counts as new again next time.
   */
  private String lastSentId = "invalid";
  /**
   * Until setConnectionState() sets a known type, the push button stays hidden.
   */
  private VideoPlayerFragment.PlayerType connectionState = VideoPlayerFragment.PlayerType.UNKOWN;

  XmppPvrListener(ServiceAccessor xmppService, AssetOptionControlView view) {
    this.xmppService = xmppService;
    this.view = view;
  }

  /**
   * We are considered ready to perform a presentation if we have a paired box available,
   * and if our player type is known.
   *
   * @return {@code true} if we can connect
   */
  private boolean isConnectedAndReady() {
    // Ready needs both a paired box and a known player type.
    boolean hasBox = xmppService.getService() != null && xmppService.getService().isBoxPaired();
    boolean hasState = !VideoPlayerFragment.PlayerType.UNKOWN.equals(connectionState);
    return hasBox && hasState;

  }

  private void updateView() {
    if (isConnectedAndReady()) {
      view.showPushButton();
    } else {
      view.hidePushButton();
    }
  }

  @Override
  public void onDeviceState(String s, DeviceState deviceState) {
    // not interested
  }

  @Override
  public void onDisconnected() {
    view.hidePushButton();
  }

  public void refresh() {
    updateView();
  }

  @Override
  public void onConnectionChanged(boolean isConnected) {
    // Expects the service to be present, since getService() is dereferenced here.
    final String boxId = xmppService.getService().getBoxId();
    boolean newBox = !lastSentId.equals(boxId);
    // if a new box is connected, ensure we send the play again
    if (isConnected && newBox && isConnectedAndReady()) {
      lastSentId = boxId == null ? "invalid" : boxId;
      view.showPushButton();
    }
  }

  @Override
  public void onPresence(List<SetTopBoxPresence> presence) {
    // don't care
  }

  @Override
  public void onStbPower(boolean isPoweredOn) {
    // Power-on does not show the button; only power-off hides it.
    if (isPoweredOn) {
      return;
    }
    view.hidePushButton();
  }

  @Override
  public void onStopped(String boxId, StoppedState state) {
    // irrelevant
  }

  @Override
  public void onDeviceAvailability(String box, boolean bool) {
    // irrelevant
  }

  @Override
  public void onReady() {
    // Checks pairing only, not the player type as updateView() does.
    if (xmppService.getService().isBoxPaired()) {
      view.showPushButton();
    } else {
      view.hidePushButton();
    }
  }

  // refresh full state and send
  public void updateBroadcast(BroadcastInfo broadcast, PvrStatus pvrStatus, XmppService.PlayerMode playerMode) {
    XmppService service = xmppService.getService();
    // Service, broadcast and mode are all required; otherwise nothing is sent and nothing flashes.
    // The broadcast and PVR status are set before playCurrentBroadcast().
    if (service != null && broadcast != null && playerMode != null) {
      service.play(broadcast, playerMode);
      service.setPvrStatus(pvrStatus);
      service.playCurrentBroadcast();
      view.flashPushActivated();
    }
  }

  public void setConnectionState(VideoPlayerFragment.PlayerType connectionState) {
    this.connectionState = connectionState;
    updateView();
  }
}
