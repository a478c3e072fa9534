/*
 * Runs a once-per-second background check that posts a reminder notification when the
 * "notificationon" preference is 1 and the local clock reads exactly 02:45:00. onCreate sets up
 * the preferences helper, the notification helper used on API 26 and later, and a scheduled
 * executor; onDestroy shuts that executor down. On API 26 and above the notification is built
 * through NotificationHelper and posted with id 101. On older versions showNotification builds a
 * big-picture notification with a custom sound and posts it with id 1.
 */
package com.lorraria.slowmotionvideo.appservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Home;
import com.lorraria.slowmotionvideo.utility.NotificationHelper;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ClockServices extends Service {
    private NotificationHelper notificationHelper;
    private PrefsHelper prefs;
    private ScheduledExecutorService executor;

    /**
     * Tapping the notification opens Activity_Base_Home on top of its declared parent stack.
     * Auto-cancel then removes the notification.
     */
    public void showNotification() {
        int notificationId = 1;
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon);
        Bitmap bigPicture = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_drawer_banner);
        NotificationCompat.BigPictureStyle style = (new NotificationCompat.BigPictureStyle()).bigPicture(bigPicture).setSummaryText("Slow motion video is waiting for you.");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // The notification actually posted is the one built at the end, after the sound, content
        // intent and auto-cancel are added.
        builder
                .setContentTitle("Slomo")
                .setContentText("Slow motion video is waiting for you.")
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(largeIcon)
                .setStyle(style)
                .build();
        // Points at the raw sound resource in this package.
        Uri alarmSound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification_sound);
        builder.setSound(alarmSound);
        Intent resultIntent = new Intent(this, Activity_Base_Home.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Activity_Base_Home.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching PendingIntent in
        // place instead of creating a second one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means a newer reminder replaces one that is still showing.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = new PrefsHelper(this.getApplicationContext());
        // The helper exists only on API 26+, and the reminder task calls it only under the same
        // version check, so it is not used while null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper = new NotificationHelper(this);
        }
        executor =
                Executors.newScheduledThreadPool(5);
        final Runnable reminderCheck = new Runnable() {
            public void run() {
                int isOn = prefs.getInt("notificationon", 0);
                Log.e("ClockServices", "check: " + isOn);
                if (isOn == 1) {
                    // HH is a 24-hour field, so the match is 2:45 in the early morning, and the
                    // equality to the second limits it to a tick falling inside that one second.
                    String currentTime = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
                    Log.e("ClockServices", "time: " + currentTime);
                    if (currentTime.equals("02:45:00")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Notification.Builder builder = notificationHelper.buildNotification("Slomo", "Slow motion video is waiting for you.");
                            notificationHelper.getManager().notify(101, builder.build());
                        } else {
                            showNotification();
                        }
                    }
                }
            }
        };
        // Starts at once and repeats every second until onDestroy shuts the executor down.
        executor.scheduleAtFixedRate(reminderCheck, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // shutdown lets a running check finish and stops future runs.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


}
