/*
 * Drives the launch path: the splash, given two seconds of looper time, is expected to start
 * MainActivity_Roku and finish. The main screen's search, aimed at loopback, finds a
 * TvDeviceStandIn and lists it, and a tap stores its IP in MainActivity_Roku.deviceIp and opens
 * RemoteActivity_Roku. A second test aims the search at a bound socket that never replies and
 * expects the no-device message once RokuDiscovery's reply timeout ends the search.
 */
package cysalin.rokutvremote.smart.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.TvDeviceStandIn;

/** The splash, the search for devices and choosing one; the README starts the app with the first test. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private ActivityController<MainActivity_Roku> main;

    @After
    public void closeMainScreen() {
        main.destroy();
    }

    @Test
    public void splashOpensDeviceListAndTappedDeviceOpensRemote() throws Exception {
        TvDeviceStandIn device = new TvDeviceStandIn();
        device.start();
        try {
            RokuDiscovery.ssdpAddress = "127.0.0.1";
            RokuDiscovery.ssdpPort = device.ssdpPort();

            _LogoScreen splash = Robolectric.buildActivity(_LogoScreen.class).setup().get();
            // Two seconds of looper time; the test expects the splash to have started the next
            // screen within them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity_Roku.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // Built from the splash's own intent, so it starts as the splash would start it.
            main = Robolectric.buildActivity(MainActivity_Roku.class, next).setup();
            // RokuDiscovery hides the progress bar only after one REPLY_TIMEOUT wait passes with
            // no reply, so this takes about three seconds.
            Waits.until(() -> MainActivity_Roku.progressBar.getVisibility() == View.GONE);
            ListView list = main.get().findViewById(R.id.listdevices);
            // The device answers both copies of the search, but RokuDiscovery keeps one entry per
            // IP, so the count is 1.
            assertEquals(1, list.getCount());
            TextView row = (TextView) list.getAdapter().getView(0, null, list);
            assertEquals("127.0.0.1", row.getText().toString());
            // The devices_found plural for a count of 1.
            assertEquals("1 device found. Tap it to use the remote.",
                    ((TextView) main.get().findViewById(R.id.textview_roku_main)).getText().toString());

            list.performItemClick(row, 0, 0);
            assertEquals("127.0.0.1", MainActivity_Roku.deviceIp);
            assertEquals(RemoteActivity_Roku.class.getName(),
                    shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            device.stop();
        }
    }

    @Test
    public void searchWithNoAnswerSaysNoDeviceFound() throws Exception {
        // The socket holds a loopback port but never reads or replies, so every search there goes
        // unanswered.
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))) {
            RokuDiscovery.ssdpAddress = "127.0.0.1";
            RokuDiscovery.ssdpPort = silent.getLocalPort();

            main = Robolectric.buildActivity(MainActivity_Roku.class).setup();
            // With no replies the search ends after REPLY_TIMEOUT and takes RokuDiscovery's count
            // == 0 branch, which sets this message.
            Waits.until(() -> MainActivity_Roku.progressBar.getVisibility() == View.GONE);
            assertEquals(0, ((ListView) main.get().findViewById(R.id.listdevices)).getCount());
            assertEquals("No device found. Is it on the same network?",
                    ((TextView) main.get().findViewById(R.id.textview_roku_main)).getText().toString());
        }
    }
}
