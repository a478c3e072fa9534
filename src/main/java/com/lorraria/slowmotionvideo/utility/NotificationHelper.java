/*
 * Creates the reminder channel when constructed, then builds notifications on it.
 * buildNotification returns a builder with a big picture, the app icon and a tap intent that opens
 * Activity_Base_Home over its parent stack. Posting is left to the caller, through getManager.
 */
package com.lorraria.slowmotionvideo.utility;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Home;

/**
 * The reminder notification on Android O and later, posted on the app's own channel. It opens
 * Activity_Base_Home, as ClockServices.showNotification does below O.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationHelper extends ContextWrapper {

    /**
     * This id is used for the channel and for every builder; a different id makes a new channel.
     */
    private static final String CHANNEL_ID = "slomo_reminder";
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Slomo",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel whose id already exists does not duplicate it, so a helper can be
        // made for each notification.
        getManager().createNotificationChannel(channel);
    }

    /**
     * The service is looked up once and then cached.
     */
    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public Notification.Builder buildNotification(String title, String text) {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle()
                .bigPicture(BitmapFactory.decodeResource(getResources(), R.drawable.ic_drawer_banner))
                .setSummaryText(text);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // With the parent stack added, back from the opened screen follows its declared parents
        // instead of leaving the app.
        stackBuilder.addParentStack(Activity_Base_Home.class);
        stackBuilder.addNextIntent(new Intent(this, Activity_Base_Home.class));
        // FLAG_IMMUTABLE: Android 12 and later require the mutability to be stated.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification when it is tapped.
        return new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setStyle(style)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }
}
