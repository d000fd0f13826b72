/*
 * Base FrameLayout for player views. Its constructor asks the subclass for the control layout,
 * reads the tablet flag and puts a debug overlay on top. Subclasses implement the PlayerView
 * operations using a shared Handler bound to the constructing thread's Looper and an auto-hide
 * Runnable. The Runnable checks for a connected Cast session so that controls stay up while
 * casting.
 */
package ch.sunrise.sunrisetv.player.controls;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.player.view.PlayerController;
import ch.sunrise.sunrisetv.player.view.PlayerView;
import ch.sunrise.sunrisetv.prefs.CastHelper;

public abstract class BasePlayerView extends FrameLayout implements PlayerView {

    protected Handler handler = new Handler();

    protected boolean isLoading;
    protected boolean isTablet;
    protected PlayerController controller;
    /**
     * Subclasses post this after a delay; while a Cast session is connected, it leaves the
     * controls shown.
     */
    protected Runnable hideControlsRunnable = () -> {
        if (!isCastConnected()) {
            hideControls(true);
        }
    };

    private View debugOverlay;

    public BasePlayerView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // In the layout editor no controls are built, and every view field stays null.
        if (isInEditMode()) {
            return;
        }

        // createControlView runs inside this superclass constructor, before subclass constructors
        // and field initializers. It must not rely on subclass state, and subclass fields it
        // assigns must have no initializer, or they would be reset.
        final View controlView = createControlView(context, this);

        // isTablet is set after createControlView, so it still reads false inside that method.
        isTablet = context.getResources().getBoolean(R.bool.is_tablet);

        // The overlay is added as the last child so it draws above the controls; if the control
        // view is not a ViewGroup, getDebugOverlay returns null.
        if (controlView instanceof ViewGroup) {
            debugOverlay = LayoutInflater.from(context)
                    .inflate(R.layout.video_player_debug_overlay, this, false);
            ((ViewGroup) controlView).addView(debugOverlay, ((ViewGroup) controlView).getChildCount());
        }
    }

    public View getView() {
        return this;
    }

    @Override
    public View getDebugOverlay() {
        return debugOverlay;
    }

    @Override
    public boolean isControlsVisible() {
        // Reports isLoading, which LiveVideoPlayerView sets in showControls and hideControls.
        return isLoading;
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public boolean isCastConnected() {
        CastContext castContext =
                CastHelper.getCastContext(getContext());

        if (castContext == null) {
            return false;
        }

        CastSession session = castContext.getSessionManager()
                .getCurrentCastSession();
        // Counts as connected only when there is a current session that is connected and has a
        // remote media client.
        return session != null && session.isConnected() && session.getRemoteMediaClient() != null;
    }

    protected abstract void setVideoControlVisibility(int videoControlVisibility);

    protected abstract View createControlView(@NonNull Context context, @NonNull ViewGroup parent);
}
