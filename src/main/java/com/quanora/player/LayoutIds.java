/*
 * Exposes the mobile and TV player layout resource ids as constants.
 */
package com.quanora.player;

public final class LayoutIds {
   public static final int player_activity_mobile = R.layout.player_activity_mobile;
   public static final int player_activity_tv = R.layout.player_activity_tv;
}
