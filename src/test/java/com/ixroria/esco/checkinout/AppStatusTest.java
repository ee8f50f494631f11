/*
 * Checks AppStatus's two views of being online under Robolectric. CheckConnectivity follows the
 * active network, while isOnline and CheckConnection also follow the answer of a generate_204
 * request. The tests put the phone online, offline or behind an unreachable proxy through AppRun.
 */
package com.ixroria.esco.checkinout;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixroria.esco.checkinout.Request.Generate204Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {

    @Test
    public void internetChecksFollowTheNetworkAndTheGenerate204Answer() {
        AppRun.online();
        AppStatus status = AppStatus.getInstance(AppRun.app());
        assertTrue(status.CheckConnectivity());
        assertTrue(status.isOnline());

        Object[] answer = new Object[1];
        Generate204Request check = new Generate204Request(body -> answer[0] = body, error -> answer[0] = error);
        Volley.newRequestQueue(AppRun.app()).add(check);
        AppRun.waitFor("generate_204's answer", () -> answer[0] != null);
        // A 204 has no body, so the listener gets an empty string and the request reports status
        // 204.
        assertEquals("", answer[0]);
        assertEquals(204, check.getStatus_code());

        AppRun.offline();
        assertFalse(status.CheckConnectivity());
        assertFalse(status.isOnline());
        assertFalse(status.CheckConnection(error -> { }));
    }

    @Test
    public void aFailingInternetCheckReachesCheckConnectionsCallbackAndTurnsIsOnlineOff() {
        AppRun.online();
        AppStatus status = AppStatus.getInstance(AppRun.app());
        // An empty exception list sends every plain http request to the closed proxy port, so the
        // check fails with NoConnectionError.
        AppRun.unreachable("http", "", () -> {
            VolleyError[] failed = new VolleyError[1];
            status.CheckConnection(error -> failed[0] = error);
            AppRun.waitFor("CheckConnection's error callback", () -> failed[0] != null);
            assertTrue(failed[0] instanceof NoConnectionError);

            // The answer is this check's, not the last one's.
            assertTrue(status.CheckConnectivity());
            assertFalse(status.isOnline());
        });
        // Once the proxy settings are cleared again, isOnline reads true.
        assertTrue(status.isOnline());
    }
}
