/*
 * Sends tracking and log events to the server. Each method fills a parameter map, wraps it in a
 * request and hands it to ApiClient.send with an empty ResponseObserver, so replies are not acted
 * on here. Open count, ad channel, ad group and user id are read from AppPrefs at call time, so
 * each send reflects whatever was stored last. reportLog and report catch and log exceptions,
 * while trackMoneyEvent and sendHealth let them reach the caller.
 */
package r4u2.avtb.bukk.tracking;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import r4u2.avtb.bukk.constants.ParamKeys;
import r4u2.avtb.bukk.net.ResponseObserver;
import r4u2.avtb.bukk.util.Logger2;
import r4u2.avtb.bukk.util.Preferences;

import tx.hnzy.bb.model.request.ReportRequest;
import tx.hnzy.bb.model.request.TrackRequest;
import tx.hnzy.bb.model.request.ZeusEvent;

/**
 * 事件追踪工具类
 * 封装事件追踪，对外统一提供接口
 */
public class EventTracker {

    /**
     * 上报与金额相关的事件
     */
    public static void trackMoneyEvent(ZeusEvent zeusEvent) {
        // Only the event name and amount are sent. No ad or device fields are added, unlike in
        // reportLog.
        HashMap<String, Object> params = new HashMap<>();
        params.put("event", zeusEvent.getEvent());
        params.put("money", zeusEvent.getMoney());
        TrackRequest request = new TrackRequest();
        request.setM("RP");
        request.setExtendParam(params);
        ApiClient.send(request, new ResponseObserver<String>() {
        });
    }

    /**
     * 基础数据上报
     *
     * @param categoryOne 一级分类
     * @param categoryTwo 二级分类
     * @param logMessage  日志信息
     */
    public static void reportLog(String categoryOne, String categoryTwo, String logMessage) {
        // Any exception while building or sending is logged by its message and swallowed, so a
        // failed log report never reaches the caller.
        try {
            TrackRequest request = new TrackRequest();
            Map<String, Object> params = new HashMap<>();
            // "unknown" is sent while the "network" key is unset.
            params.put("Network", Preferences.getString("network", "unknown"));
            // The open count is 1 before incrementOpenTimes has run.
            params.put("OpenTimes", AppPrefs.getOpenTimes());
            params.put("CategoryOne", categoryOne);
            params.put("CategoryTwo", categoryTwo);
            params.put("LogMessage", logMessage);
            // Empty strings are sent when no ad attribution has been stored.
            params.put(ParamKeys.AD_CHANNEL, AppPrefs.getAdChannel());
            params.put(ParamKeys.AD_GROUP_ID, AppPrefs.getAdGroupId());
            request.setExtendParam(params);
            request.setM("J_RP");
            ApiClient.send(request, new ResponseObserver<String>() {
            });
        } catch (Exception e) {
            Logger2.e(e.getMessage());
        }
    }

    /**
     * 已有用户ID时上报 health 事件
     */
    public static void sendHealth() {
        // The health event is skipped until a user id is stored, but the popup check below still
        // runs on every call.
        if (!TextUtils.isEmpty(AppPrefs.getUserId())) {
            HashMap<String, Object> healthParams = new HashMap<>();
            healthParams.put("event", "health");
            TrackRequest healthRequest = new TrackRequest();
            healthRequest.setM("RP");
            healthRequest.setExtendParam(healthParams);
            ApiClient.send(healthRequest, new ResponseObserver<String>() {
            });
        }
        RewardBridge.checkInternetPopup();
    }

    /**
     * 通用事件上报
     */
    public static void report(ReportRequest request) {
        try {
            // The caller's request object is changed in place before it is sent.
            request.setM("RP");
            ApiClient.send(request, new ResponseObserver<String>() {
            });
        } catch (Exception e) {
            Logger2.e(e.getMessage());
        }
    }
}
