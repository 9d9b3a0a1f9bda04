package cysalin.rokutvremote.smart.tvremote;

/**
 * A channel installed on the device, as listed by query/apps. The list shows its name as the
 * title and its version as the subtitle.
 */
public class AppItem {

    /**
     * Each field is null until its setter runs, and its getter then returns null.
     */
    private String id;
    private String name;
    private String type;
    private String version;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSubtitle() {
        return version;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Returns the URL exactly as set, without checking it.
     */
    public String getImageUrl() {
        return iconUrl;
    }
}
