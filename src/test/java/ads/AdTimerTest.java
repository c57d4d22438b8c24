/*
 * Checks AdTimer against the "appconfig" preferences, using the interval seconds and the key
 * "shown" given to its constructor. With no stored time the interval counts as passed, and restart
 * stores the time and closes it again. After the interval is cut to one second, a 1.1 s sleep
 * opens it.
 */
package ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import support.AppTest;

public class AdTimerTest extends AppTest {
    @Test
    public void theIntervalPassesWithNoStoredTimeAndAfterItsSeconds() throws Exception {
        AdTimer timer = new AdTimer(context, 60, "appconfig", "shown");
        assertTrue(timer.isIntervalPassed());
        timer.restart();
        assertFalse(timer.isIntervalPassed());
        assertTrue(appConfig().contains("shown"));

        timer.setInterval(1);
        assertFalse(timer.isIntervalPassed());
        Thread.sleep(1100);
        assertTrue(timer.isIntervalPassed());
    }
}
