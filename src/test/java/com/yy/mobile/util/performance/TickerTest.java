/*
 * Checks that a Ticker reports a task as existing from startTask until stopTask with the same
 * name, and never reports an unknown name.
 */
package com.yy.mobile.util.performance;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TickerTest {
    @Test
    public void tracksTasksFromStartToStop() {
        Ticker t = new Ticker("t1");
        t.startTask("load", true);
        assertTrue(t.isTaskExist("load"));
        assertFalse(t.isTaskExist("other"));
        t.stopTask("load", true);
        assertFalse(t.isTaskExist("load"));
    }
}
