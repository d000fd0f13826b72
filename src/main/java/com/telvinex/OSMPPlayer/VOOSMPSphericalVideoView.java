package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPSensor.voSphericalVideoView;

/**
 * Player-side form of the sensor spherical view that re-declares its field-of-view and rotation
 * getters.
 */
public interface VOOSMPSphericalVideoView extends voSphericalVideoView
{
    /**
     * Get field of view
     *
     * @return
     *      field of view
     *
     */
    @Override
    float getFOV();

    /**
     * Get rotation
     *
     * @return
     *      return three-axis rotation angles
     *
     */
    @Override
    float[] getRotation();

}
