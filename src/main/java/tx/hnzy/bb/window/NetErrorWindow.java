/*
 * Shows an error popup with a retry button over the current activity and hides it again, holding
 * the one live window in a static AtomicReference. showWindow gets the activity from
 * ActivityProvider; if that throws, it sends message 0 carrying the listener, and the main-looper
 * handler calls showWindow again a second later. Once an activity is found, the window is built on
 * the BackgroundTask handler after 200 ms and replaces any window already shown. hideWindow
 * removes a pending retry, then dismisses after its own 200 ms delay and clears the reference.
 */
package tx.hnzy.bb.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

import r4u2.avtb.bukk.util.BackgroundTask;
import r4u2.avtb.bukk.utils.FastClickUtils;

import razerdp.basepopup.BasePopupWindow;

import r4u2.avtb.bukk.tracking.ActivityProvider;

import tx.hnzy.bb.R;

public class NetErrorWindow extends BasePopupWindow {

    public static AtomicReference<NetErrorWindow> sInstance;
    /**
     * handleMessage is wrapped in a catch-all, so a failing retry, such as a msg.obj that is not
     * an OnRetryListener, is printed instead of thrown on the main thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if(msg.what == 0){
                    showWindow((OnRetryListener) msg.obj);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    public TextView retryButton;

    public NetErrorWindow(Context context,OnRetryListener onRetryListener) {
        super(context);
        setContentView(R.layout.w_network_error);
        setBackgroundColor(Color.TRANSPARENT);
        setOutSideDismiss(false);
        setPopupGravity(Gravity.CENTER);
        retryButton = findViewById(R.id.retry_button);
        // The click handler keeps the listener for the window's lifetime; clicks that isFastClick
        // flags are ignored, and with a null listener the button does nothing.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (FastClickUtils.isFastClick()) {
                    return;
                }

                if(onRetryListener != null){
                    onRetryListener.onRetry();
                }
            }
        });
    }

    public static void showWindow(OnRetryListener onRetryListener) {
        Activity activity;
        try {
            activity = ActivityProvider.getActivity();
        } catch (Exception e) {
            e.printStackTrace();
            // no activity available yet, try again in a second
            handler.sendMessageDelayed(Message.obtain(handler,0,onRetryListener),1000L);
            return;
        }
        BackgroundTask.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(getInstance() == null ){
                        setInstance(new AtomicReference<>());
                    }
                    if (getInstance().get() != null) {
                        getInstance().get().dismiss();
                    }
                    getInstance().set(new NetErrorWindow(activity,onRetryListener));
                    getInstance().get().showPopupWindow();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        },200L);
    }

    public static AtomicReference<NetErrorWindow> getInstance() {
        return sInstance;
    }

    public static AtomicReference<NetErrorWindow> setInstance(AtomicReference<NetErrorWindow> instance) {
        sInstance = instance;
        return instance;
    }

    public static void hideWindow(){
        // Cancels a queued retry, so a show still waiting for an activity does not appear after
        // this hide.
        handler.removeMessages(0);
        BackgroundTask.getHandler().postDelayed(new Runnable() {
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
        },200L);
    }

    /**
     * Called when the retry button is clicked; the window does not close itself, so the listener
     * or a hideWindow call has to close it.
     */
    public interface OnRetryListener{
        void onRetry();
    }
}
