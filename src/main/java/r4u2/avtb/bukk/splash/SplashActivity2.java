/*
 * Runs the splash startup sequence as a chain of network calls whose results come back as messages
 * to a main-looper Handler. init either goes straight to login when a user id is stored, or first
 * obtains a Google ad id and registers the device. Register success posts the login step, login
 * success posts the MainActivity launch, and either failure posts the network-error window, whose
 * retry resets the stage and calls init again. loadState records how far the sequence has got so
 * repeated or late messages do not start a step twice.
 */
package r4u2.avtb.bukk.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.game.MainActivity;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import r4u2.avtb.bukk.util.JsonUtil;
import r4u2.avtb.bukk.util.Logger2;
import r4u2.avtb.bukk.util.Preferences;
import r4u2.avtb.bukk.net.ResponseObserver;
import r4u2.avtb.bukk.tracking.ApiClient;
import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.tracking.EventTracker;
import r4u2.avtb.bukk.tracking.RewardBridge;
import r4u2.avtb.bukk.util.CipherUtil;
import r4u2.avtb.bukk.util.DeviceInfo;

import tx.hnzy.bb.R;
import tx.hnzy.bb.model.request.BaseRequest;
import tx.hnzy.bb.model.request.DeviceRequest;
import tx.hnzy.bb.model.request.ParamRequest;
import tx.hnzy.bb.model.response.DataResponse;
import tx.hnzy.bb.model.response.LoadResponse;
import tx.hnzy.bb.model.response.ParamResponse;
import tx.hnzy.bb.window.NetErrorWindow;

public class SplashActivity2 extends BaseActivity {

