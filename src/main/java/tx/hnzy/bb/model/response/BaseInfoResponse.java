/*
 * Bundles an AppInfo, a health interval and lists of BILocation and BIPlatform entries into one
 * object with plain getters and setters.
 */
package tx.hnzy.bb.model.response;

import java.util.List;

import tx.hnzy.bb.model.bean.AppInfo;
import tx.hnzy.bb.model.bean.BILocation;
import tx.hnzy.bb.model.bean.BIPlatform;

public class BaseInfoResponse {

    private AppInfo appInfo;
    /**
     * A primitive int, so it reads 0 rather than null when never set; no unit or range is enforced
     * here.
     */
    private int healthIntervalTime;
    /**
     * The list fields stay null until set, and the setters keep the given list itself rather than
     * a copy.
     */
    private List<BILocation> locationInfoList;
    private List<BIPlatform> platformList;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public int getHealthIntervalTime() {
        return healthIntervalTime;
    }

    public List<BILocation> getLocationInfoList() {
        return locationInfoList;
    }

    public List<BIPlatform> getPlatformList() {
        return platformList;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setHealthIntervalTime(int healthIntervalTime) {
        this.healthIntervalTime = healthIntervalTime;
    }

    public void setLocationInfoList(List<BILocation> locationInfoList) {
        this.locationInfoList = locationInfoList;
    }

    public void setPlatformList(List<BIPlatform> platformList) {
        this.platformList = platformList;
    }
}
