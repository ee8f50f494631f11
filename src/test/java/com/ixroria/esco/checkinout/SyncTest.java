package com.ixroria.esco.checkinout;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixroria.esco.checkinout.Activity.SyncActivity;
import com.ixroria.esco.checkinout.Dao.DaoSession;
import com.ixroria.esco.checkinout.Dao.TimeLog;
import com.ixroria.esco.checkinout.Dao.TimeLogDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** Job 8: the empty store shows txt_empty; stored logs list unsynced (red) first; Sync posts them and marks them Synced. */
    @Test
    public void syncPostsUnsyncedLogsAndMarksThemSynced() {
        ActivityController<MainActivity> main = approvedHome();
        SyncActivity empty = open(main.get());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.linearLayout).getVisibility());

        // Both logs carry this phone's FirebaseInstanceId id. Only the second is Not synced, so
        // the badge that follows counts 1.
        store("2004", FirebaseInstanceId.getInstance().getId(), "2025-03-03", "Out", "Synced");
        store("2004", FirebaseInstanceId.getInstance().getId(), "2025-03-04", "In", "Not synced");
        // The pause and resume come before the badge is read, so it reflects the two rows just
        // inserted.
        main.pause().resume();
        assertEquals("1", ((TextView) main.get().findViewById(R.id.badger)).getText().toString());
        SyncActivity sync = open(main.get());
        // The unsynced, red row is listed first even though its date is later.
        assertEquals("In 2025-03-04 red, Out 2025-03-03 green", rows(sync));

        sync.findViewById(R.id.btnsync).performClick();
        AppRun.waitForToast("Check in Successfull!");
        // Polls until the database has no Not synced rows, instead of checking right after the
        // toast.
        AppRun.waitFor("the log marked Synced", () -> unsynced() == 0);
        sync.findViewById(R.id.btnsync).performClick();   // nothing left to post
        // A second Sync, with nothing left unsynced, leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The server's view for 2004 now holds the posted day, with the stored 08:00:00 as its in
        // time.
        assertTrue(AppRun.server("http://hcm-portal.example/json_view_logs.php", "emp_id", "2004")
                .contains("\"Date\":\"2025-03-04\",\"Attendance In\":\"08:00:00\""));
        // With both rows synced and green, the test expects them in date order, oldest first.
        assertEquals("Out 2025-03-03 green, In 2025-03-04 green", rows(open(main.get())));
        main.pause().resume();
        // Once nothing is unsynced, the badge holder is invisible after the resume.
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.badge_holder).getVisibility());
    }

    /** Job 8's refusals: an unknown employee, a device no one approved, and no connection each leave the log unsynced. */
    @Test
    public void refusedOrOfflineSyncLeavesLogsUnsynced() {
        ActivityController<MainActivity> main = approvedHome();
        // Employee 9999 on this device and 2004 on an unregistered dev_id are the two refusals the
        // server must give.
        store("9999", FirebaseInstanceId.getInstance().getId(), "2025-03-05", "In", "Not synced");
        store("2004", "no-such-device", "2025-03-05", "In", "Not synced");
        SyncActivity sync = open(main.get());
        // Counts dispatcher threads before the click, so the check below measures only the threads
        // this sync adds.
        long dispatchers = dispatchers();
        sync.findViewById(R.id.btnsync).performClick();
        assertTrue(dispatchers() - dispatchers <= 5);   // at most the threads of one Volley queue
        AppRun.waitForToast("Employee ID does not exist in database");
        AppRun.waitForToast("Please contact your HR for device approval");
        // Goes offline after both refusals, so the third click fails before posting and both rows
        // stay Not synced.
        AppRun.offline();
        sync.findViewById(R.id.btnsync).performClick();
        AppRun.waitForToast("No internet connection!");
        assertEquals(2, unsynced());
    }

    /** Employee 2004's home tabs, on a device HR approved. */
    private static ActivityController<MainActivity> approvedHome() {
        AppRun.register("2004", "ORIX-4402-ZA", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The freshly built MainActivity verifies the approved device and shows this toast before
        // the tabs are used.
        AppRun.waitForToast("Device Successfully Verified.");
        // The Sync button exists only once the time log tab is in the view tree.
        AppRun.waitFor("the time log tab", () -> main.get().findViewById(R.id.btnSync) != null);
        return main;
    }

    private static long dispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances. Each RequestQueue
        // started adds its own set of dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static DaoSession dao() {
        // Casts the Application to AppController to reach the DaoSession the screens use, so tests
        // read and write the same database.
        return ((AppController) AppRun.app()).getDaoSession();
    }

    /** Stored logs still "Not synced", counted in the database. */
    private static long unsynced() {
        // Matches the literal Not synced status, the same string store() writes.
        return dao().getTimeLogDao().queryBuilder().where(TimeLogDao.Properties.SyncStatus.eq("Not synced")).count();
    }

    private static void store(String empId, String devId, String date, String action, String syncStatus) {
        // Company 22, source MANUAL, time 08:00:00 and the coordinates are fixed. Only employee,
        // device, date, action and sync status vary.
        dao().insert(new TimeLog(empId, "22", action, "MANUAL", date, "08:00:00", "121.05", "14.6", devId,
                "Asia/Manila", "n/a", syncStatus));
    }

    /** The tab's Sync button opens the sync screen. */
    private static SyncActivity open(MainActivity main) {
        main.findViewById(R.id.btnSync).performClick();
        return AppRun.next(SyncActivity.class);
    }

    /** Each row's action, date and colour, in list order. */
    private static String rows(SyncActivity sync) {
        RecyclerView list = sync.findViewById(R.id.sync_recycler);
        // Waits until every adapter item has a child view, so the loop sees each row. This relies
        // on the list fitting without scrolling.
        AppRun.waitFor("the rows", () -> list.getChildCount() == list.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Reads each row's background as a ColorDrawable. 0xffff0000 is opaque red and
            // 0xff00ff00 is opaque green; any other colour is printed in hex.
            int color = ((ColorDrawable) row.getBackground()).getColor();
            shown.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.txv_action)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txv_date)).getText()).append(' ')
                    .append(color == 0xffff0000 ? "red" : color == 0xff00ff00 ? "green" : Integer.toHexString(color));
        }
        return shown.toString();
    }
}