    /**
     * Stage marker: -1 before init or after a retry, 0 once init has run, 1 once register has
     * started, 2 once login has started.
     */
    public final AtomicInteger loadState = new AtomicInteger(-1);

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Network callbacks may post from any thread; the main looper brings every step back to the UI
     * thread. Codes: 256 login, 257 error window, 258 open main screen, 259 register, 260 ad id
     * timeout.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 256:
                    // 256 comes either from register success or directly from init, and the stage
                    // check lets login run once per attempt.
                    if (loadState.get() == 2) {
                        return;
                    }
                    loadState.set(2);
                    RewardBridge.refreshUserData();
                    login();
                    EventTracker.sendHealth();
                    break;
                case 257:
                    // Both register and login failures end here, at stage 1 or 2 respectively.
                    showNetErrorWindow();
                    break;
                case 258:
                    openMainActivity();
                    break;
                case 259:
                    // The ad-id callback and the 260 timeout can both fire. Clearing the pending
                    // 260 and any queued 259 lets the first one win, and the stage check stops a
                    // second register, also when a late one comes after login has started.
                    removeMessages(260);
                    removeMessages(259);
                    if (loadState.get() >= 1) {
                        return;
                    }
                    loadState.set(1);
                    register();
                    break;
                case 260:
                    // Google ad id lookup timed out; go on without it
                    handler.sendEmptyMessage(259);
                    break;
            }
        }
    };

    /**
     * Sends a ParamRequest with method "J_L", decrypts the response data, stores the audit flag
     * and mergeNum from its conf, then posts 258.
     */
    public final void login() {
        BaseRequest baseRequest = new ParamRequest();
        baseRequest.setM("J_L");
        ApiClient.send(baseRequest, new ResponseObserver<ParamResponse>() {

            @Override
            public void onNext(ParamResponse paramResponse) {
                LoadResponse loadResponse = JsonUtil.fromJson(CipherUtil.decrypt(paramResponse.getData()), LoadResponse.class);
                Logger2.log(CipherUtil.decrypt(paramResponse.getData()));
                AppPrefs.setIsAudit(loadResponse.getConf().isAudit());
                Preferences.putInt("mergeNum", loadResponse.getConf().getMergeNum());
                // Posted only after both values are written, so they are stored before
                // MainActivity is started.
                handler.sendEmptyMessage(258);
                EventTracker.reportLog("login", "login_success", "");
            }

            @Override
            public void onError(Throwable throwable) {
                handler.sendEmptyMessage(257);
                EventTracker.reportLog("login", "login_fail", throwable.getMessage());
            }
        });
    }

    /**
     * finish removes the splash screen once the main screen has been started.
     */
    public final void openMainActivity() {
        EventTracker.reportLog("debug_main_app_open", "", "");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(this, intent);
        finish();
    }

    public final void register() {
        EventTracker.reportLog("register", "register_req", "");
        DeviceRequest deviceRequest = new DeviceRequest();
        // The secret is derived from this request's own time and id.
        deviceRequest.setSecret(RewardBridge.computeSignature(deviceRequest.getRequestTime(), deviceRequest.getRequestId()));
        ApiClient.send(deviceRequest, new ResponseObserver<ParamResponse>() {

            @Override
            public void onNext(ParamResponse paramResponse) {
                String json = CipherUtil.decrypt(paramResponse.getData());
                Logger2.log(json);
                DataResponse dataResponse = JsonUtil.fromJson(json, DataResponse.class);
                AppPrefs.setUserId(dataResponse.getUserId());
                AppPrefs.setCurrencyUnitByCountry();
                AppPrefs.setRegTime(dataResponse.getRegisterTime());
                // Only the first response param is inspected; a null rules object, an empty list
                // or an unparsable number is caught and logged, and registration still goes on to
                // 256. Example: params [{ad_cpm_min, "0.5"}] store 0.5f, while the same key in
                // second place stores nothing.
                try {
                    String key = dataResponse.getRules().getResponseParams().get(0).getKey();
                    if (key.equals("ad_cpm_min")) {
                        float minEcpm = Float.valueOf(dataResponse.getRules().getResponseParams().get(0).getValue());
                        Preferences.putFloat("ACTIVE_USER_ECPM_VALUE", minEcpm);
                        EventTracker.reportLog("priceRule", "key=" + key, "value=" + minEcpm);
                    }
                } catch (Throwable throwable) {
                    Logger2.log(throwable.getMessage());
                }
                // The user id is already saved here, so if the following login fails, the retry's
                // init finds it and skips straight to 256 without registering again.
                handler.sendEmptyMessage(256);
                EventTracker.reportLog("register", "register_success", "");
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.log(throwable.getMessage());
                handler.sendEmptyMessage(257);
                EventTracker.reportLog("register", "register_fail", throwable.getMessage());
            }
        });
    }

    public final void showNetErrorWindow() {
        // Incremented once per time the window is shown, while the click count below only rises on
        // retry.
        AppPrefs.incrementNetErrorShowCount();
        NetErrorWindow.showWindow(new NetErrorWindow.OnRetryListener() {
            @Override
            public void onRetry() {
                AppPrefs.incrementNetErrorClickCount();
                NetErrorWindow.hideWindow();
                // The reset returns the stage to its start before init sets it to 0; init then
                // restarts the whole sequence, including the ad id path if no user id was stored.
                loadState.set(-1);
                init();
            }
        });
    }

    public final void init() {
        // A second call while the stage is still 0 returns early.
        if (loadState.get() == 0) {
            return;
        }
        loadState.set(0);
        Logger2.log("init");
        RewardBridge.initNetwork(this);
        // Without a stored user id, the device must register first, using the Google ad id saved
        // as "GID". If Adjust answers at 1200 ms, the 259 handler drops the pending 260 and
        // registers. If it has not answered by 3000 ms, 260 posts 259 and register runs without a
        // stored id. A late answer still saves GID, but its 259 stops at the stage check.
        if (TextUtils.isEmpty(AppPrefs.getUserId())) {
            String googleAdId = Preferences.getString("GID", "");
            Logger2.log("googleAdId=" + googleAdId);
            if (!TextUtils.isEmpty(googleAdId)) {
                handler.sendEmptyMessage(259);
            } else {
                Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                    @Override
                    public void onGoogleAdIdRead(String s) {
                        Preferences.putString("GID", s);
                        handler.sendEmptyMessage(259);
                    }
                });
                handler.sendEmptyMessageDelayed(260, 3000);
            }
        } else {
            Logger2.log("MSG_LOAD=");
            handler.sendEmptyMessage(256);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at
        // once and init never runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The launch is logged as notice or normal together with the always-finish-activities
        // device setting.
        if (getIntent().getBooleanExtra("NoticeLaunch", false)) {
            EventTracker.reportLog("open", "open_notice", "isFinishActivitiesOptionEnabled=" + DeviceInfo.isAlwaysFinishActivities(getApplication()));
        } else {
            EventTracker.reportLog("open", "open_normal", "isFinishActivitiesOptionEnabled=" + DeviceInfo.isAlwaysFinishActivities(getApplication()));
        }
        init();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported for the "com.applovin" package before normal dispatch.
        DetectTouchUtils.activityOnTouch("com.applovin", ev);
        return super.dispatchTouchEvent(ev);
    }

    // Reports the intent to SafeDK brand safety before starting it
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns after the log line, so nothing is reported or started.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.applovin");
        activity.startActivity(intent);
    }
}
