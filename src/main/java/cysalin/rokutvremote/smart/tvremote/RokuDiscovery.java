package cysalin.rokutvremote.smart.tvremote;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the devices on the network with an SSDP search for roku:ecp, and shows them in
 * MainActivity_Roku's static list and views.
 */
public class RokuDiscovery {

    /** Where the search is sent: the SSDP group address and port. */
    public static String ssdpAddress = "239.255.255.250";
    /**
     * Not final, so tests can point the search at a loopback port.
     */
    public static int ssdpPort = 1900;

    /** How long the search waits for one more reply, in ms. */
    static final int REPLY_TIMEOUT = 3000;

    /** The running search's socket; closing it ends the search quietly. */
    public static DatagramSocket socket;

    /**
     * Must be called on the UI thread, since it sets the list's adapter; the search itself runs on
     * a new thread.
     */
    public static void startDiscovery(final Activity activity) {
        MainActivity_Roku.deviceList.setAdapter(MainActivity_Roku.deviceAdapter);
        final DatagramSocket searchSocket;
        try {
            // The thread keeps its own reference, so a later search replacing socket does not
            // affect this one.
            searchSocket = socket = new DatagramSocket();
            // Each reply restarts the 3000 ms wait, so the search ends only after that long with
            // no reply.
            searchSocket.setSoTimeout(REPLY_TIMEOUT);
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> found = new HashSet<>();
                try {
                    // MX 3 lets devices delay their answer up to 3 s, the same span as
                    // REPLY_TIMEOUT.
                    byte[] search = ("M-SEARCH * HTTP/1.1\r\n"
                            + "HOST: " + ssdpAddress + ":" + ssdpPort + "\r\n"
                            + "MAN: \"ssdp:discover\"\r\n"
                            + "MX: 3\r\n"
                            + "ST: roku:ecp\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    DatagramPacket packet = new DatagramPacket(search, search.length,
                            InetAddress.getByName(ssdpAddress), ssdpPort);
                    // Sent twice, as UDP may drop one; a device then answers twice.
                    searchSocket.send(packet);
                    searchSocket.send(packet);

                    // A reply longer than 2048 bytes is cut off, along with any LOCATION beyond
                    // that point.
                    byte[] buffer = new byte[2048];
                    while (true) {
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        searchSocket.receive(reply);
                        String ip = locationHost(new String(reply.getData(), 0, reply.getLength(),
                                StandardCharsets.US_ASCII));
                        // found.add is false for an IP already seen, so the second answer adds no
                        // row.
                        if (ip != null && found.add(ip)) {
                            final DeviceItem device = new DeviceItem(ip);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity_Roku.deviceAdapter.add(device);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // A closed socket means the screen is gone; otherwise no more replies came.
                    if (searchSocket.isClosed()) {
                        return;
                    }
                }
                searchSocket.close();

                // Two devices give the plural text with count 2; zero gives the no-device text.
                final int count = found.size();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity_Roku.progressBar.setVisibility(View.GONE);
                        MainActivity_Roku.statusText.setText(count == 0
                                ? activity.getString(R.string.no_device_found)
                                : activity.getResources().getQuantityString(R.plurals.devices_found, count, count));
                        MainActivity_Roku.discoveredText.setText(activity.getString(R.string.discovered_devices, count));
                    }
                });
            }
        }).start();
    }

    /** The host named by a reply's LOCATION header, or null when it has none. */
    static String locationHost(String reply) {
        // Lines split only on CRLF, so a reply using bare LF is one line and its LOCATION is
        // missed.
        for (String line : reply.split("\r\n")) {
            // Header names match in any case; 9 is the length of "LOCATION:".
            if (line.regionMatches(true, 0, "LOCATION:", 0, 9)) {
                return Uri.parse(line.substring(9).trim()).getHost();
            }
        }
        return null;
    }
}
