/*
 * Opens the main and remote screens under Robolectric and checks that each puts a native ad,
 * headlined with the roku_adv_10 string, first in its fl_adplaceholder_roku frame. RokuDiscovery's
 * target is first moved to a bound loopback UDP socket that never answers, so any search the
 * screens start stays on this machine.
 */
package cysalin.rokutvremote.smart.tvremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The native ads that both screens load. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bothScreensShowTheFirstNativeAdUnit() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))) {
            RokuDiscovery.ssdpAddress = "127.0.0.1";
            RokuDiscovery.ssdpPort = silent.getLocalPort();
            ActivityController<MainActivity_Roku> main = Robolectric.buildActivity(MainActivity_Roku.class).setup();
            ActivityController<RemoteActivity_Roku> remote = Robolectric.buildActivity(RemoteActivity_Roku.class).setup();
            // The AdLoader here posts its callback to the main looper, so idling runs the ad loads
            // before the views are read.
            shadowOf(Looper.getMainLooper()).idle();

            assertShowsAd(main.get());
            assertShowsAd(remote.get());
            main.destroy();
        }
    }

    private static void assertShowsAd(Activity screen) {
        FrameLayout placeholder = screen.findViewById(R.id.fl_adplaceholder_roku);
        // A missing child or a view of another type throws here rather than failing the assertion.
        UnifiedNativeAdView ad = (UnifiedNativeAdView) placeholder.getChildAt(0);
        assertEquals(screen.getString(R.string.roku_adv_10), ((TextView) ad.getHeadlineView()).getText().toString());
    }
}
