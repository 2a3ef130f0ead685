/*
 * Holds one list row's title, icon, count and subtitle, set once through the four-argument
 * constructor and read through getters; the no-argument constructor leaves title, icon and
 * subtitle null and count zero.
 */
package cyrimex.geotest;

import android.graphics.drawable.Drawable;

public class ListEntry {
    private String title;
    private Drawable icon;
    private int count;
    private String subtitle;

    public ListEntry(String title, Drawable icon, int count, String subtitle) {
        this.title = title;
        this.icon = icon;
        this.count = count;
        this.subtitle = subtitle;
    }

    public ListEntry() {
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
