/*
 * Drives the activity under Robolectric and checks that one press of its send button is logged
 * under the "superx" tag zero times before the register button is clicked, once after it, and zero
 * times again after the unregister button is clicked.
 */
package main.java.jetrbrians.mulei.com.test;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.mpaas.android.dev.helper.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private TestActivity screen;

    @Test
    public void sendReachesTheScreenOnlyWhileItIsRegistered() {
        screen = Robolectric.buildActivity(TestActivity.class).setup().get();

        assertEquals("before register", 0, sendAndCount());
        screen.findViewById(R.id.btn_event_re).performClick();
        assertEquals("after register", 1, sendAndCount());
        screen.findViewById(R.id.btn_event_un).performClick();
        assertEquals("after unregister", 0, sendAndCount());
    }

    /** Presses send, lets the main looper run and counts what reached the screen. */
    private int sendAndCount() {
        // Clearing first makes the count cover only this send; otherwise lines logged by earlier
        // sends would still be counted.
        ShadowLog.clear();
        screen.findViewById(R.id.btn_event_send).performClick();
        HostBoot.runFor(10);
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("superx")) {
            got.add(item.msg);
        }
        // Every line under the tag must carry exactly this text, so an unrelated message under
        // "superx" fails the test instead of adding to the count.
        for (String msg : got) {
            assertEquals("msg_test===msg_test", msg);
        }
        return got.size();
    }
}
