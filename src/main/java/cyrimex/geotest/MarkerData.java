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
     * When neither trapName nor materialName is set, MarkerInfoAdapter loads the avatar image from
     * photoUrl.
     */
    private String photoUrl;
    // ( Owner )
    private String owner;
    private String ownerId;
    // Trap type
    private String trapType;
    // Drawable
    private Drawable drawable;
    /**
     * A non-null trapName makes the info window show the stored drawable with the trap name. It
     * also wins over materialName for both labels.
     */
    private String trapName;
    /**
     * When trapName is null, a non-null materialName is shown instead and selects the material-info
     * action text.
     */
    private String materialName;
    // Está editando el mapa. Default off
    private boolean editing = false;
    // Set once the material is picked up. Default off
    private boolean collected = false;
    // Default off
    private boolean removed = false;
    // Default empty
    private String detail = "";

    public MarkerData() {

    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setTrapType(String _trapType) {
        trapType = _trapType;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable _drawable) {
        drawable = _drawable;
    }

    public String getTrapName() {
        return trapName;
    }

    public void setTrapName(String _trapName) {
        trapName = _trapName;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String _materialName) {
        materialName = _materialName;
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

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String _ownerId) {
        ownerId = _ownerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String _photoUrl) {
        photoUrl = _photoUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String _owner) {
        owner = _owner;
    }
}
