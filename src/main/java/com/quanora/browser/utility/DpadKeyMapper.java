/*
 * Maps game-controller motion to the arrow key codes web pages use, and returns 0 when no
 * direction applies. motionEventToDpadKey asks inputEventToDpadKey first. Because that method
 * returns 0 on every path, the answer always comes from the X and Y stick axes in motionToDpadKey.
 */
package com.quanora.browser.utility;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class DpadKeyMapper {

    public static int motionEventToDpadKey(MotionEvent motionEvent) {
        int keyCode = inputEventToDpadKey(motionEvent);
        return keyCode != 0 ? keyCode : motionToDpadKey(motionEvent);
    }

    // Arrow key codes as used by web pages (left 37, up 38, right 39, down 40).
    public static int motionToDpadKey(MotionEvent motionEvent) {
        // Axes 0 and 1 are AXIS_X and AXIS_Y. Only full deflection matches, so 0.99 gives 0. Y is
        // checked before X, so a diagonal of (-1, -1) gives 38.
        float axisX = motionEvent.getAxisValue(0);
        float axisY = motionEvent.getAxisValue(1);

        if (axisY == -1.0) {
            return 38;
        } else if (axisY == 1.0) {
            return 40;
        } else if (axisX == -1.0) {
            return 37;
        } else if (axisX == 1.0) {
            return 39;
        }

        return 0;
    }

    // Hat axes and key codes are only inspected; no direction is reported from here.
    public static int inputEventToDpadKey(InputEvent event) {
        if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            float axisX = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X);
            float axisY = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y);

            if (Float.compare(axisX, -1.0f) != 0 && Float.compare(axisX, 1.0f) != 0
                    && Float.compare(axisY, -1.0f) != 0) {
                Float.compare(axisY, 1.0f);
            }
        } else if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;

            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT
                    && keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT
                    && keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP) {
                keyEvent.getKeyCode();
            }
        }

        return 0;
    }
}
