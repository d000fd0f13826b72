// Stand-in for the spherical (360 degree) video view interface of the TelviNex player SDK (not shipped).
package com.telvinex.OSMPSensor;

public interface voSphericalVideoView {
    /** Field of view in degrees. */
    float getFOV();

    /** Row-major 3x3 rotation matrix of the view. */
    float[] getRotation();
}
