/*
 * Base activity that tracks the current Cast session and adds a tinted cast button to the options
 * menu. onCreate and onNewIntent get the session manager through CastHelper; if no Cast context is
 * returned, sessionManager stays null and every cast step is skipped. setCastSession stores the
 * session and its remote media client and registers this activity as session listener, while
 * onPause and the suspended and ended callbacks unregister it and clear the session, and onResume
 * registers again. Subclasses read what is playing remotely through updateRemoteIcon, which
 * decodes the media's custom data into a CastItem.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.cast.CastDialogFactory;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.CastItem;
import ch.sunrise.sunrisetv.prefs.CastHelper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class CastActivity extends BaseSunriseActivity
        implements SessionManagerListener<CastSession> {

    private CastSession castSession;
    private SessionManager sessionManager;
    /**
     * Replaced only when a non-null session arrives; releaseCastSession clears castSession alone,
     * so hasCastSession turns false through castSession.
     */
    private RemoteMediaClient remoteMediaClient;

    private void initCastSession() {
        CastContext castContext = CastHelper.getCastContext(this);
        if (castContext != null) {
            sessionManager = castContext.getSessionManager();
            setCastSession(sessionManager.getCurrentCastSession());
        }
    }

    /**
     * Both must be set; after releaseCastSession this is false even while remoteMediaClient still
     * holds the last client.
     */
    private boolean hasCastSession() {
        return castSession != null && remoteMediaClient != null;
    }

    private void releaseCastSession() {
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(this, CastSession.class);
        }
        castSession = null;
    }

    /**
     * Returns null unless a Cast context exists and a session is held; otherwise it refreshes the
     * session from the manager and returns the CastItem of the media now playing, which is null
     * when that media has no custom data.
     */
    protected CastItem updateRemoteIcon() {
        CastContext castContext = CastHelper.getCastContext(this);
        if (castContext != null && hasCastSession()) {
            sessionManager = castContext.getSessionManager();
            setCastSession(sessionManager.getCurrentCastSession());
            return castItemFromMedia(remoteMediaClient.getMediaInfo());
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCastSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only when initCastSession found a session manager; the menu must then already hold
        // R.id.cast_button with a MediaRouteButton action view, because that view is cast and
        // configured directly.
        if (sessionManager != null) {
            configureMediaRouteButton(this,
                    (MediaRouteButton) menu.findItem(R.id.cast_button)
                            .getActionView());
            CastButtonFactory.setUpMediaRouteButton(this,
                    menu,
                    R.id.cast_button);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initCastSession();
    }

    @Override
    protected void onPause() {
        // Unregistering here stops session callbacks while paused; onResume registers again
        // through setCastSession.
        releaseCastSession();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionManager != null) {
            setCastSession(sessionManager.getCurrentCastSession());
        }
    }

    /**
     * Requires sessionManager to be set, as it is dereferenced without a check; callers run after
     * initCastSession found one or are callbacks that only fire once this listener was added.
     */
    private void setCastSession(CastSession session) {
        castSession = session;
        if (castSession != null) {
            remoteMediaClient = castSession.getRemoteMediaClient();
        }
        sessionManager.addSessionManagerListener(this, CastSession.class);
    }

    // Session Manager Listener
    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        setCastSession(session);
    }

    private void configureMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        Drawable mediaRouteButtonDrawable = tintDrawable(ContextCompat.getDrawable(context, R.drawable.mr_button_dark), R.color.sunrise_main_weiss_60p);
        mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteButtonDrawable);
        mediaRouteButton.setDialogFactory(new CastDialogFactory());
    }


    @Override
    public void onSessionSuspended(CastSession session, int i) {
        releaseCastSession();
    }

    /**
     * tintColor is a color resource ID, resolved with ContextCompat.getColor, not a packed ARGB
     * value.
     */
    public Drawable tintDrawable(Drawable drawable, int tintColor) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        if (wrappedDrawable != null) {
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, tintColor));
        }
        return wrappedDrawable;
    }

    @Override
    public void onSessionEnded(CastSession session, int i) {
        releaseCastSession();
    }

    @Override
    public void onSessionResumed(CastSession session, boolean flag) {
        setCastSession(session);
    }

    /**
     * The custom data is a JSON object whose text is parsed with the app's Gson into a CastItem;
     * null media or missing custom data gives null.
     */
    public static CastItem castItemFromMedia(MediaInfo media) {
        CastItem castItem = null;
        if (media != null && media.getCustomData() != null) {
            castItem = GsonUtils.getGson().fromJson(media.getCustomData().toString(), CastItem.class);
        }
        return castItem;
    }

    @Override
    public void onSessionStarting(CastSession castSession) {

    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {

    }

    @Override
    public void onSessionEnding(CastSession castSession) {

    }

    @Override
    public void onSessionResumeFailed(CastSession session, int i) {

    }

    @Override
    public void onSessionStartFailed(CastSession session, int i) {

    }
}
