// Stand-in for Play services Maps: short name of MarkerOptions (setters keep the short type).
package com.google.android.gms.maps.model;

public class e extends MarkerOptions {
    @Override
    public e position(LatLng position) {
        super.position(position);
        return this;
    }

    @Override
    public e title(String title) {
        super.title(title);
        return this;
    }

    @Override
    public e snippet(String snippet) {
        super.snippet(snippet);
        return this;
    }

    @Override
    public e draggable(boolean draggable) {
        super.draggable(draggable);
        return this;
    }

    @Override
    public e visible(boolean visible) {
        super.visible(visible);
        return this;
    }

    @Override
    public e alpha(float alpha) {
        super.alpha(alpha);
        return this;
    }

    @Override
    public e icon(BitmapDescriptor icon) {
        super.icon(icon);
        return this;
    }

    @Override
    public e a(LatLng position) {
        return position(position);
    }

    @Override
    public e a(String title) {
        return title(title);
    }

    @Override
    public e b(String snippet) {
        return snippet(snippet);
    }

    @Override
    public e a(boolean draggable) {
        return draggable(draggable);
    }

    @Override
    public e b(boolean visible) {
        return visible(visible);
    }

    @Override
    public e a(float alpha) {
        return alpha(alpha);
    }

    @Override
    public e a(BitmapDescriptor icon) {
        return icon(icon);
    }
}
