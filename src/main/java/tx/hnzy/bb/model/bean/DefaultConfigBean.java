/*
 * Plain mutable bean with no checks: setters store values as given and getters return them, so a
 * String never set stays null. GameApplication sets every field before handing it to
 * RewardBridge.initApp.
 */
package tx.hnzy.bb.model.bean;

/**
 * Default app configuration handed to the SDK at start. debug defaults to false and
 * appVersionCode to 0 unless set.
 */
public class DefaultConfigBean {
    private String channel;
    private String appCode;
    /**
     * Kept as an int apart from appVersionName; nothing here ties the two, so both must be updated
     * together.
     */
    private int appVersionCode;
    private String appVersionName;
    private String appName;
    private boolean debug;

    public String getChannel() {
        return channel;
    }

    public String getAppCode() {
        return appCode;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
