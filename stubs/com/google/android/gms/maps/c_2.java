// Stand-in for Play services Maps: short name of GoogleMap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * The listener interfaces whose methods take a Marker are repeated here with the short Marker
 * type (model.d). The code implements them with either parameter type, so each method defaults to
 * its other-typed twin: an implementation overrides one of the two (overriding neither would
 * recurse). The map only holds short-type markers, so the casts hold.
 */
public class c_2 extends GoogleMap {

    /** InfoWindowAdapter. */
    public interface a_2 extends GoogleMap.a_2 {
        default View a(com.google.android.gms.maps.model.d marker) {
            return a((Marker) marker);
        }

        default View b(com.google.android.gms.maps.model.d marker) {
            return b((Marker) marker);
        }

        @Override
        default View a(Marker marker) {
            return a((com.google.android.gms.maps.model.d) marker);
        }

        @Override
        default View b(Marker marker) {
            return b((com.google.android.gms.maps.model.d) marker);
        }
    }

    /** OnInfoWindowClickListener. */
    public interface b_2 extends GoogleMap.b_2 {
        default void a(com.google.android.gms.maps.model.d marker) {
            a((Marker) marker);
        }

        @Override
        default void a(Marker marker) {
            a((com.google.android.gms.maps.model.d) marker);
        }
    }

    /** OnInfoWindowLongClickListener. */
    public interface c_3 extends GoogleMap.c_3 {
        default void b(com.google.android.gms.maps.model.d marker) {
            b((Marker) marker);
        }

        @Override
        default void b(Marker marker) {
            b((com.google.android.gms.maps.model.d) marker);
        }
    }

    /** OnMarkerClickListener. */
    public interface f extends GoogleMap.f {
        default boolean c(com.google.android.gms.maps.model.d marker) {
            return c((Marker) marker);
        }

        @Override
        default boolean c(Marker marker) {
            return c((com.google.android.gms.maps.model.d) marker);
        }
    }

    /** OnMarkerDragListener: drag start, drag, drag end. */
    public interface g extends GoogleMap.g {
        default void d(com.google.android.gms.maps.model.d marker) {
            d((Marker) marker);
        }

        default void e(com.google.android.gms.maps.model.d marker) {
            e((Marker) marker);
        }

        default void f(com.google.android.gms.maps.model.d marker) {
            f((Marker) marker);
        }

        @Override
        default void d(Marker marker) {
            d((com.google.android.gms.maps.model.d) marker);
        }

        @Override
        default void e(Marker marker) {
            e((com.google.android.gms.maps.model.d) marker);
        }

        @Override
        default void f(Marker marker) {
            f((com.google.android.gms.maps.model.d) marker);
        }
    }

    c_2() {
    }
}
