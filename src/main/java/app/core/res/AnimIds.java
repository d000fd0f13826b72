/*
 * Republishes the four webview_ animation ids of app.R under the same names, so callers can reach
 * them through this class.
 */
package app.core.res;

import app.R;

public final class AnimIds {
   public static final int webview_disappear_left = R.anim.webview_disappear_left;
   public static final int webview_disappear_right = R.anim.webview_disappear_right;
   public static final int webview_reappear_left = R.anim.webview_reappear_left;
   public static final int webview_reappear_right = R.anim.webview_reappear_right;
}
