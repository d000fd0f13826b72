/*
 * Gathers device, memory, network and battery readings on Android and hands each one to the
 * player's reportAnalyticsData through Report, which returns -1 once no player is set. Init must
 * run first: it stores the player and context, fetches the device UUID, registers the battery
 * receiver and seeds m_battery from the current battery intent. FirstReport sends the one-time
 * application name and static device description. start schedules a Timer that sends memory,
 * connection and power readings every m_nInterval seconds under mMutex; stop cancels it, and
 * Uninit also unregisters the receiver and clears mPlayer under the same lock. m_battery is
 * written by the receiver and read by the timer thread.
 */
package com.telvinex.OSMPPlayerImpl;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Each public entry point returns 0. Init must precede FirstReport and start, because both
 * dereference mContext.
 */
public class VOOSAnalytics {
    private static final String TAG = "@@@voOSAnalytics";

    public static final int VOAC_PID_CONFIG_FILE = 2005401600;
    public static final int VOAC_PID_SERVER_NAME = 2005401601;

    /**
     * Report passes the enum constant itself to the player, and getValue exposes its numeric code:
     * 100 for the player entry, 200 and up for device entries.
     */
    public enum VOAC_EVENT_SUBTYPE
    {
        VOAC_Player_AppName                   (100),    // string.

        // Device information
        VOAC_Device_Type                      (200),    // string, manufacturer_product_model
        /**
         * The second value is a two-element long array: the number of cpuN directories found, then
         * the highest cpuinfo_max_freq value read, or -1 when none could be read.
         */
        VOAC_Device_CPU                       (201),    // string for CPU ABI, long[] of CPU cores and max CPU frequency
        VOAC_Device_CPULoad                   (202),
        VOAC_Device_MemoryUsage               (203),    // int, int, int: player memory usage, total memory usage, free memory, all in kbytes
        VOAC_Device_Threads                   (204),
        VOAC_Device_OS                        (205),    // string, E.g. "2.0"
        VOAC_Device_Connection                (206),    // int for network type, string for SSID or operator/cell id, int for signal level
        @Deprecated
        VOAC_Device_Location                  (207),
        /**
         * reportDeviceInfo2 sends the BatteryInfo object itself as the first value and uptime
         * seconds as the second.
         */
        VOAC_Device_Power                     (208),    // battery info (level 0 ~ 100; power state 0:unknown, 1:plugged, 2:unplugged), int uptime in seconds
        VOAC_Device_ScreenResolution          (209),    // int, int

        /**
         * A -1 code marks an entry that is not a real subtype.
         */
        VOAC_INVALID_SUBTYPE                  (-1);

        private int value;
        private VOAC_EVENT_SUBTYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each value equals the constant's ordinal, so NONE is 0, WIFI 1, WWAN 2, 2G 3, 3G 4, 4G 5 and
     * ETHERNET 6; these ints are what the connection report carries as its network type.
     */
    enum VOAC_NETWORK_SUBTYPE
    {
        VOAC_NETWORK_NONE,
        VOAC_NETWORK_WIFI,
        VOAC_NETWORK_WWAN,
        VOAC_NETWORK_2G,
        VOAC_NETWORK_3G,
        VOAC_NETWORK_4G,
        VOAC_NETWORK_ETHERNET;

        private VOAC_NETWORK_SUBTYPE() {
            // Because the value is taken from the ordinal, reordering or inserting constants
            // changes the numbers reported.
            this.value = this.ordinal();
        }

        private int getValue() {
            return value;
        }

        private int value;
    }

    public enum VOAC_MESSAGE_FORMAT
    {
        VOAC_MSGFMT_JSON,
        VOAC_MSGFMT_BSON
    };

    private Context mContext;
    private VOCommonPlayerJNI mPlayer = null;
    /**
     * timer and timerTask are rebuilt by each startTimer and nulled by closeTimer.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Starts at -1 and is overwritten by getmem_SELF with the pid of the matching process.
     */
    private int pid = -1;
    /**
     * Static, so every instance shares it and the most recent Init sets it.
     */
    private static String m_uuid;
    /**
     * Written by mBroadcastReceiver and by Init, and read on the timer thread when the power
     * report is sent.
     */
    private BatteryInfo m_battery = new BatteryInfo();
    /**
     * Reporting period in seconds; startTimer multiplies it by 1000 for the Timer period, giving
     * 3000 ms by default.
     */
    private int m_nInterval = 3;
    /**
     * Held around each timer report and around clearing mPlayer in Uninit, so the two never
     * overlap.
     */
    private final ReentrantLock mMutex = new ReentrantLock();

