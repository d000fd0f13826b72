/*
 * Republishes the activity_library and row_library layout ids of app.R.
 */
package app.core.ui;

import app.R;

public final class LayoutIds {
   public static final int activity_library = R.layout.activity_library;
   public static final int row_library = R.layout.row_library;
}
