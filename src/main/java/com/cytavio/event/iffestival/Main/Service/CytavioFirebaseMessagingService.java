package com.cytavio.event.iffestival.Main.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Activity.ActivityPushDialog;
import com.cytavio.event.iffestival.R;

/**
 * Shows each incoming FCM message's title and body from the data map as a notification that opens
 * ActivityPushDialog with the body.
 */
public class CytavioFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public CytavioFirebaseMessagingService(){

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "From: " + remoteMessage.getData().get("body"));

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, ActivityPushDialog.class);
        intent.putExtra("body", messageBody);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent only once, and every
        // notification reuses request code 0, so FLAG_UPDATE_CURRENT gives it the newest body.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Fixed id 0, so a new message replaces the previous notification instead of stacking.
        int notifyid = 0;
        int colorId;
        // Context.getColor exists from API 23. Devices at or below M take the compat call instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            colorId = getColor(R.color.blackPearl);
        }else{
            colorId = ContextCompat.getColor(this, R.color.blackPearl);
        }
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setColor(colorId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notifyid /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Builds a full-screen, max-priority notification with a fixed title. It uses the same id 0 as
     * sendNotification, so either one replaces the other.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotificationLollipop(String messageBody) {
        Notification.Builder notification = new Notification.Builder(this);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle("Test2");
        notification.setContentText(messageBody);
        notification.setAutoCancel(true);
        Intent notificationIntent; //알림 클릭시 실행될 부분입니다.

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            notification.setPriority(Notification.PRIORITY_MAX);
        }

        notificationIntent = new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setClass(this, ActivityBase.class);

        // FLAG_CANCEL_CURRENT cancels any existing pending intent matching request code 0 and this
        // intent before creating a new one.
        PendingIntent intent=PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setFullScreenIntent(intent, true);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(0, notification.build());
    }


}
