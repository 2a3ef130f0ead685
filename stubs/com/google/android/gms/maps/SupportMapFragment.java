// Stand-in for Play services Maps' SupportMapFragment: an empty FrameLayout; hands a GoogleMap
// (kept as state, nothing drawn) to getMapAsync callbacks.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Posts to the main looper: the callback gets this fragment's map, then the map's
     * OnMapLoadedCallback (if one was set by then) is called.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // No thread check in this stub; the library requires getMapAsync to be called on the main
        // thread.
        if (map == null) {
            map = new GoogleMap();
        }
        final GoogleMap readyMap = map;
        MAIN.post(() -> {
            callback.onMapReady(readyMap);
            MAIN.post(readyMap::mapLoaded);
        });
    }
}
