/*
 * Runs process setup before any activity starts: RewardBridge.installMultiDex in
 * attachBaseContext, then ActivityProvider.init, then RewardBridge.initApp with a fixed
 * DefaultConfigBean.
 */
package tx.hnzy.bb;

import android.app.Application;
import android.content.Context;

import r4u2.avtb.bukk.tracking.ActivityProvider;
import r4u2.avtb.bukk.tracking.RewardBridge;

import tx.hnzy.bb.model.bean.DefaultConfigBean;

public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RewardBridge.installMultiDex(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before initApp so the application context and activity list that Preferences and
        // ApiClient read are ready for it.
        ActivityProvider.init(this);
        DefaultConfigBean config = new DefaultConfigBean();
        config.setChannel("google");
        config.setAppCode("hnzybb");
        config.setAppVersionCode(104);
        config.setAppVersionName("1.0.4");
        config.setAppName(getString(R.string.app_name));
        config.setDebug(false);
        RewardBridge.initApp(this, config);
    }
}
