package ch.sunrise.sunrisetv.prefs;

import android.content.Context;
import android.provider.Settings;

/**
 * Contains utility function used for the device orientation and rotation.
 */
public class RotationHelper {

    /**
     * Berechnet ob der Inhalt sich in einer "sideway orientation" befindet.
     * Dies ist sobald das Gerät in einem Winkel von 50-130° oder 230-310° in Drehung ist/steht.
     *
     * @param orientation der aktuelle Winkel digegenüber der Gravity des Geräts.
     * @return True, wenn sich das Gerät in einer "sideway orientation" befindet.
     */
    public static boolean isSidewaysAngle(int orientation) {
        // Bounds are inclusive. Angles 41–49, 131–229 and 311–319 count as neither sideways nor
        // upright.
        return orientation >= 50 && orientation <= 130 || orientation >= 230 && orientation <= 310;
    }

    /**
     * Berechnet, ob das Gerät sich in der "upright orientation" befindet.
     * Dies sind Winkel im Abstand von 320-360° und von 0-40° zum "starken" Gravity Vektor.
     *
     * @param orientation der aktuelle Winkel digegenüber der Gravity des Geräts.
     * @return True, wenn sich das Gerät in "upright orientation" befindet.
     */
    public static boolean isUprightAngle(int orientation) {
        return orientation >= 320 && orientation <= 360 || orientation >= 0 && orientation <= 40;
    }

    /**
     * True only when accelerometer rotation is set to 0; a missing setting gives false.
     */
    public static boolean isAutoRotateDisabled(final Context context) {
        boolean automatic = false;
        try {
            automatic = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0;
        } catch (Settings.SettingNotFoundException exception) {
            exception.printStackTrace();
        }
        return automatic;
    }

}
