/*
 * Combines the head orientation from a motion-sensor tracker with running touch pitch and heading
 * to make one 3x3 rotation for spherical video. The constructor builds the tracker from a context.
 * start, stop, pause and resume pass straight through to it, and every call that needs it logs and
 * returns early when it could not be built. The touch setters only add to stored angles.
 * getRotation reads the latest sensor matrix, clamps pitch and wraps heading, derives a roll angle
 * kept for getSensorRoll, and returns heading times pitch times sensor rotation as a float array.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPSensor.Matrix3x3d;
import com.telvinex.OSMPSensor.Vector3d;
import com.telvinex.OSMPSensor.voSphericalVideoViewImpl;
import com.telvinex.OSMPUtils.voLog;

public class VOOSMPSphericalVideoViewImpl implements VOOSMPSphericalVideoView {
    public static final String TAG = "@@@@VOOSMPSphericalVideoViewImpl";
    private Context mContext = null;
    private voSphericalVideoViewImpl mSphericalImpl = null;
    /**
     * Touch pitch and heading are running totals in degrees: their setters add deltas, and
     * getRotation clamps pitch and wraps heading in place.
     */
    private float mTouchPitch = 0;
    private float mTouchRoll = 0;
    private float mTouchHeading = 0;
    /**
     * Field of view in degrees; setFOV stores any value as given, and the bounds below are not
     * applied here.
     */
    private float mFOV = 65;
    private float mSensorAngleY = 0;

    public static final float maxFOV = 65;
    public static final float minFOV = 1;

    /**
     * Instantiates a new spherical video view.
     *
     * @param con the context used to create the sensor implementation
     */
    public VOOSMPSphericalVideoViewImpl(Context con) {
        if (null != con) {
            this.mContext = con;
            mSphericalImpl =
                    voSphericalVideoViewImpl.createFromContext(mContext);
        }
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog())
                voLog.i(TAG, "failed to create instance of voSphericalVideoViewImpl");
        }
    }

    /**
     * Adds a delta, so calls with 10 then -3 leave a pitch of 7 before getRotation clamps it.
     */
    public void setTouchPitch(float pitch) {
        mTouchPitch += pitch;
    }

    @Deprecated
    public void setTouchRoll(float roll) {
        // roll is stored but not applied to the rotation
        mTouchRoll = roll;
    }

    public void setTouchHeading(float head) {
        mTouchHeading += head;
    }

    public void setFOV(float FOV) {
        mFOV = FOV;
    }

    @Override
    public float getFOV() {
        return mFOV;
    }

    @Override
    public float[] getRotation() {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog())
                voLog.i(TAG, "mSphericalImpl is null");
            return null;
        }
        // The tracker's head view is read as a 4x4 array with stride 4; only indices 0-2, 4-6 and
        // 8-10 are used, which form the upper-left 3x3 block.
        float[] rotVec = mSphericalImpl.getLastHeadView();


        // Heading is wrapped by at most one turn per call, so 370 becomes 10, while 730 becomes
        // 370 and is only reduced further on the next call.
        if (mTouchHeading >= 360) {
            mTouchHeading = mTouchHeading - 360;
        } else if (mTouchHeading <= -360) {
            mTouchHeading = mTouchHeading + 360;
        }

        Matrix3x3d sensorRotationMix = new Matrix3x3d(rotVec[0],
                rotVec[1],
                rotVec[2],
                rotVec[4],
                rotVec[5],
                rotVec[6],
                rotVec[8],
                rotVec[9],
                rotVec[10]);
        // sensorVec1 takes the first column of that block, and sensorVec2 becomes its third column
        // once multiplied by the unit z vector.
        Vector3d sensorVec1 = new Vector3d(rotVec[0], rotVec[4], rotVec[8]);
        Vector3d sensorVec2 = new Vector3d(0, 0, 1);
        Vector3d sensorVec3 = new Vector3d(0, 1, 0);
        Vector3d sensorVec4 = new Vector3d(0, 0, 1);
        Vector3d sensorVec5 = new Vector3d(1, 0, 0);
        Matrix3x3d.mult(sensorRotationMix, sensorVec2, sensorVec2);
        // The pitch axis is the horizontal vector perpendicular to the rotated z axis; when that
        // axis is exactly (0,0,1) the cross product would be zero, so the fallback (0,1,0) x
        // (0,0,1) gives (1,0,0).
        if (!sensorVec2.sameValues(sensorVec4)) {
            Vector3d.cross(sensorVec2, sensorVec4, sensorVec5);
        } else {
            Vector3d.cross(sensorVec3, sensorVec2, sensorVec5);
        }
        sensorVec5.normalize();
        double tempDot = (double)(sensorVec1.length() * sensorVec5.length());
        double angle;
        // Guards against dividing by zero when either vector has zero length.
        if (tempDot != 0) {
            angle = Vector3d.dot(sensorVec1, sensorVec5) / tempDot;
        } else {
            angle = Vector3d.dot(sensorVec1, sensorVec5);
        }
        // mSensorAngleY becomes the unsigned angle in degrees between the first column and the
        // pitch axis, for example 0 when they coincide and 90 when they are perpendicular.
        angle = Math.acos(angle);
        angle = Math.toDegrees(angle);
        mSensorAngleY = (float) angle;
        // Overwrites sensorVec1 with axis x column; if that vector points more than 90 degrees
        // away from the rotated z axis, the roll is made negative.
        Vector3d.cross(sensorVec5, sensorVec1, sensorVec1);
        angle = Vector3d.dot(sensorVec1, sensorVec2);
        angle = Math.acos(angle);
        angle = Math.toDegrees(angle);
        if (angle > 90) {
            mSensorAngleY = -mSensorAngleY;
        }
        double axisX = sensorVec5.x;
        double axisY = sensorVec5.y;
        double axisZ = sensorVec5.z;
        // clamp the touch pitch to the bounds allowed by the sensor orientation
        double topBoundPtich = Math.acos(sensorVec2.z);
        // The bounds stay 5 degrees from the poles: with sensorVec2.z = 0 the range is -85 to 85,
        // and with z = 1 it is -175 to -5.
        topBoundPtich = Math.toDegrees(topBoundPtich) - 5;
        double lowerBoundPtich = -Math.acos(-sensorVec2.z);
        lowerBoundPtich = Math.toDegrees(lowerBoundPtich) + 5;

        // The clamped value is written back to mTouchPitch, so later touch deltas start from the
        // bound.
        if (mTouchPitch > topBoundPtich)
            mTouchPitch = (float)topBoundPtich;
        else if (mTouchPitch < lowerBoundPtich) {
            mTouchPitch = (float)lowerBoundPtich;
        }

        double sinp = Math.sin(Math.toRadians(mTouchPitch));
        double cosp = Math.cos(Math.toRadians(mTouchPitch));
        double sinh = Math.sin(Math.toRadians(mTouchHeading));
        double cosh = Math.cos(Math.toRadians(mTouchHeading));

        // rotation by the touch pitch around the computed axis
        Matrix3x3d DeltaMatrix_pitch = new Matrix3x3d(
                axisX * axisX + (1.0f - axisX * axisX) * cosp,
                axisX * axisY * (1.0f - cosp) - axisZ * sinp,
                axisX * axisZ * (1.0f - cosp) + axisY * sinp,
                axisX * axisY * (1.0f - cosp) + axisZ * sinp,
                axisY * axisY + (1.0f - axisY * axisY) * cosp,
                axisY * axisZ * (1.0f - cosp) - axisX * sinp,
                axisX * axisZ * (1.0f - cosp) - axisY * sinp,
                axisY * axisZ * (1.0f - cosp) + axisX * sinp,
                axisZ * axisZ + (1.0f - axisZ * axisZ) * cosp
        );
        // Heading rotates about the z axis, while the pitch matrix above is the axis-angle
        // rotation around the normalized pitch axis.
        Matrix3x3d DeltaMatrix_heading = new Matrix3x3d(cosh, -sinh, 0,
                sinh, cosh, 0,
                0, 0, 1);

        Matrix3x3d MixMatrix = new Matrix3x3d();
        MixMatrix.setIdentity();

        // The product is built as heading times pitch, then times the sensor block, so changing
        // the order changes the resulting orientation.
        Matrix3x3d.mult(DeltaMatrix_heading, DeltaMatrix_pitch, MixMatrix);
        Matrix3x3d.mult(MixMatrix, sensorRotationMix, MixMatrix);

        return MixMatrix.getArrayF();
    }

    /**
     * Returns the roll computed by the most recent getRotation call, or 0 before the first one.
     */
    public float getSensorRoll() {
        return mSensorAngleY;
    }

    /**
     * Lifecycle calls only pass through to the tracker; each is a logged no-op when the
     * constructor could not create it.
     */
    public void start() {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog())
                voLog.i(TAG, "mSphericalImpl is null");
            return;
        }
        if (voLog.enablePrintLog())
            voLog.i(TAG, "sensor start");
        mSphericalImpl.startTracking();

    }

    public void stop() {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog())
                voLog.i(TAG, "mSphericalImpl is null");
            return;
        }
        if (voLog.enablePrintLog())
            voLog.i(TAG, "sensor stop");
        mSphericalImpl.stopTracking();
    }

    public void pause() {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog())
                voLog.i(TAG, "mSphericalImpl is null");
            return;
        }
        if (voLog.enablePrintLog())
            voLog.i(TAG, "sensor pause");
        mSphericalImpl.pauseTracking();
    }

    public void resume() {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog())
                voLog.i(TAG, "mSphericalImpl is null");
            return;
        }
        if (voLog.enablePrintLog())
            voLog.i(TAG, "sensor resume");
        mSphericalImpl.resumeTracking();
    }

}