    /**
     * Holds the battery percentage, 50 until a battery intent supplies a real level, and one of
     * the three power-state codes.
     */
    private class BatteryInfo {
        private static final int VOANA_BATTERY_UNKNOWN = 0;
        private static final int VOANA_BATTERY_PLUGGED = 1;
        private static final int VOANA_BATTERY_UNPLUGGED = 2;
        int m_level = 50;
        int m_powerState = VOANA_BATTERY_UNKNOWN;
    }

    public static String getUUID() {
        return m_uuid;
    }

    /**
     * Three-value form; the fourth value sent is null.
     */
    private int Report(VOAC_EVENT_SUBTYPE subType, Object firstValue, Object secondValue) {
        return Report(subType, firstValue, secondValue, null);
    }

    /**
     * Reading mPlayer into a local means the null check and the call use the same reference, even
     * if another thread clears the field in between.
     */
    private int Report(VOAC_EVENT_SUBTYPE subType, Object firstValue, Object secondValue, Object thirdValue) {
        VOCommonPlayerJNI player = mPlayer;
        if (null == player)
            return -1;
        else {
            return player.reportAnalyticsData(subType, firstValue, secondValue, thirdValue);
        }
    }

    /**
     * Each step null-checks first, so this also works when nothing is scheduled. It always returns
     * true, and afterwards both fields are null.
     */
    private boolean closeTimer(){

        if(null != timerTask)
            timerTask.cancel();

        timerTask = null;

        if(null != timer)
            timer.cancel();

        timer = null;

        return true;
    }

    /**
     * availMem is in bytes; dividing by 1024 gives KB, for example 2,147,483,648 bytes becomes
     * 2,097,152 KB.
     */
    private int getFreeMemory() {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return (int) (mi.availMem / 1024);
    }

