/*
 * Opens RemoteActivity_Roku against a TvDeviceStandIn on loopback. Through the requests the device
 * records, it checks that key buttons, text typed into or deleted from the edit box, and a speech
 * result each become keypress POSTs in the order they happened. One test holds back the first
 * press inside the proxy lookup to check that later presses do not overtake it; another checks
 * that the apps button opens AppsListRoku.
 */
package cysalin.rokutvremote.smart.tvremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TvDeviceStandIn;

/** The remote's key buttons, and typed and spoken text, reaching the device. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * JUnit builds one test object for each test method, so each test gets a new device whose
     * recorded requests start empty.
     */
    private final TvDeviceStandIn device = new TvDeviceStandIn();
    private RemoteActivity_Roku remote;

    @Before
    public void openRemote() throws Exception {
        // The device listens, and deviceIp is set, before the screen is built, so nothing the
        // screen sends goes to an empty port.
        device.start();
        MainActivity_Roku.deviceIp = "127.0.0.1";
        remote = Robolectric.buildActivity(RemoteActivity_Roku.class).setup().get();
    }

    @After
    public void stopDevice() {
        // Frees port 8060 for the next test; stop(0) does not wait for open exchanges.
        device.stop();
    }

    @Test
    public void keyButtonsSendTheirKeysInOrder() throws Exception {
        int[] buttons = {R.id.home_button_roku, R.id.volumeUp_button_roku, R.id.hdmi2_roku, R.id.power_off_roku};
        // Waiting for each request before the next click makes the expected order hold however the
        // app schedules its sends.
        for (int i = 0; i < buttons.length; i++) {
            remote.findViewById(buttons[i]).performClick();
            Waits.untilRequests(device, i + 1);
        }
        assertEquals(Arrays.asList("POST /keypress/Home", "POST /keypress/VolumeUp",
                "POST /keypress/InputHDMI2", "POST /keypress/PowerOff"), device.requests());
    }

    @Test
    public void typedAndSpokenTextReachTheDevice() throws Exception {
        EditText box = remote.findViewById(R.id.edit_textbox);
        box.append("a");
        Waits.untilRequests(device, 1);
        box.append("b");
        Waits.untilRequests(device, 2);
        box.append(" ");
        Waits.untilRequests(device, 3);
        // Removes the trailing space and leaves "ab"; one removed character is expected as one
        // Backspace.
        box.getText().delete(2, 3);
        Waits.untilRequests(device, 4);
        // Two characters added in one edit are expected as one Lit_cd, not two presses.
        box.append("cd");
        Waits.untilRequests(device, 5);
        // Clearing "abcd" is expected as four Backspaces, one for each removed character, taking
        // the count from 5 to 9.
        box.setText("");
        Waits.untilRequests(device, 9);

        remote.findViewById(R.id.voice_search_btn_roku).performClick();
        // The button is expected to start speech recognition for a result; "hello world" fed back
        // should be sent as a single literal.
        Intent speech = shadowOf(remote).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hello world")));
        shadowOf(remote).receiveResult(speech, Activity.RESULT_OK, result);
        Waits.untilRequests(device, 10);

        assertEquals(Arrays.asList("POST /keypress/Lit_a", "POST /keypress/Lit_b", "POST /keypress/Lit_ ",
                "POST /keypress/Backspace", "POST /keypress/Lit_cd",
                "POST /keypress/Backspace", "POST /keypress/Backspace", "POST /keypress/Backspace",
                "POST /keypress/Backspace", "POST /keypress/Lit_hello world"), device.requests());
    }

    @Test
    public void quickTypingReachesTheDeviceInOrder() throws Exception {
        // Saved for the finally block, as the default selector is shared by every later test in
        // the JVM.
        ProxySelector direct = ProxySelector.getDefault();
        // The first press is slow to leave the phone, as on a busy network.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    // Holds only the Lit_s request for 300 ms in its proxy lookup before it
                    // connects, while the other presses go straight through.
                    Thread.sleep(uri.getPath().endsWith("Lit_s") ? 300 : 0);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // NO_PROXY makes each connection go direct to the device.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            EditText box = remote.findViewById(R.id.edit_textbox);
            // Six presses go out back to back with the first held back, so Lit_s can come first in
            // the recorded list only if each press is sent after the one before it.
            for (char c : "stream".toCharArray()) {
                box.append(String.valueOf(c));
            }
            Waits.untilRequests(device, 6);
            assertEquals(Arrays.asList("POST /keypress/Lit_s", "POST /keypress/Lit_t", "POST /keypress/Lit_r",
                    "POST /keypress/Lit_e", "POST /keypress/Lit_a", "POST /keypress/Lit_m"), device.requests());
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void appsButtonOpensChannelList() {
        remote.findViewById(R.id.appsList_roku).performClick();
        // Only the started intent is checked; the channel list screen is not built.
        assertEquals(AppsListRoku.class.getName(),
                shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
    }
}
