// Stand-in for the Cast SDK's com.google.android.gms.cast.TextTrackStyle (not served): the subtitle style sent
// with the media; fromSystemSettings reads the platform's caption settings (CaptioningManager).
package com.google.android.gms.cast;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

public final class TextTrackStyle {
    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int EDGE_TYPE_DROP_SHADOW = 2;
    public static final int EDGE_TYPE_RAISED = 3;
    public static final int EDGE_TYPE_DEPRESSED = 4;

    private float fontScale = 1.0f;
    private int foregroundColor;
    private int backgroundColor;
    private int edgeType = EDGE_TYPE_NONE;

    public TextTrackStyle() {
    }

    public static TextTrackStyle fromSystemSettings(Context context) {
        TextTrackStyle style = new TextTrackStyle();
        CaptioningManager captioning = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        if (captioning != null) {
            style.setFontScale(captioning.getFontScale());
            CaptioningManager.CaptionStyle user = captioning.getUserStyle();
            if (user != null) {
                style.setForegroundColor(user.foregroundColor);
                style.setBackgroundColor(user.backgroundColor);
                // This stub copies any platform edge type from 0 to 4, so raised and depressed
                // pass through, while the Cast SDK keeps only outline and drop shadow, maps the
                // rest to none, and also copies edge color and typeface.
                if (user.edgeType >= EDGE_TYPE_NONE && user.edgeType <= EDGE_TYPE_DEPRESSED) {
                    style.setEdgeType(user.edgeType);
                }
            }
        }
        return style;
    }

    public float getFontScale() {
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getEdgeType() {
        return edgeType;
    }

    public void setEdgeType(int edgeType) {
        if (edgeType < EDGE_TYPE_NONE || edgeType > EDGE_TYPE_DEPRESSED) {
            throw new IllegalArgumentException("invalid edgeType");
        }
        this.edgeType = edgeType;
    }
}
