/*
 * Republishes the browser_activity_main and checkbox layout ids of app.R.
 */
package app.core.res;

import app.R;

public final class LayoutIds {
   public static final int browser_activity_main = R.layout.browser_activity_main;
   public static final int checkbox = R.layout.checkbox;
}
