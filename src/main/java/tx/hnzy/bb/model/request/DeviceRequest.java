/*
 * Builds the register request body in its constructor. It stamps the time and the id once and
 * takes an install id from AppPrefs.generateUserId. It then lets AppPrefs.saveDeviceInfo refresh
 * the stored device snapshot and reads each field back from Preferences. Any key the snapshot
 * lacks falls back to an empty string, zero or false rather than null. The secret is left null:
 * only setSecret fills it, and the two getters expose the time and id a caller has to work with.
 */
package tx.hnzy.bb.model.request;

import java.util.UUID;

import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.util.Preferences;

/**
 * Register request. requestTime and requestId are fixed at construction, and the device fields
 * are copied from what AppPrefs.saveDeviceInfo stores just before, under the same key names.
 */
public class DeviceRequest extends BaseRequest {
    private long requestTime;
    private String requestId;
    private String secret;
    private String installId;

    private String operator;
    private String osversion;
    private String androidid;
    private long appinstalltime;
    private long appupdatetime;
    private long boottime;
    private String dedensity;
    private int deheight;
    private int dewidth;
    private int electric;
    private boolean enableadb;
    private boolean ischarging;
    private String mac;
    private int vpnuse;
    private String country;
    private String timeZone;
    private String language;
    private String osrom;
    private String serial;
    private String sim;
    private int simstatus;
    private String wifimac;
    private String wifiname;
    private boolean wifiproxy;

    public DeviceRequest() {
        setM("register");
        // Fixed per instance, so reusing one object sends the same time and id every time.
        requestTime = System.currentTimeMillis();
        requestId = UUID.randomUUID().toString();
        installId = AppPrefs.generateUserId();

        // Must run before the reads below, which would otherwise return whatever an earlier save
        // left, or the defaults on a first run.
        AppPrefs.saveDeviceInfo();
        operator = Preferences.getString("operator", "");
        osversion = Preferences.getString("osversion", "");
        androidid = Preferences.getString("androidid", "");
        // A missing timestamp key and a stored zero both come back as 0L, so the server cannot
        // tell them apart.
        appinstalltime = Preferences.getLong("appinstalltime", 0L);
        appupdatetime = Preferences.getLong("appupdatetime", 0L);
        boottime = Preferences.getLong("boottime", 0L);
        dedensity = Preferences.getString("dedensity", "");
        deheight = Preferences.getInt("deheight", 0);
        dewidth = Preferences.getInt("dewidth", 0);
        electric = Preferences.getInt("electric", 0);
        enableadb = Preferences.getBoolean("enableadb", false);
        ischarging = Preferences.getBoolean("ischarging", false);
        mac = Preferences.getString("mac", "");
        vpnuse = Preferences.getInt("vpnuse", 0);
        country = Preferences.getString("country", "");
        timeZone = Preferences.getString("timeZone", "");
        language = Preferences.getString("language", "");
        osrom = Preferences.getString("osrom", "");
        serial = Preferences.getString("serial", "");
        sim = Preferences.getString("sim", "");
        simstatus = Preferences.getInt("simstatus", 0);
        wifimac = Preferences.getString("wifimac", "");
        wifiname = Preferences.getString("wifiname", "");
        wifiproxy = Preferences.getBoolean("wifiproxy", false);
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
