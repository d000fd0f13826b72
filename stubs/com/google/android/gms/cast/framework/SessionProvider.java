// Stand-in for the Cast framework's com.google.android.gms.cast.framework.SessionProvider (not served): the type
// of the additional session providers an OptionsProvider may list (the app lists none).
package com.google.android.gms.cast.framework;

/**
 * Empty here; the Cast SDK's class declares abstract createSession and isSessionRecoverable.
 */
public abstract class SessionProvider {
}
