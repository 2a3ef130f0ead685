// Stand-in for Play services Maps' GoogleMap: nothing is drawn; the map keeps its markers, camera,
// style, UI settings, info window adapter and listeners as state.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Made by SupportMapFragment, always as the short type {@link c_2}. The listener interfaces carry
 * the short names the code uses; {@link c_2} repeats those whose methods take a Marker with the
 * short Marker type {@link com.google.android.gms.maps.model.d}.
 */
public class GoogleMap {

    /** InfoWindowAdapter: getInfoWindow, getInfoContents. */
    public interface a_2 {
        View a(Marker marker);

        View b(Marker marker);
    }

    /** OnInfoWindowClickListener. */
    public interface b_2 {
        void a(Marker marker);
    }

    /** OnInfoWindowLongClickListener. */
    public interface c_3 {
        void b(Marker marker);
    }

    /** OnMapClickListener. */
    public interface d {
        void a(LatLng latLng);
    }

    /** OnMapLoadedCallback. */
    public interface e {
        void g();
    }

    /** OnMarkerClickListener: true when the click is consumed. */
    public interface f {
        boolean c(Marker marker);
    }

    /** OnMarkerDragListener: drag start, drag, drag end. */
    public interface g {
        void d(Marker marker);

        void e(Marker marker);

        void f(Marker marker);
    }

    private final List<com.google.android.gms.maps.model.d> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0F);
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private a_2 infoWindowAdapter;
    private b_2 onInfoWindowClickListener;
    private c_3 onInfoWindowLongClickListener;
    private d onMapClickListener;
    private e onMapLoadedCallback;
    private f onMarkerClickListener;
    private g onMarkerDragListener;

    GoogleMap() {
    }

    public com.google.android.gms.maps.model.d addMarker(MarkerOptions options) {
        com.google.android.gms.maps.model.d marker = new com.google.android.gms.maps.model.d(options, markers);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added (not part of the library's API). */
    public List<com.google.android.gms.maps.model.d> getMarkers() {
        return markers;
    }

    /** The marker drag listener the code set, which a drag on the map would call (not part of the library's API). */
    public g getOnMarkerDragListener() {
        return onMarkerDragListener;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : cameraPosition.target;
        float zoom = !Float.isNaN(update.zoom) ? update.zoom : cameraPosition.zoom;
        cameraPosition = new CameraPosition(target, zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Keeps the style; returns true as when a style is parsed. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public void setInfoWindowAdapter(a_2 adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(b_2 listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(c_3 listener) {
        onInfoWindowLongClickListener = listener;
    }

    public void setOnMapClickListener(d listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLoadedCallback(e callback) {
        onMapLoadedCallback = callback;
    }

    public void setOnMarkerClickListener(f listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(g listener) {
        onMarkerDragListener = listener;
    }

    /** Called by SupportMapFragment after the map was handed over. */
    void mapLoaded() {
        if (onMapLoadedCallback != null) {
            onMapLoadedCallback.g();
        }
    }

    /** addMarker */
    public com.google.android.gms.maps.model.d a(MarkerOptions options) {
        return addMarker(options);
    }

    /** clear */
    public void a() {
        clear();
    }

    /** moveCamera / animateCamera */
    public void a(CameraUpdate update) {
        moveCamera(update);
    }

    /** getUiSettings */
    public UiSettings b() {
        return getUiSettings();
    }

    /** setMyLocationEnabled */
    public void a(boolean enabled) {
        setMyLocationEnabled(enabled);
    }

    /** setMapStyle */
    public boolean a(MapStyleOptions style) {
        return setMapStyle(style);
    }

    /** setInfoWindowAdapter */
    public void a(a_2 adapter) {
        setInfoWindowAdapter(adapter);
    }

    /** setOnInfoWindowClickListener */
    public void a(b_2 listener) {
        setOnInfoWindowClickListener(listener);
    }

    /** setOnInfoWindowLongClickListener */
    public void a(c_3 listener) {
        setOnInfoWindowLongClickListener(listener);
    }

    /** setOnMapClickListener */
    public void a(d listener) {
        setOnMapClickListener(listener);
    }

    /** setOnMapLoadedCallback */
    public void a(e callback) {
        setOnMapLoadedCallback(callback);
    }

    /** setOnMarkerClickListener */
    public void a(f listener) {
        setOnMarkerClickListener(listener);
    }

    /** setOnMarkerDragListener */
    public void a(g listener) {
        setOnMarkerDragListener(listener);
    }
}
