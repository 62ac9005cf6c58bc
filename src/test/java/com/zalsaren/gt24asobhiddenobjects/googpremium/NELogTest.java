/*
 * Checks that NELog lines reach the list that crashLog reads, as "<number> [level] tag: message",
 * only while FirebaseCrashlyticsLogEnabled is TRUE. They reach the Android log either way.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import m1.d_2;
import q1.m_2;

@RunWith(RobolectricTestRunner.class)
public class NELogTest {
    /**
     * The flag is static, so it is set back after each test; otherwise later tests would run with
     * it off.
     */
    @After
    public void restoreFlag() {
        NELog.FirebaseCrashlyticsLogEnabled = Boolean.TRUE;
    }

    private static List<String> crashLog() throws Exception {
        m_2 controller = d_2.a().a.g;
        controller.e.n(() -> { }).get(); // waits for the lines queued before
        return controller.lines();
    }

    @Test
    public void linesReachTheCrashLogOnlyWhileEnabled() throws Exception {
        NELog.d("NE-T", "first");
        NELog.w("NE-T", "second");
        List<String> lines = crashLog();
        assertTrue(lines.get(lines.size() - 2).matches("\\d+ \\[D] NE-T: first"));
        assertTrue(lines.get(lines.size() - 1).matches("\\d+ \\[W] NE-T: second"));

        NELog.FirebaseCrashlyticsLogEnabled = Boolean.FALSE;
        NELog.e("NE-T", "quiet");
        assertEquals(lines, crashLog());
        // The third line under this tag, after first and second: disabled output still reaches the
        // Android log.
        assertEquals("quiet", ShadowLog.getLogsForTag("NE-T").get(2).msg);
    }
}
