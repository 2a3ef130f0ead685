package cyrimex.geotest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Builds the info window for markers carrying MarkerData. Markers without it get no custom window.
 */
public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;
    CircleImageView avatarView;
    private boolean ready = false;
    private String placeholder = "";
    // Picasso holds its targets weakly; this keeps the latest avatar load alive until it ends.
    private Target target;

    public MarkerInfoAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public View getInfoWindow(Marker marker) {
         // Returns null for every marker.
         return null;
    }

    //  Information to display by default
    @Override
    public View getInfoContents(final Marker marker) {
        // Markers with no MarkerData attached get null here too.
        if(marker.getTag() != null)
        {
            MarkerData markerData = (MarkerData) marker.getTag();
            // The context must be an Activity, or this cast throws ClassCastException. The view is
            // inflated with no parent.
            View view = (
                    (Activity)context).getLayoutInflater().inflate(
                    R.layout.building_layout, null);

            avatarView = view.findViewById(R.id.avatar_building);

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            // A user must be signed in, since currentUser is used without a null check. The
            // returned value is not used.
            currentUser.getUid();

            final TextView labelText =
                    view.findViewById(R.id.b_owner);
            TextView actionText =
                    view.findViewById(R.id.b_action);
            final CircleImageView imageView = view.findViewById(R.id.b_icon);

            // A set trap name or material name means the marker already holds its drawable, so no
            // image is loaded. The label shows the trap name, or the material name if it is null.
            if(markerData.getTrapName() != null || markerData.getMaterialName() != null) {
               imageView.setImageDrawable(markerData.getDrawable());

                if (markerData.getTrapName() != null) {

                    labelText.setText(markerData.getTrapName());
                } else {
                    labelText.setText(markerData.getMaterialName());
                }

            } else {
                // The default avatar is set before loading starts, so the window has an image
                // while waiting. It is set again on load error or on any exception.
                imageView.setImageResource(R.drawable.ic_account_circle);

                try {

                    target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imageView.setImageBitmap(bitmap);
                            // The window is a snapshot drawn before a load that was not in memory
                            // ended; showing it again draws it with the avatar, now from memory.
                            if (from != Picasso.LoadedFrom.MEMORY && marker.isInfoWindowShown()) {
                                marker.showInfoWindow();
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.ic_account_circle);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    //load image into circular imageView

                    Picasso.with(context).load(markerData.getPhotoUrl()).into(target);

                } catch (Exception e) {
                    imageView.setImageResource(R.drawable.ic_account_circle);
                }

                // The owner is joined to the label text as it is, so a null owner shows as "null".
                labelText.setText(context.getString(R.string.questionaddedby) + " " + markerData.getOwner());


            }

            // Esta editando el mapa? haga esto
            if(markerData.isEditing())
            {
                // The order of checks matters. Editing overrides everything, trap name comes before
                // material name, and detail is checked only when both are null. A detail other than
                // "", "g", "o" or "r" leaves the layout's action text unchanged.
                actionText.setText(this.context.getString(R.string.editmarker));
            } else if(markerData.getTrapName() != null) {
                // Puede moverse? haga esto
                actionText.setText(context.getString(R.string.movetrap));
            } else if(markerData.getMaterialName() != null) {
                actionText.setText(context.getString(R.string.materialinfo));
            } else if(markerData.getDetail().equals("")) {
                // Detail vacío, haga esto
                actionText.setText(context.getString(R.string.infowindowcame));
            } else if(markerData.getDetail().equals("g")) {
                // Detail = es para bueno, haga esto
                actionText.setText(context.getString(R.string.answeredcorrect));
            }else if(markerData.getDetail().equals("o")) {
                actionText.setText(context.getString(R.string.infowindowresponder));
            } else if(markerData.getDetail().equals("r")) {
                actionText.setText(context.getString(R.string.infowindowincorrect));
            }

            return view;

        }

        return null;

    }
}
