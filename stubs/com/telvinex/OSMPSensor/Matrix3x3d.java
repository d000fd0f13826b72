// Stand-in for the 3x3 matrix of the TelviNex player SDK's sensor package (not shipped). Row-major.
package com.telvinex.OSMPSensor;

public class Matrix3x3d {
    public final double[] m = new double[9];

    public Matrix3x3d() {
    }

    public Matrix3x3d(double m00, double m01, double m02,
                      double m10, double m11, double m12,
                      double m20, double m21, double m22) {
        set(m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }

    public void set(double m00, double m01, double m02,
                    double m10, double m11, double m12,
                    double m20, double m21, double m22) {
        m[0] = m00;
        m[1] = m01;
        m[2] = m02;
        m[3] = m10;
        m[4] = m11;
        m[5] = m12;
        m[6] = m20;
        m[7] = m21;
        m[8] = m22;
    }

    public void set(Matrix3x3d other) {
        System.arraycopy(other.m, 0, m, 0, 9);
    }

    public void setZero() {
        for (int i = 0; i < 9; i++) {
            m[i] = 0;
        }
    }

    public void setIdentity() {
        setZero();
        m[0] = 1;
        m[4] = 1;
        m[8] = 1;
    }

    public double get(int row, int col) {
        return m[3 * row + col];
    }

    public void set(int row, int col, double value) {
        m[3 * row + col] = value;
    }

    public void transpose() {
        double t = m[1];
        m[1] = m[3];
        m[3] = t;
        t = m[2];
        m[2] = m[6];
        m[6] = t;
        t = m[5];
        m[5] = m[7];
        m[7] = t;
    }

    /** The matrix as floats, row-major. */
    public float[] getArrayF() {
        float[] result = new float[9];
        for (int i = 0; i < 9; i++) {
            result[i] = (float) m[i];
        }
        return result;
    }

    /** result = a * b; result may be a or b. */
    public static void mult(Matrix3x3d a, Matrix3x3d b, Matrix3x3d result) {
        double[] r = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                r[3 * row + col] = a.m[3 * row] * b.m[col]
                        + a.m[3 * row + 1] * b.m[3 + col]
                        + a.m[3 * row + 2] * b.m[6 + col];
            }
        }
        System.arraycopy(r, 0, result.m, 0, 9);
    }

    /** result = a * v; result may be v. */
    public static void mult(Matrix3x3d a, Vector3d v, Vector3d result) {
        double x = a.m[0] * v.x + a.m[1] * v.y + a.m[2] * v.z;
        double y = a.m[3] * v.x + a.m[4] * v.y + a.m[5] * v.z;
        double z = a.m[6] * v.x + a.m[7] * v.y + a.m[8] * v.z;
        result.set(x, y, z);
    }
}
