// Stand-in for the Cast framework's com.google.android.gms.cast.framework.SessionManager (not served): there is no
// device discovery here; a session starts with startSession when the user picks the one stand-in receiver in the
// Cast button's chooser (MediaRouteChooserDialog); starting and ending a session call the registered listeners
// (synchronously, on the caller's thread) as the Cast framework does.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private static final class Registration {
        final SessionManagerListener<? extends Session> listener;
        final Class<? extends Session> sessionClass;

        Registration(SessionManagerListener<? extends Session> listener, Class<? extends Session> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null || sessionClass == null) {
            throw new NullPointerException("null reference");
        }
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.sessionClass == sessionClass) {
                return;
            }
        }
        registrations.add(new Registration(listener, sessionClass));
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.sessionClass == sessionClass) {
                registrations.remove(i);
            }
        }
    }

    /** The connected Cast session, or null. */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * stopCasting is ignored here; in the Cast SDK false leaves the receiver app running after the
     * session ends.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        dispatch(session, (listener, s) -> listener.onSessionEnding(s));
        session.setConnected(false);
        currentSession = null;
        dispatch(session, (listener, s) -> listener.onSessionEnded(s, 0));
    }

    /**
     * Stand-in only: connects a Cast session to a device of the given name when the user picks that device in the
     * route chooser, ending the current session first. Listeners get onSessionStarting and onSessionStarted.
     */
    public CastSession startSession(String deviceFriendlyName) {
        endCurrentSession(true);
        CastSession session = new CastSession("session-" + (++sessionCount), new CastDevice(deviceFriendlyName));
        dispatch(session, (listener, s) -> listener.onSessionStarting(s));
        session.setConnected(true);
        currentSession = session;
        dispatch(session, (listener, s) -> listener.onSessionStarted(s, s.getSessionId()));
        return session;
    }

    private interface Call {
        void call(SessionManagerListener<Session> listener, Session session);
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Session session, Call call) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.sessionClass.isInstance(session) && registrations.contains(registration)) {
                call.call((SessionManagerListener<Session>) registration.listener, session);
            }
        }
    }
}
