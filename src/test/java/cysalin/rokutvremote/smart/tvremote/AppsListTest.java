/*
 * Runs AppsListRoku against a TvDeviceStandIn that serves three channels on 127.0.0.1. It checks
 * the rows' names, versions and icon colours, that the list still holds three rows after a pause
 * and resume, and that tapping a row posts launch/<id>. A second test starts no device, lets a
 * second pass and expects an empty list.
 */
package cysalin.rokutvremote.smart.tvremote;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.TvDeviceStandIn;

/** The device's channel list, with icons, and launching a channel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsListTest {

    @Before
    public void pointAtThisMachine() {
        // The tests expect the screen to query the address in this static field, so it is set
        // before each screen is built.
        MainActivity_Roku.deviceIp = "127.0.0.1";
    }

    @Test
    public void listsChannelsWithIconsAndLaunchesTappedOne() throws Exception {
        // Each row is {id, name, version}, the order TvDeviceStandIn's constructor takes; the
        // device picks each icon's colour by its channel's place in this list.
        String[][] channels = {{"12", "Movies", "4.2.1"}, {"837", "Music", "2.0.5"}, {"2285", "News", "1.3.7"}};
        TvDeviceStandIn device = new TvDeviceStandIn(channels);
        device.start();
        try {
            ActivityController<AppsListRoku> apps = Robolectric.buildActivity(AppsListRoku.class).setup();
            ListView list = apps.get().findViewById(R.id.appListView);
            // Rows and icons arrive separately, so this waits for both; checking the count alone
            // could read rows whose images are not yet set.
            Waits.until(() -> list.getChildCount() == 3 && iconsShown(list, device, channels));
            // After a resume the list is expected still to hold three rows, not six or none.
            apps.pause().resume();
            Waits.until(() -> list.getChildCount() == 3);
            for (int i = 0; i < 3; i++) {
                View row = list.getChildAt(i);
                assertEquals(channels[i][1], ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
                assertEquals(channels[i][2], ((TextView) row.findViewById(R.id.itemSubTitle)).getText().toString());
            }

            // Earlier requests, the query and icon fetches, are counted so the tap's request can
            // be found at this index.
            int before = device.requests().size();
            // Position 1 is "Music", so the tap should post its id 837.
            list.performItemClick(list.getChildAt(1), 1, 0);
            Waits.untilRequests(device, before + 1);
            assertEquals("POST /launch/837", device.requests().get(before));
        } finally {
            device.stop();
        }
    }

    @Test
    public void noDeviceLeavesListEmpty() throws Exception {
        ActivityController<AppsListRoku> apps = Robolectric.buildActivity(AppsListRoku.class).setup();
        // No device listens here, so the test just lets a second of looper and real time pass
        // before checking that nothing was added.
        long end = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > end);
        assertEquals(0, ((ListView) apps.get().findViewById(R.id.appListView)).getCount());
        apps.pause().stop().destroy();
    }

    /** Whether each row's image has the colour of the icon that the device served for its channel. */
    private static boolean iconsShown(ListView list, TvDeviceStandIn device, String[][] channels) {
        for (int i = 0; i < channels.length; i++) {
            Drawable image = ((ImageView) list.getChildAt(i).findViewById(R.id.itemCheck)).getDrawable();
            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            // For a one-colour icon the centre pixel equals the colour the device gives that id;
            // channel 837, second in the list, must read the second colour.
            if (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) != device.iconColor(channels[i][0])) {
                return false;
            }
        }
        return true;
    }
}
