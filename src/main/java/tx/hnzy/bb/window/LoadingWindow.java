/*
 * Shows and hides a single loading popup over the current activity, kept in a static
 * AtomicReference so any later call can reach it. showWindow takes the activity from
 * ActivityProvider and, if that throws, sends message 0 to the main-looper handler, whose
 * handleMessage calls showWindow again a second later. hideWindow undoes both paths: it removes
 * that retry message and queues the dismissal on the BackgroundTask handler.
 */
package tx.hnzy.bb.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

import r4u2.avtb.bukk.util.BackgroundTask;

import razerdp.basepopup.BasePopupWindow;

import r4u2.avtb.bukk.tracking.ActivityProvider;

import tx.hnzy.bb.R;

public class LoadingWindow extends BasePopupWindow {

    /**
     * Starts null and is created lazily by show or hide; it holds at most one window, so each new
     * show replaces the old one.
     */
    public static AtomicReference<LoadingWindow> sInstance;
    public static final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                showWindow();
            }
        }
    };

    public LoadingWindow(Context context) {
        super(context);
        setContentView(R.layout.w_loading);
        // Puts a semi-transparent black behind the popup, and setOutSideDismiss(false) keeps taps
        // outside it from closing it.
        setBackgroundColor(Color.parseColor("#99000000"));
        setOutSideDismiss(false);
        setPopupGravity(Gravity.CENTER);
    }

    public static void showWindow() {
        // A hide still waiting its 200 ms is dropped, so it cannot dismiss the window shown now.
        BackgroundTask.getHandler().removeCallbacksAndMessages(LoadingWindow.class);
        Activity activity;
        try {
            activity = ActivityProvider.getActivity();
        } catch (Exception e) {
            e.printStackTrace();
            // no activity available yet, try again in a second
            handler.sendEmptyMessageDelayed(0,1000L);
            return;
        }
        // Posted to the main-looper handler so the popup is built and shown on the main thread,
        // whatever thread called showWindow.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance() == null) {
                        setInstance(new AtomicReference<>());
                    }
                    // Dismisses any previous window before the reference is replaced, so two shows
                    // in a row leave only one popup visible.
                    if (getInstance().get() != null) {
                        getInstance().get().dismiss();
                    }
                    getInstance().set(new LoadingWindow(activity));
                    getInstance().get().showPopupWindow();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public static AtomicReference<LoadingWindow> getInstance() {
        return sInstance;
    }

    public static AtomicReference<LoadingWindow> setInstance(AtomicReference<LoadingWindow> instance) {
        sInstance = instance;
        return instance;
    }

    public static void hideWindow(){
        // Drops a queued retry, so a show still waiting for an activity does not appear after this
        // hide.
        handler.removeMessages(0);
        // Dismissal waits 200 ms, unless a show comes first, then clears the reference so the
        // next show starts fresh.
        BackgroundTask.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance() == null) {
                        setInstance(new AtomicReference<>());
                    }
                    if (getInstance().get() != null) {
                        getInstance().get().dismiss();
                        getInstance().set(null);
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
        }, LoadingWindow.class, SystemClock.uptimeMillis() + 200L);
    }
}
