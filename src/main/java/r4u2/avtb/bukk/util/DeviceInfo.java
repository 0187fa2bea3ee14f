/*
 * Collects device, network, battery and app-install facts for the running app, one static,
 * stateless query per method. Failures are reported through sentinel results instead of
 * exceptions: "-1" from getUnknownValue or getDefaultValue, -1 for numbers, "" or "unknown" for
 * some strings. Tri-state int methods return 1 for yes, 0 for no and -1 when the answer could not
 * be read. getMacAddress chains the MAC helpers by SDK level, and those helpers share
 * execCommandLine, readFile, readAll and bytesToMac. getNetworkCountryIso reads the shared
 * ActivityProvider context instead of taking one.
 */
package r4u2.avtb.bukk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TimeZone;

import r4u2.avtb.bukk.tracking.ActivityProvider;

public class DeviceInfo {


    //
    // 获取设备ANDROID_ID
    //
    public static String getAndroidId(Context context) {

        // A null context and an empty id both give "-1", so callers never receive null or an empty
        // string.
        if (context == null) {
            return getUnknownValue();
        }

        String id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(id)) {
            return getUnknownValue();
        }

        return id;
    }


    /**
     * Reads this package's PackageInfo and returns its last update time in epoch milliseconds. Any
     * exception from the lookup, including a null context, leaves the result at -1.
     */
    public static long getLastUpdateTime(Context context) {

        long lastUpdateTime = -1;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null)
                lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Exception e) {
        }
        return lastUpdateTime;
    }

    /**
     * Same PackageManager lookup as getLastUpdateTime, but returns the first install time, or -1
     * on any failure.
     */
    public static long getFirstInstallTime(Context context) {
        long firstInstallTime = -1L;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                firstInstallTime = packageInfo.firstInstallTime;
            }
        } catch (Exception e) {
        }
        return firstInstallTime;
    }

    public static String getSimOperatorOrDefault(Context context) {
        String simOperator = getSimOperator(context);
        // getSimOperator gives null when there is no telephony service, and an empty string is
        // possible too; both become "-1".
        if (simOperator == null || "".equals(simOperator)) {
            simOperator = getDefaultValue(context);
        }
        return simOperator;
    }

    //
    // 获取时区名称
    //
    public static String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        // Passing false asks for the standard-time name even while daylight saving is in effect,
        // and SHORT asks for the abbreviated form.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    // 获取网络国家代码
    public static String getNetworkCountryIso() {
        try {
            // The context comes from ActivityProvider, not from a parameter, so a missing context
            // or service throws here and the method returns "".
            TelephonyManager tm = (TelephonyManager) ActivityProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 相对于mdpi的逻辑密度。
    public static String getDensity(Context context) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
            // A zero or negative density counts as unreadable and becomes "-1". Otherwise the
            // float is turned into text, so 2.0f gives "2.0".
            if (density <= 0.0f) {
                return getDefaultValue(context);
            }
            return String.valueOf(density);
        } catch (Exception e) {
            return getDefaultValue(context);
        }
    }

    // sim卡状态
    public static int getSimStatus(Context context) {
        try {
            // 1 means SIM_STATE_READY and 0 covers every other SIM state. -1 means there is no
            // telephony service or the call threw.
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr == null) {
                return -1;
            }
            if (mgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return 1; // ready
            }
            return 0; // not ready
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1; // error
    }

    // 判断用户是否设置代理
    public static int isProxyEnabled(Context context) {
        try {
            String proxyAddress = null;
            int proxyPort = -1;

            // Before ICS the proxy comes from the android.net.Proxy helpers; later versions read
            // the JVM http.proxyHost and http.proxyPort properties.
            boolean isBelowIcs = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            if (isBelowIcs) {
                proxyAddress = Proxy.getHost(context);
                proxyPort = Proxy.getPort(context);
            } else {
                proxyAddress = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A missing port property becomes "-1", which parses to -1. A non-numeric port
                // throws NumberFormatException, which is caught and reported as 0.
                proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
            }

            // Both parts are required: a host with no port property, for example, still yields 0.
            if (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1) {
                return 1; // 用户已设置代理
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0; // 无代理
    }

    // usb adb是否打开
    public static int isAdbEnabled(Context context) {
        try {
            // The default 0 covers a missing setting. Any positive value counts as enabled, and -1
            // is returned only when the read throws.
            int adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
            if (adbEnabled > 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // AlwaysFinishActivities
    public static boolean isAlwaysFinishActivities(Context context) {
        int alwaysFinish = 0;
        boolean isAlwaysFinish = false;
        try {
            // Global settings are checked first and System settings only when Global is not 1.
            // Only an exact value of 1 counts, so Global 0 with System 1 still gives true. Any
            // throwable leaves false.
            alwaysFinish = Settings.Global.getInt(context.getContentResolver(), "always_finish_activities", 0);
            if (alwaysFinish == 1) {
                isAlwaysFinish = true;
            } else {
                alwaysFinish = Settings.System.getInt(context.getContentResolver(), "always_finish_activities", 0);
                if (alwaysFinish == 1) {
                    isAlwaysFinish = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isAlwaysFinish;
    }


    //
    // 获取sim卡运行商
    //
    public static String getSimOperator(Context context) {
        String simOperator = null;
        // Returns null when the service is missing; getSimOperatorOrDefault turns that null into
        // "-1".
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            simOperator = telMgr.getSimOperator();
        }
        return simOperator;
    }

    //
    // 获取当前连接的wifi的bssid或ssid
    //
    public static String getWifiBssidOrSsid(Context context, int choice) {
        // Both values start as "-1", so an exception or a missing WifiManager or WifiInfo leaves
        // the defaults in place.
        String ssid = getDefaultValue(context);
        String bssid = getDefaultValue(context);
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                    // Quotes are stripped, so "\"HomeNet\"" becomes HomeNet. If getSSID() returns
                    // null, this line throws after bssid was already read, and ssid keeps "-1".
                    ssid = wifiInfo.getSSID().replaceAll("\"", "");
                }
            }
        } catch (Throwable t) {
            // ignore
        } finally {
            // The finally block runs whether or not reading threw. It turns empty values, the
            // all-zero BSSID and SSIDs containing "unknown" into "-1".
            if (TextUtils.isEmpty(bssid) || "02:00:00:00:00:00".equals(bssid)) {
                bssid = getDefaultValue(context);
            }

            if (TextUtils.isEmpty(ssid) || ssid.contains("unknown")) {
                ssid = getDefaultValue(context);
            }
        }

        // A choice of 1 selects the BSSID and any other value selects the SSID.
        if (choice == 1) {
            return bssid; // 当前连接的wifi的bssid 规定不是02:00:00:00:00:00系列的
        } else {
            return ssid; // 当前连接的wifi的名字 规定不是unknown ssid
        }
    }

    //
    // 获取mac 逻辑先从系统文件，再试试网络接口，再试试 busybox ifconfig
    //
    public static String getMacAddress(Context context) {
        // Picks a strategy by SDK band: below M, from M up to N, and N or later.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.M) {
            return getMacFromWifiManager(context);
        } else if (sdkInt < Build.VERSION_CODES.N && sdkInt >= Build.VERSION_CODES.M) {
            return getWifiMacAddress(context);
        } else if (sdkInt >= Build.VERSION_CODES.N) {
            // On N and later, each source is tried in turn and an empty result falls through to
            // the next. The ifconfig step is last because it runs an external command.
            String wifiMacAddress = getWifiMacAddress(context);
            if (!TextUtils.isEmpty(wifiMacAddress)) {
                return wifiMacAddress;
            }
            String macFromInterfaces = getMacFromInterfaces();
            if (!TextUtils.isEmpty(macFromInterfaces)) {
                return macFromInterfaces;
            }
            return getMacFromIfconfig();
        }
        return "02:00:00:00:00:00";
    }

    //
    // 获取wifi的mac地址,先读wlan0,再读eth0
    //
    public static String getWifiMacAddress(Context context) {

        // Below M, the WifiInfo MAC is tried first when the permission allows it; an empty result
        // falls through to the sysfs read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String mac = getWifiInfoMac(context);
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }
        }

        String macAddress = "";
        Process process = null;
        try {
            // wlan0一般是wifi mac地址,应该试试
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            // Only the first output line is used, with surrounding whitespace trimmed.
            LineNumberReader input = new LineNumberReader(new InputStreamReader(process.getInputStream()));
            String line = input.readLine();
            if (line != null) {
                macAddress = line.trim();
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // Destroying the process also closes the pipe that the reader reads.
            if (process != null) {
                process.destroy();
            }
        }
        // Falls back to eth0 when wlan0 produced nothing.
        if (macAddress == null || "".equals(macAddress)) {
            try {
                // The text is upper-cased and cut to 17 characters, the length of six two-digit
                // hex groups joined by five colons. Shorter content throws, and the exception
                // leaves macAddress as "".
                macAddress = readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                // ignore
            }
        }
        return macAddress;
    }

    //
    // 获取第一个有硬件地址的网络接口的mac地址
    //
    public static String getMacFromInterfaces() {
        // Walks the interfaces in enumeration order and keeps the first one whose hardware address
        // is non-empty. Returns null if enumeration fails or no interface has an address.
        String mac = null;
        Enumeration<NetworkInterface> ens = null;
        try {
            ens = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (ens == null) {
            return mac;
        }

        while (ens.hasMoreElements()) {
            NetworkInterface ne = ens.nextElement();
            try {
                // bytesToMac returns null for a null or empty address, so the loop moves on to the
                // next interface.
                mac = bytesToMac(ne.getHardwareAddress());
                if (mac != null) {
                    break;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return mac;
    }

    //
    // 更底层的MAC获取方式
    // 耗时
    //
    public static String getMacFromIfconfig() {

        String hwAddr = "HWaddr";

        // Returns the first output line containing "HWaddr", or null when the whole output had
        // none.
        String macSerial = execCommandLine("busybox ifconfig", hwAddr);

        // A null result gets a fixed message string instead of a MAC, so this method does not
        // return null.
        if (macSerial == null) {
            return "网络异常";
        }

        if (macSerial.length() > 0 && macSerial.contains(hwAddr)) {
            int addressPosition = macSerial.indexOf(hwAddr);
            // Keeps the text after "HWaddr" and drops the line's last character: "x HWaddr AA:BB "
            // becomes " AA:BB", leading space included.
            macSerial = macSerial.substring(addressPosition + hwAddr.length(), macSerial.length() - 1);
        }
        return macSerial;
    }

    // 返回第一条包含searchKey的输出行,读完仍未找到时返回null
    public static String execCommandLine(String command, String searchKey) {
        // Non-matching lines are joined here with no separator, but this text is returned only
        // when an exception ends the read.
        String console = "";
        Process process = null;
        try {

            process = Runtime.getRuntime().exec(command);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());

            BufferedReader input = new BufferedReader(ir);

            String line;
            while ((line = input.readLine()) != null) {
                if (!line.contains(searchKey))
                    console += line;
                else {
                    // The matching line is returned whole and unmodified; the finally block still
                    // destroys the process.
                    return line;
                }
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Destroying the process also closes the pipe that the reader reads.
            if (process != null) {
                process.destroy();
            }
        }
        return console;
    }

    //
    // 低耗时获取mac的方式
    //
    public static String getMacFromWifiManager(Context context) {
        // Has no null checks on the service or connection info, and getMacAddress calls it only
        // below M.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    //
    // 有ACCESS_WIFI_STATE权限时从WifiManager获取mac
    //
    public static String getWifiInfoMac(Context context) {
        // Without ACCESS_WIFI_STATE, or if the read throws, the result is "" and never null from
        // this path.
        if (hasWifiStatePermission(context)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                return wifi.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * @param context
     * @param type    1返回屏幕宽度,其他返回屏幕高度
     * @return 像素值,无效时返回-1
     */
    public static int getScreenSize(Context context, int type) {
        // A type of 1 returns the width and any other value the height. A zero or negative size
        // gives -1.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (type == 1) {
            if (screenWidth > 0) {
                return screenWidth;
            }
        } else {
            if (screenHeight > 0) {
                return screenHeight;
            }
        }
        return -1;
    }

    public static int getBatteryLevel(Context context) {
        try {
            // With a null receiver, registerReceiver returns the last sticky
            // ACTION_BATTERY_CHANGED intent without registering anything. The raw level extra is
            // returned without dividing by scale.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra("level", -1);
                if (level != 0) {
                    return level;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    public static int isCharging(Context context) {
        // Uses the same sticky battery intent. Only a plugged value of exactly 0 means not
        // charging, and -1 means no battery intent was available.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int plugged = batteryIntent.getIntExtra("plugged", -1);
            boolean isCharging = plugged != 0;
            if (isCharging) {
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return "unknown";
        }

        try {
            NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
            // Returns "unknown" when there is no active network or it is not available, before any
            // type is checked.
            if (netInfo == null || !netInfo.isAvailable()) {
                return "unknown";
            }

            // wifi优先
            NetworkInfo mWifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null) {
                // Wi-Fi that is connected or connecting wins over any cellular type.
                NetworkInfo.State state = mWifi.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return "wifi";
                }
            }

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "unknown";
            }

            // Maps the telephony network type to a generation label. Types not listed, including
            // the unknown type, fall out of the switch and return "unknown".
            switch (manager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case 19: // LTE_CA
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    break;
            }
        } catch (Throwable t) {
            // ignore
        }
        return "unknown";
    }

    public static boolean hasWifiStatePermission(Context context) {
        // checkCallingOrSelfPermission passes if either this app or the IPC caller holds the
        // permission.
        int hasPermission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (PackageManager.PERMISSION_GRANTED == hasPermission) {
            return true;
        } else {
            return false;
        }
    }

    public static String readFile(String filename) throws Exception {
        // Reads the whole file as text through readAll; any I/O error goes to the caller.
        FileReader fr = new FileReader(filename);
        String content = readAll(fr);
        fr.close();
        return content;
    }

    public static String readAll(Reader in) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads in 4096-char chunks until read returns -1, appending only the rd characters
        // actually filled each time.
        char[] tmp = new char[0x1000];
        int rd;
        while ((rd = in.read(tmp)) >= 0) {
            sb.append(tmp, 0, rd);
        }
        return sb.toString();
    }

    public static int getHourOfDay() {
        Calendar calendar = Calendar.getInstance();
        // Hour from 0 to 23 in the default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static long elapsedRealtimeMillis() {
        long timeNanos = SystemClock.elapsedRealtimeNanos();
        // A reading of 0 becomes -1. Otherwise nanoseconds are divided down, so 2,500,000,000 ns
        // gives 2500 ms.
        return timeNanos == 0 ? -1L : timeNanos / 1000000;
    }

    //
    // 获取VPN连接状态
    //
    public static int isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                // Collections.list copies the enumeration into a list so a for-each loop can walk
                // it.
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Only interfaces that are up and have at least one address are checked. A
                    // name of tun0 or ppp0, in any case, counts as a VPN.
                    if (intf.isUp() && intf.getInterfaceAddresses().size() != 0) {
                        if ("tun0".equalsIgnoreCase(intf.getName())) {
                            return 1;
                        }
                        if ("ppp0".equalsIgnoreCase(intf.getName())) {
                            return 1;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    public static String bytesToMac(byte[] macBytes) {
        if (macBytes == null || macBytes.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : macBytes) {
            // For a Byte argument, %02X prints two unsigned hex digits, so {0x0A, (byte) 0xFF}
            // builds "0A:FF:".
            builder.append(String.format("%02X:", b));
        }
        // Removes the trailing colon; the array is non-empty here, so the builder always has text.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static String getUnknownValue() {
        // The shared "-1" sentinel for values that could not be read.
        return "-1";
    }

    @SuppressLint("MissingPermission")
    public static String getDefaultValue(Context context) {
        // Ignores its context and returns the same "-1" as getUnknownValue.
        return "-1";
    }

    /**
     * The device serial, or "-1" when it can't be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            // From O onward Build.getSerial() is used, and it can throw when the permission is
            // missing; the catch turns that into "-1".
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
                return getUnknownValue();
            }
            return serial;
        } catch (Throwable e) {
            return getUnknownValue();
        }
    }
}
