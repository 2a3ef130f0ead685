/*
 * An immutable holder of one map's five text fields, set once in the constructor and read through
 * getters.
 */
package cyrimex.geotest;

/**
 * One map row of the map lists (public, own, history): the map's fields as read from the database.
 */
public class MapRecord {

    private final String location;
    private final String state;
    private final String creator;
    private final String icon;
    private final String timestamp;

    /**
     * All five arguments are kept as given, and timestamp stays a String. Nothing is checked or
     * converted, so a null stays null.
     */
    public MapRecord(String location, String state, String creator, String icon, String timestamp) {
        this.location = location;
        this.state = state;
        this.creator = creator;
        this.icon = icon;
        this.timestamp = timestamp;
    }

    public String getLocation() {
        return location;
    }

    public String getState() {
        return state;
    }

    public String getCreator() {
        return creator;
    }

    public String getIcon() {
        return icon;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
