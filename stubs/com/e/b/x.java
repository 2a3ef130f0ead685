// Stand-in for Picasso's RequestCreator under a short name: hands on to the real RequestCreator.
package com.e.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class x {
    /**
     * Picasso holds targets weakly; the adapters made here are held until their load ends, since
     * nothing else holds them.
     */
    private static final Set<Target> PENDING = new HashSet<>();

    private final RequestCreator creator;

    x(RequestCreator creator) {
        this.creator = creator;
    }

    /** into(Target) */
    public void a(final ac target) {
        Target forward = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PENDING.remove(this);
                target.a(bitmap, t.d.valueOf(from.name()));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                PENDING.remove(this);
                target.a(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                target.b(placeHolderDrawable);
            }
        };
        PENDING.add(forward);
        creator.into(forward);
    }
}
