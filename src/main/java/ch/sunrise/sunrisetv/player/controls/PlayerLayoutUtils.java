/*
 * Computes margins that keep player controls aligned with a 16:9 video area, based on the
 * navigation-bar height and the real display size.
 */
package ch.sunrise.sunrisetv.player.controls;

import android.app.Activity;
import android.graphics.Point;

import org.jetbrains.annotations.NotNull;

import ch.sunrise.sunrisetv.prefs.DisplayUtils;

public final class PlayerLayoutUtils {

    private PlayerLayoutUtils() {}

    /**
     * Example: a 1920x1200 display with a 96 px navigation bar needs 1080 px of height for 16:9.
     * That leaves (1200-1080)/2 = 60 px per side, so the result is 96-60 = 36.
     */
    public static final int getPortraitTopMargin(@NotNull Activity activity) {
        final int navBarHeight = DisplayUtils.getNavigationBarHeight(activity);
        final Point displaySize = DisplayUtils.getRealDisplaySize(activity);
        final float ratio = 0.5625F;
        final int neededHeight = Math.round(displaySize.x * ratio);
        final int actualHeight = displaySize.y;

        return navBarHeight - ((actualHeight - neededHeight) / 2);
    }

    public static final int getLandscapeSideMargin(@NotNull Activity activity) {
        final int navBarHeight = DisplayUtils.getNavigationBarHeight(activity);
        final Point displaySize = DisplayUtils.getRealDisplaySize(activity);
        final float ratio = 1.7777778F;

        final int neededWidth = Math.round(displaySize.y * ratio);
        final int actualWidth = displaySize.x;

        // Example: a 2160x1080 display with a 126 px bar needs 1920 px of width, so the margin is
        // (2160-1920)/2 = 120 and 6 is returned. When the bar fits inside the margin, the result
        // is 0.
        final int margin = Math.max(0, actualWidth - neededWidth) / 2;

        return (navBarHeight > margin) ? Math.abs(margin - navBarHeight) : 0;
    }
}
