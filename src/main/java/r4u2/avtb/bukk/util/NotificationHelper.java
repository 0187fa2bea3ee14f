/*
 * Keeps one ongoing notification whose body is a custom RemoteViews layout showing the user's
 * balance. The singleton builds the channel, the notification and its tap intent once, in the
 * constructor, using ActivityProvider's context. updateNotification posts the notification first,
 * then writes the prefix and the colored balance into the layout, then posts again under the same
 * id. Both posts are skipped while Config.isNotificationHidden is set.
 */
package r4u2.avtb.bukk.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import r4u2.avtb.bukk.tracking.ActivityProvider;
import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.tracking.RewardBridge;
import r4u2.avtb.bukk.config.Config;
import tx.hnzy.bb.R;
import r4u2.avtb.bukk.splash.SplashActivity2;

public class NotificationHelper {

    /**
     * Lazily created shared instance, built on the first getInstance call.
     */
    public static NotificationHelper instance = null;


    public RemoteViews remoteViews;
    /**
     * A fixed id makes every notify call replace the same notification instead of adding a new
     * one.
     */
    public int notificationId = 20221222;
    public Notification notification;
    public NotificationManager notificationManager;

    /**
     * Checks for null again inside the class lock, so two threads racing here construct the helper
     * only once.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }

        return instance;
    }

    public NotificationHelper() {
        initNotification();
    }

    public final void initNotification() {
        // Every context used in this method comes from ActivityProvider, so it must already hold a
        // context when the helper is first built.
        notificationManager = (NotificationManager) ActivityProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // custom notification layout
        remoteViews = new RemoteViews(ActivityProvider.getContext().getPackageName(), R.layout.layout_notification);
        notification = null;

        // A MAIN/LAUNCHER intent with NEW_TASK and RESET_TASK_IF_NEEDED brings the app's task
        // forward. The NoticeLaunch extra marks launches that came from this notification.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("NoticeLaunch", true);
        // With no current activity, getClass() throws. The catch then points the tap at
        // SplashActivity2 instead.
        try {
            Activity currentActivity = ActivityProvider.getCurrentActivity();
            intent.setClass(currentActivity, currentActivity.getClass());
        } catch (Exception e) {
            intent.setClass(ActivityProvider.getContext(), SplashActivity2.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_IMMUTABLE: the intent cannot be changed by whoever fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(ActivityProvider.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // From O onward a channel is required. It is made silent with no vibration, and creating
        // it again with the same id leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("crazystar", "crazystar", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(ActivityProvider.getContext(), "crazystar")
                    .setChannelId("crazystar")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(remoteViews)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .build();
        } else {
            // Below O the compat builder is used, and max priority takes the place of channel
            // importance.
            notification = new NotificationCompat.Builder(ActivityProvider.getContext(), "crazystar")
                    .setChannelId("crazystar")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .build();
        }

    }

    public void updateNotification() {
        // While hidden, nothing is posted and the layout text is not updated.
        if (Config.isNotificationHidden) {
            return;
        }

        if (notificationManager != null) {
            // This first post shows the notification with whatever the layout held before, even if
            // the text update below fails.
            notificationManager.notify(notificationId, notification);
        }

        if (remoteViews == null) {
            return;
        }

        String prefix = ActivityProvider.getContext().getResources().getString(R.string.notification_balance);
        String balanceText = AppPrefs.getCurrencyUnit() + RewardBridge.getFormattedBalance();
        String show = prefix + balanceText + ";";

        SpannableStringBuilder style = new SpannableStringBuilder(show);
        // Only the balance is colored. With a 3-character prefix and "$1.50", the span covers
        // indexes 3 to 8, and the trailing ";" at index 8 stays uncolored.
        style.setSpan(new ForegroundColorSpan(ActivityProvider.getContext().getResources().getColor(R.color.color054497)), prefix.length(), prefix.length() + balanceText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        remoteViews.setTextViewText(R.id.tvContentShow, style);

        if (notificationManager != null) {
            // Changes to the RemoteViews reach the notification on screen only when it is posted
            // again.
            notificationManager.notify(notificationId, notification);
        }

    }
}
