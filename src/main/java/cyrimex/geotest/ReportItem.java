/*
 * An immutable holder of one report's seven text fields, fixed at construction and exposed through
 * getters.
 */
package cyrimex.geotest;

/**
 * One report row of report_list: the report's fields as read from the database.
 */
public class ReportItem {

    private final String reporter;
    private final String description;
    private final String category;
    private final String timestamp;
    private final String mapId;
    private final String title;
    private final String state;

    /**
     * The parameter order is reporter, description, category, timestamp, mapId, title, state. All
     * are Strings, so two swapped arguments still compile and silently swap fields.
     */
    public ReportItem(String reporter, String description, String category, String timestamp,
            String mapId, String title, String state) {
        this.reporter = reporter;
        this.description = description;
        this.category = category;
        this.timestamp = timestamp;
        this.mapId = mapId;
        this.title = title;
        this.state = state;
    }

    public String getReporter() {
        return reporter;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMapId() {
        return mapId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The report's state (open, solved or invalid): report_list uses it as the row icon's drawable
     * name and as the current state of the state dialog.
     */
    public String getState() {
        return state;
    }
}
