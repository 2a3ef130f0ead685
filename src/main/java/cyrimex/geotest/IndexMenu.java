/*
 * Builds the GeoTest home screen fragment: inflates its layout, titles the host's action bar and
 * checks for a signed-in Firebase user.
 */
package cyrimex.geotest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class IndexMenu extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indexmenu, container, false);

        // The cast requires the fragment to be hosted by a navigation activity; any other host
        // throws ClassCastException.
        ActionBar supportActionBar = ((navigation) getActivity()).getSupportActionBar();
        supportActionBar.setTitle("GeoTest");

        // getCurrentUser returns null when nobody is signed in, hence the guard below.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // the signed-in user's details are read here but not used yet
        if (currentUser != null) {
            currentUser.getDisplayName();
            currentUser.getEmail();
            currentUser.getPhotoUrl();
            currentUser.getUid();
        }

        return view;
    }
}
