/*
 * Keeps app and user state in key-value preferences through static getters and setters, each bound
 * to one string key, so every caller shares the same values. Several setters ignore empty or zero
 * input, so a value stored earlier survives. saveDeviceInfo writes the lowercase keys that
 * getCountry, getTimeZone and setCurrencyUnitByCountry read, so until it has run they see
 * "unknown". The session id and install id are random UUIDs, created on first read and kept until
 * they are replaced.
 */
package r4u2.avtb.bukk.tracking;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

import r4u2.avtb.bukk.util.DeviceInfo;
import r4u2.avtb.bukk.util.DateUtil;
import r4u2.avtb.bukk.util.Preferences;
import r4u2.avtb.bukk.util.RomUtil;

import tx.hnzy.bb.R;

public class AppPrefs {

    /**
     * Null or empty ids are ignored, so a blank value cannot erase an id already stored.
     */
    public static void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Preferences.putString("USER_ID", userId);
        }
    }

    public static void setEnAdjust(boolean enAdjust) {
        Preferences.putBoolean("EN_ADJUST", enAdjust);
    }

    public static String getAdChannel() {
        return Preferences.getString("AD_CHANNEL", "");
    }

    public static void setChannel(String channel) {
        Preferences.putString("CHANNEL", channel);
    }

    /**
     * A zero time counts as absent: neither REG_TIME nor REG_DATE is written.
     */
    public static void setRegTime(long regTime) {
        if (regTime != 0L) {
            Preferences.putLong("REG_TIME", regTime);
            // Formatting to yyyyMMdd and parsing back drops the time of day, so REG_DATE holds the
            // start of the registration day as DateUtil reads that pattern.
            setRegDate(DateUtil.parseTime(DateUtil.formatTime(regTime, "yyyyMMdd"), "yyyyMMdd"));
        }
    }

    public static void setIsAudit(boolean isAudit) {
        Preferences.putBoolean("IS_AUDIT", isAudit);
    }

    public static String getCurrencyUnit() {
        // Until CURRENCY_UNIT is stored, the fallback comes from a string resource, so
        // ActivityProvider must already hold a context.
        return Preferences.getString("CURRENCY_UNIT", ActivityProvider.getContext().getString(R.string.currency_unit_default));
    }

    public static void setHealthTime(int healthTime) {
        Preferences.putInt("HEALTH_TIME", healthTime);
    }

    public static int getNetErrorClickCount() {
        return Preferences.getInt("NET_ERROR_COUNT_THIS_TIME_CLICK", 0);
    }

    public static void incrementOpenTimes() {
        // Counting starts from 0 here, so the first call stores 1, the same value getOpenTimes
        // reports before any call.
        Preferences.putInt("OPEN_TIMES", Preferences.getInt("OPEN_TIMES", 0) + 1);
    }

    public static void setAppVersionName(String appVersionName) {
        Preferences.putString("APP_VERSION_NAME", appVersionName);
    }

    public static int getNetErrorShowCount() {
        return Preferences.getInt("NET_ERROR_COUNT_THIS_TIME_SHOW", 0);
    }

    public static void setBalance(String balance) {
        Preferences.putString("BALANCE", balance);
    }

    public static String getSessionId() {
        String sessionId = Preferences.getString("SESSION_ID", "");
        // The id is created on first read and reused after that. resetSessionId replaces it
        // unconditionally.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            Preferences.putString("SESSION_ID", sessionId);
        }
        return sessionId;
    }

    public static int getUserLevel() {
        return Preferences.getInt("USER_LEVEL", 0);
    }

    public static void incrementNetErrorClickCount() {
        Preferences.putInt("NET_ERROR_COUNT_THIS_TIME_CLICK", getNetErrorClickCount() + 1);
    }

    public static void setAppVersionCode(int appVersionCode) {
        Preferences.putInt("APP_VERSION_CODE", appVersionCode);
    }

    public static void setAppCode(String appCode) {
        Preferences.putString("APPCODE", appCode);
    }

    public static String getChannel() {
        return Preferences.getString("CHANNEL", "");
    }


    /**
     * Maps the stored country code without regard to case: "BR" gives "R$ ", "id" gives "Rp ",
     * "pk" gives "P.Rs ", and anything else gives "$ ". That includes "unknown", which is the
     * value before saveDeviceInfo runs. Each unit ends with a space, so an amount can follow it
     * directly.
     */
    public static void setCurrencyUnitByCountry() {
        String country = getCountry();
        String currencyUnit = "$ ";
        if (country.equalsIgnoreCase("br")) {
            currencyUnit = "R$ ";
        } else if (country.equalsIgnoreCase("id")) {
            currencyUnit = "Rp ";
        } else if (country.equalsIgnoreCase("pk")) {
            currencyUnit = "P.Rs ";
        }
        Preferences.putString("CURRENCY_UNIT", currencyUnit);
    }


    public static void setAdGroupId(String adGroupId) {
        // As with the user id, an empty group id keeps the earlier stored value.
        if (!TextUtils.isEmpty(adGroupId)) {
            Preferences.putString("AD_GROUP_ID", adGroupId);
        }
    }

    public static void setNetErrorShowCount(int count) {
        Preferences.putInt("NET_ERROR_COUNT_THIS_TIME_SHOW", count);
    }

    public static void setAdChannel(String adChannel) {
        // An empty channel is ignored, so getAdChannel keeps returning the last non-empty value,
        // or "" if none was ever stored.
        if (!TextUtils.isEmpty(adChannel)) {
            Preferences.putString("AD_CHANNEL", adChannel);
        }
    }

    public static void setRegDate(long regDate) {
        Preferences.putLong("REG_DATE", regDate);
    }

    public static int getAppVersionCode() {
        return Preferences.getInt("APP_VERSION_CODE", 104);
    }

    public static String getAppName() {
        return "crazystar";
    }

    public static void setNetErrorClickCount(int count) {
        Preferences.putInt("NET_ERROR_COUNT_THIS_TIME_CLICK", count);
    }

    public static String getAdGroupId() {
        return Preferences.getString("AD_GROUP_ID", "");
    }

    public static String getLevelHeader() {
        return Preferences.getString("LEVEL_HEADER", ActivityProvider.getContext().getString(R.string.level_header_default));
    }

    public static String getUserId() {
        return Preferences.getString("USER_ID", "");
    }

    public static String getBalance() {
        // The balance is kept as a string and reads "0.00" until setBalance stores one.
        return Preferences.getString("BALANCE", "0.00");
    }

    public static boolean isEnAdjust() {
        return Preferences.getBoolean("EN_ADJUST", false);
    }

    public static String getTimeZone() {
        // Reads the lowercase key that saveDeviceInfo writes, not an uppercase key like most
        // settings here.
        return Preferences.getString("timeZone", "unknown");
    }

    public static int getOpenTimes() {
        return Preferences.getInt("OPEN_TIMES", 1);
    }

    public static String getCountry() {
        return Preferences.getString("country", "unknown");
    }

    /**
     * Unlike getSessionId, this overwrites any existing id.
     */
    public static void resetSessionId(){
        Preferences.putString("SESSION_ID", UUID.randomUUID().toString());
    }

    public static void setUserLevel(int userLevel) {
        Preferences.putInt("USER_LEVEL", userLevel);
    }

    public static void incrementNetErrorShowCount() {
        Preferences.putInt("NET_ERROR_COUNT_THIS_TIME_SHOW", getNetErrorShowCount() + 1);
    }

    public static boolean isAudit() {
        return Preferences.getBoolean("IS_AUDIT", false);
    }

    /**
     * 存储设备信息
     */
    public static void saveDeviceInfo() {
        // Every value is read fresh and overwrites the previous snapshot, so calling again
        // refreshes all these keys.
        Context context = ActivityProvider.getContext();
        Preferences.putString("operator", DeviceInfo.getSimOperatorOrDefault(context));
        // There is no separator, so release 13 is stored as "Android13".
        Preferences.putString("osversion", "Android" + Build.VERSION.RELEASE);
        Preferences.putString("androidid", DeviceInfo.getAndroidId(context));
        Preferences.putLong("appinstalltime", DeviceInfo.getFirstInstallTime(context));
        Preferences.putLong("appupdatetime", DeviceInfo.getLastUpdateTime(context));
        Preferences.putLong("boottime", DeviceInfo.elapsedRealtimeMillis());
        Preferences.putString("dedensity", DeviceInfo.getDensity(context));
        // The second argument picks the dimension: 2 is stored as the height and 1 as the width.
        Preferences.putInt("deheight", DeviceInfo.getScreenSize(context, 2));
        Preferences.putInt("dewidth", DeviceInfo.getScreenSize(context, 1));
        Preferences.putInt("electric", DeviceInfo.getBatteryLevel(context));
        // These helpers return ints. Only 1 is stored as true, so any other value stores false.
        Preferences.putBoolean("enableadb", DeviceInfo.isAdbEnabled(context) == 1);
        Preferences.putBoolean("ischarging", DeviceInfo.isCharging(context) == 1);
        Preferences.putString("mac", DeviceInfo.getMacAddress(context));
        // Unlike the flags around it, this value is stored as the raw int rather than as a
        // boolean.
        Preferences.putInt("vpnuse", DeviceInfo.isVpnConnected());
        // These two keys are the source for getCountry, getTimeZone and setCurrencyUnitByCountry.
        Preferences.putString("country", DeviceInfo.getNetworkCountryIso());
        Preferences.putString("timeZone", DeviceInfo.getTimeZoneName());
        Preferences.putString("language", context.getResources().getConfiguration().locale.getLanguage());

        RomUtil.RomInfo romInfo = RomUtil.getRomInfo();
        String romType = "";
        String romVersion = "";
        // When no ROM info is returned, both parts stay empty and osrom is stored as an empty
        // string.
        if (romInfo != null) {
            romType = romInfo.getName();
            romVersion = romInfo.getVersion();
        }
        Preferences.putString("osrom", String.format("%s%s", romType, romVersion));
        Preferences.putString("serial", DeviceInfo.getSerial());
        Preferences.putString("sim", DeviceInfo.getDefaultValue(context));
        Preferences.putInt("simstatus", DeviceInfo.getSimStatus(context));
        // Selector 1 is stored as wifimac and selector 2 as wifiname.
        Preferences.putString("wifimac", DeviceInfo.getWifiBssidOrSsid(context, 1));
        Preferences.putString("wifiname", DeviceInfo.getWifiBssidOrSsid(context, 2));
        Preferences.putBoolean("wifiproxy", DeviceInfo.isProxyEnabled(context) == 1);
    }


    public static String getAppVersionName() {
        return Preferences.getString("APP_VERSION_NAME", "1.0.4");
    }

    public static String getAppTag() {
        return Preferences.getString("APPCODE", "");
    }

    /**
     * The install id: made once and kept under its own key. USER_ID stays empty until register
     * stores the server's id.
     */
    public static String generateUserId() {
        // On a fresh install the first call creates and persists the id. Every later call returns
        // the same string.
        String installId = Preferences.getString("INSTALL_ID", "");
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            Preferences.putString("INSTALL_ID", installId);
        }
        return installId;
    }
}
