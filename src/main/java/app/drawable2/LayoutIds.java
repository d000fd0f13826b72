/*
 * Republishes the row_library_asset layout id from the R class that resolves in this package.
 */
package app.drawable2;

public final class LayoutIds {
   public static final int row_library_asset = R.layout.row_library_asset;
}
