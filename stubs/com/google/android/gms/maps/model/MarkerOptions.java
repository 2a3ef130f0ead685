// Stand-in for Play services Maps' MarkerOptions: the settings a marker is added with.
package com.google.android.gms.maps.model;

/**
 * Setters return this. The short class {@link e} overrides them to return {@code e}, so chains
 * started with {@code new e()} keep the short type.
 */
public class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** position */
    public MarkerOptions a(LatLng position) {
        return position(position);
    }

    /** title */
    public MarkerOptions a(String title) {
        return title(title);
    }

    /** snippet */
    public MarkerOptions b(String snippet) {
        return snippet(snippet);
    }

    /** draggable */
    public MarkerOptions a(boolean draggable) {
        return draggable(draggable);
    }

    /** visible */
    public MarkerOptions b(boolean visible) {
        return visible(visible);
    }

    /** alpha */
    public MarkerOptions a(float alpha) {
        return alpha(alpha);
    }

    /** icon */
    public MarkerOptions a(BitmapDescriptor icon) {
        return icon(icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }
}