    /**
     * Walks the running processes in list order and takes the first one whose name contains the
     * package name as a substring, so a secondary process name such as the package plus a suffix
     * also matches. It returns that process's private dirty memory in KB, or 0 when the list is
     * null or nothing matches.
     */
    private int getmem_SELF() {
        int mem = 0;

        String processName = "";
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
        if(l != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());

                processName = info.processName;      //获取到进程名
                if (processName.indexOf(mContext.getPackageName()) != -1) {
                    // Records the matched pid in the field as a side effect.
                    pid = info.pid;
                    Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{info.pid});
                    mem = memoryInfo[0].getTotalPrivateDirty();
                    break;
                }
            }
        }else{
            voLog.i(TAG, "there is no running process.");
        }

        return  mem;
    }


    /**
     * Reads only the first line of /proc/meminfo and returns its number as a string. An
     * IOException gives "", and a line without a colon is returned whole, so the caller must
     * tolerate non-numeric text.
     */
    private  static String getTotalMemory(){
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String  totalMemorySize = "";

        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 1024);
            totalMemorySize = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            if (totalMemorySize != null) {
                // 获取系统总内存,单位是KB
                int beginIndex = totalMemorySize.indexOf(":");
                if (beginIndex > 0)
                {
                    beginIndex++;
                    totalMemorySize = totalMemorySize.substring(beginIndex);
                    // For "MemTotal:        3825516 kB", the text after the colon is "
                    // 3825516 kB"; 'k' is found, the decrement also drops the space before it, and
                    // trim yields "3825516".
                    int endIndex = totalMemorySize.indexOf("k");
                    if (endIndex > 0)
                    {
                        endIndex--;
                        totalMemorySize = totalMemorySize.substring(0, endIndex);
                        totalMemorySize = totalMemorySize.trim();
                    }
                }
            }
            localBufferedReader.close();

        } catch (IOException e) {
        }
        return totalMemorySize;
    }

    /**
     * Counts entries of /sys/devices/system/cpu whose names are "cpu" plus exactly one digit, so a
     * name such as cpu12 does not match. Any exception, including a null listing from listFiles,
     * falls back to 1.
     */
    private  static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements  FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());

            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    /**
     * Cache for getMaxCpuFreq; -1 means not yet computed, or nothing was readable last time.
     */
    private static long s_maxCPUFreq = -1;
    /**
     * Returns the number in one core's cpuinfo_max_freq file, or -1 when the file does not exist
     * or reading it throws IOException.
     */
    public static long getMaxCPUFreq (int cpuNum)
    {
        String file = "/sys/devices/system/cpu/cpu" + cpuNum + "/cpufreq/cpuinfo_max_freq";

        File cpuInfoMaxFreqFile = new File(file);
        if (!cpuInfoMaxFreqFile.exists()) {
            return -1;
        }

        long result = -1;
        String line = null;
        try {

            BufferedReader br = new BufferedReader(new FileReader(file));
            line = br.readLine();
            result = Long.parseLong(line);
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Scans cpu0, cpu1 and so on until the first core whose file yields -1, keeping the largest
     * value. For example, cpu0=1800000 and cpu1=2400000 with cpu2 missing caches 2400000. If cpu0
     * already fails, the cache stays -1 and the scan repeats on the next call.
     */
    private static Long getMaxCpuFreq()
    {
        int cpuNum = 0;
        long freq = -1;

        if (s_maxCPUFreq == -1)
        {
            do
            {
                long file_freq = getMaxCPUFreq(cpuNum);
                // A read error also returns -1, so it ends the scan at that core just as a missing
                // file does.
                if (file_freq == -1) {
                    s_maxCPUFreq = freq;
                    break;
                }

                freq = Math.max(freq, file_freq);

                cpuNum++;
            }
            while (true);
        }

        return s_maxCPUFreq;
    }

    /**
     * Returns the active network only when ACCESS_NETWORK_STATE is granted. Otherwise it logs and
     * returns null, and getActiveNetworkInfo itself gives null when no network is active.
     */
    private static NetworkInfo getNetworkInfoIfHasPermission(Context context){
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null == cm) {
            voLog.e(TAG, "Fail to access connectivity manager");
            return null;
        } else {
            String permission = android.Manifest.permission.ACCESS_NETWORK_STATE;
            int res = context.checkCallingOrSelfPermission(permission);
            if(res == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                return info;
            } else {
                voLog.e(TAG, "Fail to get network info. Missing permission : " + permission);
                return null;
            }
        }
    }

    /**
     * Gets the WifiManager from the application context and returns connection info only when
     * ACCESS_WIFI_STATE is granted.
     */
    private static WifiInfo getWifiInfoIfHasPermission(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(null == wifiManager) {
            voLog.e(TAG, "Fail to access wifi manager");
            return null;
        } else {
            String permission = android.Manifest.permission.ACCESS_WIFI_STATE;
            int res = context.checkCallingOrSelfPermission(permission);
            if(res == PackageManager.PERMISSION_GRANTED) {
                return wifiManager.getConnectionInfo();
            } else {
                voLog.e(TAG, "Fail to get wifi info. Missing permission : " + permission);
                return null;
            }
        }
    }

    /**
     * Maps a TelephonyManager subtype to a network ordinal: LTE gives 5 and HSPAP gives 4, while
     * any subtype not listed keeps the WWAN default of 2.
     */
    private static int getMobileNetworkType(int subtype){
        int type = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WWAN.getValue();
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_2G.getValue();
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_3G.getValue();
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_4G.getValue();
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Returns all cell info only on API 17 or later with ACCESS_COARSE_LOCATION granted; each
     * other path logs and returns null.
     */
    private static List<CellInfo> getCellInfoListIfHasPermission(Context context, TelephonyManager telephonyManager){
        if(null == telephonyManager) {
            voLog.e(TAG, "Fail to get telephony manager");
            return null;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String permission = android.Manifest.permission.ACCESS_COARSE_LOCATION;
            int res = context.checkCallingOrSelfPermission(permission);
            if(res == PackageManager.PERMISSION_GRANTED) {
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                return cellInfoList;
            } else {
                voLog.e(TAG, "Fail to get cell info list. Missing permission : " + permission);
                return null;
            }
        } else {
            voLog.w(TAG, "Fail to get cell info list. API level too low: " + Build.VERSION.SDK_INT);
            return null;
        }
    }

    /**
     * Sends the readings that do not change while running: device identity string, CPU ABI with
     * core count and max frequency, OS release, and screen size in pixels as the resources report
     * it at call time.
     */
    private void reportDeviceInfo1() {

        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Type,
                Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL, null);

        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_CPU, Build.CPU_ABI, new long[]{getNumCores(), getMaxCpuFreq()});
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_OS, Build.VERSION.RELEASE, null);
        DisplayMetrics dm = new DisplayMetrics();
        // Replaces the instance created just above; only the resources' metrics are used.
        dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_ScreenResolution, width, height);
    }

    /**
     * Sends one round of changing readings: memory, connection and power. Called on the Timer
     * thread with mMutex held.
     */
    private void reportDeviceInfo2() {
        int playerMemUsage = getmem_SELF();
        int totalMemUsage= 0;
        try {
            // Stays 0 when the meminfo text is not a number.
            totalMemUsage = Integer.parseInt(getTotalMemory());
        } catch (NumberFormatException e) {
        }

        int freeMemory = getFreeMemory();
        // Used memory is total minus free, for example 3,825,516 - 1,500,000 = 2,325,516 KB.
        voLog.v(TAG, "MemoryUsage : Report memory usage Player Usage: %d, Total Usage: %d, Free Memory: %d", playerMemUsage, totalMemUsage-freeMemory, freeMemory);
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_MemoryUsage, playerMemUsage, totalMemUsage-freeMemory, freeMemory);

        String result = "";
        // Without an active network, type 0 (NONE), an empty name and strength 0 are sent.
        int connectionType = 0;
        String connectionName = "";
        int signalStrength = 0;
        NetworkInfo info = getNetworkInfoIfHasPermission(mContext);
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
        if(null != info) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WIFI.getValue();
                WifiInfo wifiInfo = getWifiInfoIfHasPermission(mContext);
                if (null != wifiInfo) {
                    connectionName = wifiInfo.getSSID();
                    // The RSSI is bucketed into 5 levels, so the strength is 0 to 4.
                    signalStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = getMobileNetworkType(info.getSubtype());
                List<CellInfo> cellInfoList = getCellInfoListIfHasPermission(mContext, telephonyManager);
                if(null != cellInfoList){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Unregistered cells are skipped, and each registered cell overwrites the
                        // name and strength, so the last registered cell in the list wins.
                        for (CellInfo cellInfo : cellInfoList) {
                            if (!cellInfo.isRegistered())
                                continue;

                            if (cellInfo instanceof CellInfoGsm) {
                                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                                connectionName = String.valueOf(cellIdentityGsm.getCid());
                                signalStrength = cellSignalStrengthGsm.getLevel();
                            } else if (cellInfo instanceof CellInfoLte) {
                                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                                CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                                connectionName = String.valueOf(cellIdentityLte.getCi());
                                signalStrength = cellSignalStrengthLte.getLevel();
                            } else if (cellInfo instanceof CellInfoCdma) {
                                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                                CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                                connectionName = String.valueOf(cellIdentityCdma.getNetworkId());
                                signalStrength = cellSignalStrengthCdma.getLevel();
                            } else if (cellInfo instanceof CellInfoWcdma) {
                                // Reading WCDMA identity is gated on API 18 here, one level above
                                // the outer check.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                                    CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                                    CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                                    connectionName = String.valueOf(cellIdentityWcdma.getCid());
                                    signalStrength = cellSignalStrengthWcdma.getLevel();
                                } else {
                                    voLog.w(TAG, "Fail to get cell identity for WCDMA. API level too low : " + Build.VERSION.SDK_INT);
                                }
                            }
                        }
                    } else {
                        voLog.w(TAG, "Fail to get cell identity. API level too low : " + Build.VERSION.SDK_INT);
                    }
                }
            }else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                connectionType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_ETHERNET.getValue();
            }
        }

        // This runs for every connection type, so a WiFi SSID also gets the operator prefix. A
        // 5-character operator such as "31026" with cell id "12345" becomes "310-26-12345", or
        // "310-26" when the name is empty; other non-empty lengths are only logged.
        if(null != telephonyManager) {
            result = telephonyManager.getNetworkOperator();
            if(result.length() == 5) {
                String seperator = (connectionName.length()>0) ? "-" : "";
                connectionName = String.format("%s-%s%s%s", result.substring(0,3), result.substring(3,5), seperator, connectionName);
            } else if(result.length() > 0){
                voLog.w(TAG, "Unknown format for network operator " + result);
            }
        } else {
            voLog.e(TAG, "Fail to get network operator for unable to access telephony manager");
        }

        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Connection, connectionType, connectionName, signalStrength);

        // Seconds since boot as counted by uptimeMillis, truncated to int.
        int current_time = (int) (SystemClock.uptimeMillis()/1000L);
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Power, m_battery, current_time);
    }

    /**
     * Any earlier schedule is cancelled first, so repeated starts never leave two tasks running.
     * The first report fires immediately and then every m_nInterval seconds on the Timer's own
     * thread.
     */
    private boolean startTimer(){
        closeTimer();

        //start the time analyze
        timerTask = new TimerTask() {
            @Override
            public void run(){
                // Taking the lock makes Uninit wait for a report in progress before it clears
                // mPlayer.
                mMutex.lock();
                try {
                    reportDeviceInfo2();
                } finally {
                    mMutex.unlock();
                }
            }
        };

        // closeTimer has just nulled the field, so a new Timer is created on each start.
        if(null == timer) timer = new Timer();

        if(null != timer && null != timerTask)
            timer.schedule(timerTask, 0, (m_nInterval * 1000));

        voLog.v(TAG, "Start Analyze!");
        return true;
    }

    /**
     * Reports the application label, or "(unknown)" when the package lookup fails, then the static
     * device information. Needs Init to have set mContext and mPlayer; it always returns 0.
     */
    public int FirstReport(){
        // package name. Get the application name
        PackageManager pkManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pkManager.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }

        final String applicationName = (String)(applicationInfo != null ? pkManager.getApplicationLabel(applicationInfo) : "(unknown)");
        Report(VOAC_EVENT_SUBTYPE.VOAC_Player_AppName, applicationName, null);

        if (voLog.enablePrintLog())
            voLog.i(TAG, "voOSAnalytics appname is %s ", applicationName);

        reportDeviceInfo1();

        return 0;
    }

    /**
     * Registering for ACTION_BATTERY_CHANGED returns the current battery intent, which seeds
     * m_battery before any broadcast arrives. For example, level 45 with scale 100 gives 45, and
     * level 3 with scale 4 gives 75.
     */
    public int Init(VOCommonPlayerJNI player, Context context) {
        mPlayer = player;
        VOOSUniqID osUniqID = new VOOSUniqID(context);
        m_uuid = osUniqID.getDeviceUUIDString();

        mContext = context;
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        Intent batteryStatus = mContext.registerReceiver(mBroadcastReceiver, iFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // When either extra is missing (-1), the level keeps its previous value, which is 50
        // initially.
        if (level >= 0 && scale >= 0) {
            m_battery.m_level = (level * 100) / scale;
        }

        // EXTRA_PLUGGED is 0 on battery and a positive source code when plugged; a missing extra
        // (-1) means unknown.
        if (status < 0)
        {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNKNOWN;
        }
        else if (status == 0)
        {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;
        }
        else
        {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;
        }

        return 0;
    }

    /**
     * The timer is stopped first so no new tick is scheduled. The receiver is unregistered next,
     * with a failure only logged. mPlayer is cleared under the lock last, so any later Report
     * returns -1.
     */
    public int Uninit()
    {
        closeTimer();

        disableLocation();

        
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            voLog.w(TAG, "Receiver might be unregistered by OS itself.");
        }

        mMutex.lock();
        try {
            mPlayer = null;
        } finally {
            mMutex.unlock();
        }

        return 0;
    }

    public void disableLocation()
    {
        // Location service is not used; only logs
        voLog.i(TAG, "Location listeners are currently removed");
    }

    public void enableLocation() {
        // Location service is not used; only logs
        voLog.i(TAG, "Location listeners are currently removed");
    }

    /**
     * Each call restarts the schedule and sends a report at once; it always returns 0.
     */
    public int start()
    {
        startTimer();

        return 0;
    }

    /**
     * Leaves the receiver and player in place, so start can resume reporting.
     */
    public int stop()
    {
        closeTimer();

        return 0;
    }

    /**
     * BATTERY_CHANGED only refreshes the percentage; the power state changes only on the connected
     * and disconnected intents.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent){
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                m_battery.m_level = (level * 100) / scale;
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;
            }
        }
    };

}
