// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastButtonFactory (not served): finds the
// menu's Cast (media route) item; there are no routes to discover here (the route chooser lists its one stand-in
// receiver), so nothing more is wired to it.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        return item;
    }
}
