/* Stand-in for the native library "empcomm-combined" of the Agama EMP client / TelviNex player, which is not
 * shipped. The app only calls System.loadLibrary("empcomm-combined"); this library lets that call succeed.
 * tools/prepare builds it into target/native/libempcomm-combined.so. */
int empcomm_standin_version(void) {
    return 1;
}
