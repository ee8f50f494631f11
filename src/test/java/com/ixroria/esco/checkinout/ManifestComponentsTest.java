/*
 * Checks two manifest components directly: the Firebase messaging service, which must be the only
 * service for the app's messaging event and must log each message's sender and any notification
 * body under the "FCM Service" tag, and the offline time log activity, which must resolve and show
 * its three labels.
 */
package com.ixroria.esco.checkinout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.ixroria.esco.checkinout.Activity.OfflineTimeLogActivity;
import com.ixroria.esco.checkinout.FireBase.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The manifest's push message service and offline time log screen, which no screen of the app opens. */
@RunWith(RobolectricTestRunner.class)
public class ManifestComponentsTest {

    @Test
    public void aPushMessageLogsItsSenderAndOnlyANotificationsBody() {
        // The intent is limited to the app's own package, so only services this manifest declares
        // can match.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(AppRun.app().getPackageName());
        List<ResolveInfo> services = AppRun.app().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("hr-1034", "Your leave was approved"));
        // A message without a body logs only its "From:" line.
        service.onMessageReceived(new RemoteMessage("hr-1035", null));
        // Collects every message logged under the service's tag, in the order it was logged.
        List<String> logged = ShadowLog.getLogsForTag("FCM Service").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList("From: hr-1034", "Notification Message Body: Your leave was approved", "From: hr-1035"), logged);
    }

    @Test
    public void theOfflineTimeLogScreenShowsTheTimeLogLayout() {
        Intent intent = new Intent(AppRun.app(), OfflineTimeLogActivity.class);
        // The activity must resolve through the manifest before it is built.
        assertNotNull(AppRun.app().getPackageManager().resolveActivity(intent, 0));
        Activity screen = Robolectric.buildActivity(OfflineTimeLogActivity.class, intent).setup().get();
        // Lists the visible texts under the content view in order; a missing, extra or reordered
        // label fails the test.
        assertEquals(Arrays.asList("Time In", "Time Out", "Sync"), AppRun.visibleTexts(screen.findViewById(android.R.id.content)));
    }
}
