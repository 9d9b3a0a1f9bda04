/*
 * Polls a condition for up to ten seconds, alternating 20 ms of main-looper time, which runs
 * posted UI work such as RokuDiscovery's runOnUiThread updates, with 20 ms of real sleep in which
 * background threads and sockets move on.
 */
package cysalin.rokutvremote.smart.tvremote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.TvDeviceStandIn;

/** Runs the main looper while the app's background threads work, until a condition holds. */
final class Waits {

    private Waits() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws, so a condition still false past the deadline ends the test here.
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void untilRequests(TvDeviceStandIn device, int count) throws InterruptedException {
        // Uses >= rather than ==, as more requests may have arrived by the time of the check.
        until(() -> device.requests().size() >= count);
    }
}
