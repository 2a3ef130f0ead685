package cyrimex.geotest;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Data attached to a map marker. MarkerInfoAdapter reads it to choose the image and texts for the
 * info window.
 */
public class MarkerData {

    // > Caracteristicas
    // ( Posicion ) typeof(LatLng)
    private LatLng position;
    // ( Title ) typeof(String)
    private String title;
    /**
     * When neither icon nor timestamp is set, MarkerInfoAdapter loads the avatar image from
     * snippet.
     */
    private String snippet;
    // ( Owner )
    private String owner;
    private String state;
    // Ubicacion:
    private String location;
    // Drawable
    private Drawable drawable;
    /**
     * A non-null icon makes the info window show the stored drawable with the icon text. It also
     * wins over timestamp for both labels.
     */
    private String icon;
    /**
     * When icon is null, a non-null timestamp is shown instead and selects the material-info
     * action text.
     */
    private String timestamp;
    // Está editando el mapa. Default off
    private boolean editing = false;
    // Se puede mover. Default off
    private boolean movable = false;
    // Default off
    private boolean pickable = false;
    // Default empty
    private String detail = "";

    public MarkerData() {

    }

    public boolean isPickable() {
        return pickable;
    }

    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setLocation(String _location) {
        location = _location;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable _drawable) {
        drawable = _drawable;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String _icon) {
        icon = _icon;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String _timestamp) {
        timestamp = _timestamp;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean _editing) {
        editing = _editing;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String _detail) {
        detail = _detail;
    }

    public void setPosition(LatLng _position) {
        position = _position;
    }

    public String getState() {
        return state;
    }

    public void setState(String _state) {
        state = _state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String _snippet) {
        snippet = _snippet;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String _owner) {
        owner = _owner;
    }
}
