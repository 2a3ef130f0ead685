// Stand-in for Play services Maps' Marker: a marker kept as state on its GoogleMap (nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.List;

/** Made by GoogleMap.addMarker. */
public class Marker {
    private final List<? extends Marker> markers;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean visible;
    private Object tag;
    private boolean infoWindowShown;

    /** A marker made from {@code options}; {@code markers} is its map's list, which it leaves on remove. */
    public Marker(MarkerOptions options, List<? extends Marker> markers) {
        this.markers = markers;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
    }

    public void remove() {
        infoWindowShown = false;
        markers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The icon is dropped in this stub; the library changes the marker's image.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    /** Shows this marker's info window; the map shows one at a time. */
    public void showInfoWindow() {
        for (Marker other : markers) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
