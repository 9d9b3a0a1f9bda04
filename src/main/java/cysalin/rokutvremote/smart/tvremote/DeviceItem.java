package cysalin.rokutvremote.smart.tvremote;

/**
 * A device found by discovery, known by its IP address.
 */
public class DeviceItem {

    /**
     * Set once; discovery adds one item per distinct IP string.
     */
    private final String ip;

    public DeviceItem(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
