/*
 * Checks how FCMService turns a push into notification 100. push builds the messaging intent,
 * confirms the manifest resolves it to a service, adds the extras given as key-value pairs, runs
 * the service's create and startCommand, and reads notification 100 from the shadow
 * NotificationManager. The tests show that a push needs both a non-empty title and a body to post
 * anything, while channel_name, link and no_sound are optional. target recovers the intent behind
 * the notification's content PendingIntent, so a test can tell whether a tap opens a link viewer
 * or SplashActivity. Each push reuses id 100, so a later one replaces an earlier one.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push reaches FCMService as the manifest declares it: a MESSAGING_EVENT intent started on it. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sends a push with the given extras (key, value, ...) and returns notification 100. */
    private Notification push(String... extras) {
        // setPackage limits resolution to this app, so resolveService only finds a service
        // declared for this package.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        assertNotNull("the manifest routes pushes to FCMService",
                context.getPackageManager().resolveService(intent, 0));
        // extras alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The notification is read as soon as startCommand returns, with no waiting, so it has to
        // be posted within that call.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
        // getNotification returns null when nothing was posted under id 100, which the last test
        // relies on.
        return shadowOf(manager).getNotification(100);
    }

    private static Intent target(Notification notification) {
        // getSavedIntent gives back the intent the PendingIntent was built from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushWithTitleAndBodyPostsNotificationWithItsChannelAndLink() {
        Notification notification = push("gcm.notification.title", "New quotes", "gcm.notification.body", "Fifty new quotes",
                "channel_name", "Offers", "link", "https://example.com/offer", "no_sound", "TRUE");

        assertEquals("New quotes", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fifty new quotes", shadowOf(notification).getContentText().toString());
        // A bit test: other flags may be set as well, but FLAG_ONGOING_EVENT must be one of them.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Intent.ACTION_VIEW, target(notification).getAction());
        assertEquals(Uri.parse("https://example.com/offer"), target(notification).getData());
        // The channel the notification was posted to is named after the channel_name extra.
        assertEquals("Offers", manager.getNotificationChannel(notification.getChannelId()).getName().toString());

        // A later push replaces notification 100; its channel name no longer applies.
        notification = push("gcm.notification.title", "Again", "gcm.notification.body", "Body", "channel_name", "Other");
        // Still one notification, because the second push reused id 100.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Again", shadowOf(notification).getContentTitle().toString());
        assertEquals("Offers", manager.getNotificationChannel(notification.getChannelId()).getName().toString());
    }

    @Test
    public void pushWithoutDataUsesNewsChannelAndOpensSplash() {
        Notification notification = push("gcm.notification.title", "Hello", "gcm.notification.body", "World");

        // With no channel_name the channel is called "News", and with no link a tap opens
        // SplashActivity.
        assertEquals("News", manager.getNotificationChannel(notification.getChannelId()).getName().toString());
        assertEquals(SplashActivity.class.getName(), target(notification).getComponent().getClassName());
    }

    @Test
    public void onlyMarketAndWebLinksOpenAViewer() {
        // A market: link opens a viewer just as an https link does, while an ftp: link falls back
        // to SplashActivity.
        assertEquals(Intent.ACTION_VIEW, target(push("gcm.notification.title", "t", "gcm.notification.body", "b",
                "link", "market://details?id=x")).getAction());
        Intent other = target(push("gcm.notification.title", "t", "gcm.notification.body", "b", "link", "ftp://host/file"));
        assertEquals(SplashActivity.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void pushWithoutTitleOrBodyPostsNothing() {
        assertNull(push("gcm.notification.title", "Only a title"));
        assertNull(push("gcm.notification.body", "Only a body"));
        // An empty title counts as no title.
        assertNull(push("gcm.notification.title", "", "gcm.notification.body", "Empty title"));
        assertNull("data alone is no notification", push("link", "https://example.com"));
        // None of the four pushes posted under any id.
        assertEquals(0, shadowOf(manager).size());
    }
}
