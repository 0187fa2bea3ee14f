/*
 * All methods share one static SdkConfig, so a setting changed through getSdkConfig applies to
 * every later line from anywhere in the process.
 */
package r4u2.avtb.bukk.util;

import android.util.Log;

/**
 * App log. A line is written only while showLog is on and its priority reaches logLevel.
 */
public class Logger2 {

    private static final SdkConfig sdkConfig = new SdkConfig();

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static void log(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void logData(String msg) {
        print(Log.INFO, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, msg);
    }

    private static void print(int priority, String msg) {
        // With setLogLevel(Log.INFO), log (DEBUG) is dropped while logData (INFO) and e (ERROR)
        // still print; the default, VERBOSE, lets all three through.
        if (sdkConfig.showLog && priority >= sdkConfig.logLevel) {
            // valueOf turns a null message into the text "null", so e(e.getMessage()) still prints
            // when an exception has no message.
            Log.println(priority, sdkConfig.channelTag, String.valueOf(msg));
        }
    }

    public static class SdkConfig {
        private boolean showLog = true;
        private String channelTag = "Logger2";
        private int maxRetry;
        private int logLevel = Log.VERBOSE;

        public void setShowLog(boolean showLog) {
            this.showLog = showLog;
        }

        public void setChannelTag(String channelTag) {
            this.channelTag = channelTag;
        }

        public void setMaxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
        }

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }
    }
}
