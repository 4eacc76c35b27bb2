/*
 * Turns incoming Firebase push messages into one status-bar notification. onMessageReceived reads
 * the title and body from the notification payload, and an optional channel name, link and sound
 * switch from the data map, then hands them to showNotification. showNotification picks what a tap
 * opens and builds an ongoing, high-priority notification. On Android O and later it creates the
 * channel on first use, then posts the notification.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.aldaren.s2quotes.textonphoto.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.StringUtils;

public class FCMService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Every exception or error raised while reading or showing the message is swallowed here, so a
    // bad push ends in no notification instead of escaping the service.
    try {
      RemoteMessage.Notification notification = remoteMessage.getNotification();
      if (notification != null) {
        String title = notification.getTitle();
        String body = notification.getBody();
        // A message lacking either a title or a body shows nothing.
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(body)) {
          String channelName = "News";
          String url = null;
          boolean noSound = false;
          Map<String, String> data = remoteMessage.getData();
          // Data keys only override the defaults. channel_name counts only when it is non-empty,
          // and no_sound goes through parseBoolean, so a missing key or any text other than "true"
          // (in any case) leaves sound on.
          if (data != null && !data.isEmpty()) {
            String name = data.get("channel_name");
            if (!StringUtils.isEmpty(name)) {
              channelName = name;
            }
            url = data.get("link");
            noSound = Boolean.parseBoolean(data.get("no_sound"));
          }
          showNotification(title, body, channelName, url, noSound);
        }
      }
    } catch (Throwable e) { }
  }

  private void showNotification(String title, String body, String channelName, String url, boolean noSound) {
    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if (manager != null) {
      Intent intent;
      // Only links with the market, http or https scheme open through ACTION_VIEW; an empty link
      // or any other scheme opens SplashActivity instead.
      if (!StringUtils.isEmpty(url) && (url.startsWith("market://") || url.startsWith("http://") || url.startsWith("https://"))) {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      } else {
        intent = new Intent(this, SplashActivity.class);
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      String channelId = getString(R.string.default_notification_channel_id);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(FCMService.this, channelId)
              .setSmallIcon(R.mipmap.ic_launcher)
              .setContentTitle(title)
              .setContentText(body)
              .setAutoCancel(false)
              .setOngoing(true)
              .setPriority(NotificationCompat.PRIORITY_MAX)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
              .setContentIntent(PendingIntent.getActivity(FCMService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
              .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
      if (!noSound) {
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel is created only once, so the name from the first message sticks and a later
        // channel_name does not rename it.
        if (manager.getNotificationChannel(channelId) == null) {
          NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
          channel.enableVibration(false);
          channel.setShowBadge(true);
          channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
          manager.createNotificationChannel(channel);
        }
      }
      // The fixed id 100 makes each new message replace the notification already shown.
      manager.notify(100, builder.build());
    }
  }
}
