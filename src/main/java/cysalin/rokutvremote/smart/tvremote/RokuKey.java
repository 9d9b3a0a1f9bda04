/*
 * Gives each remote key the exact name the device expects after keypress/, so callers send
 * getValue() and not the constant's own name.
 */
package cysalin.rokutvremote.smart.tvremote;

/**
 * The device's key names, as sent in keypress/<key>. LIT_ is the prefix of a literal character.
 */
public enum RokuKey {
    /**
     * The Input* keys switch the device's source; RemoteTest expects the hdmi2 button to send
     * InputHDMI2.
     */
    POWER_OFF("PowerOff"),
    INPUTTUNER("InputTuner"),
    INPUTAV1("InputAV1"),
    INPUTHDMI1("InputHDMI1"),
    INPUTHDMI2("InputHDMI2"),
    INPUTHDMI3("InputHDMI3"),
    INPUTHDMI4("InputHDMI4"),
    BACK("Back"),
    UP("Up"),
    HOME("Home"),
    LEFT("Left"),
    SELECT("Select"),
    RIGHT("Right"),
    INTANT_REPLAY("InstantReplay"),
    DOWN("Down"),
    INFO("Info"),
    REV("Rev"),
    PLAY("Play"),
    FWD("Fwd"),
    VOLUME_UP("VolumeUp"),
    VOLUME_DOWN("VolumeDown"),
    VOLUME_MUTE("VolumeMute"),
    CHANNELDOWN("ChannelDown"),
    CHANNELUP("ChannelUp"),
    BACKSPACE("Backspace"),
    /**
     * Only a prefix: RemoteTest expects typed "a" to reach the device as keypress/Lit_a, this
     * value followed by the text.
     */
    LIT_("Lit_");

    private final String value;

    RokuKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
