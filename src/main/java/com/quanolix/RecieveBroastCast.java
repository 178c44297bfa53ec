/*
 * Handles broadcasts according to their action. "AlarmRepeat", sent by the alarm that
 * MyApplication.scheduleAlarm sets, picks the day's quote from MyApplication.quotes using
 * DailyActivity's day count and posts it as a notification that opens the app's launch activity.
 * "Clicked" opens either the market page or DailyActivity, depending on the "launchplaystore"
 * extra. Any other action reschedules the daily alarm. A notification is posted only while
 * MyApplication reports notifications as enabled.
 */
package com.quanolix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dralafen.ItemDatabaseHelper;

/**
 * This Class is extended from BroadcastReceiver
 * it is used for receiving broad cast for alarm manager class. This class send notification to user
 */
public class RecieveBroastCast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int flag = 0;
        // Everything runs in one outer try, so any failure not caught inside is only logged and
        // the broadcast is dropped.
        try {
            // Relies on MyApplication.onCreate having run in this process, since that is where the
            // static instance is set.
            final MyApplication app = MyApplication.getInstance();
            if (intent.getAction() != null &&
                    intent.getAction().equals("AlarmRepeat")) {


                // Stays empty if anything in the inner try fails, for example when the quotes list
                // is empty; the notification then shows the default text with the master's name.
                String content = "";
                try {
                    final DailyActivity dailyActivity = new DailyActivity();
                    // dayCount is read only after calculateDays has run.
                    dailyActivity.calculateDays(context, false);
                    int itemIndex = 0;
                    String quote;
                    // Both branches compute the same index; the first also opens the item database
                    // before reading the list.
                    if (MyApplication.quotes.size() == 0) {
                        final ItemDatabaseHelper itemDatabaseHelper = ItemDatabaseHelper.getInstance(context);
                        itemDatabaseHelper.open();
                        Log.e("onReceive", "  onReceive opendatabase: ");

                        // Day index is dayCount - 1, wrapped by quoteCount. dayCount 1
                        // gives 0. dayCount 0 gives -1, because Java's % keeps the sign;
                        // get(-1) then throws. A quoteCount of 0 throws ArithmeticException.
                        itemIndex = dailyActivity.dayCount - 1;
                        itemIndex = itemIndex % app.quoteCount;

                        quote = MyApplication.quotes.get(itemIndex);

                        Log.d("onReceive", "item_details==0: " + quote);
                        content = quote;

                    } else {
                        itemIndex = dailyActivity.dayCount - 1;
                        itemIndex = itemIndex % app.quoteCount;

                        quote = MyApplication.quotes.get(itemIndex);
                        Log.d("onReceive", "item_details>0: " + quote);
                        content = quote;

                    }
                } catch (final Exception e) {
                    Toast.makeText(context, "onReceive: " + e, Toast.LENGTH_LONG).show();
                    Log.e("onReceive", "Exception onReceive(): " + e);
                    e.printStackTrace();
                }

                // Tapping the notification starts this package's launch activity;
                // FLAG_CANCEL_CURRENT replaces any pending intent left by an earlier notification.
                final PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName()),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                final Resources res = context.getResources();
                Notification notification;
                // From API level O on, a notification needs a channel; creating a channel that
                // already exists leaves it unchanged, so repeating this each day is harmless.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    final String CHANNEL_ID = "CHANNEL_ID";
                    final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Quanolix",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription("description");

                    notificationManager = context.getSystemService(NotificationManager.class);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // The title turns underscores back into spaces, so "My_Quotes" is shown as "My
                    // Quotes".
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(app.getApplicationName().replace("_", " "))
                            .setContentText(content.length() == 0 ? "Master " + MyApplication.getInstance().getMasterName() + "'s" + " words of wisdom for today are..." : content)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);

                    // notification is shown only when notifications are enabled
                    if (!app.isNotificationEnabled() || notificationManager == null) {
                        return;
                    }

                    notification = builder.build();

                } else {
                    final NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context, "CHANNEL_ID")
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(app.getApplicationName().replace("_", " "))
                            .setContentText(content.length() == 0 ? "Master " + MyApplication.getInstance().getMasterName() + "'s" + " words of wisdom for today are..." : content)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);
                    notification = notificationCompat.build();

                    //applying sound and vibration mode to the notification
                    notification.defaults |= Notification.DEFAULT_ALL;
                    //notification is shown only when notifications are enabled
                    if (!app.isNotificationEnabled()) {
                        return;
                    } else if (notificationManager == null) {
                        return;
                    }
                }


                // Fixed id 1, so each day's notification replaces the previous one if it is still
                // shown.
                notificationManager.notify(1, notification);
            } else if (intent.getAction() != null &&
                    intent.getAction().equals("Clicked")) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing extra reads as false, which leads to DailyActivity.
                    flag = extras.getBoolean("launchplaystore") ? 1 : 0;
                }
                Intent appIntent = null;
                if (flag != 0) {
                    // NEW_TASK is required because the start comes from a receiver context rather
                    // than an activity.
                    appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    appIntent = new Intent(context.getApplicationContext(), DailyActivity.class);
                    // CLEAR_TOP brings back an existing DailyActivity by clearing the activities
                    // above it in its task.
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                context.startActivity(appIntent);
            } else {
                // Any other action, including a null one, reschedules from the stored alarm time.
                app.scheduleAlarm(context);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
