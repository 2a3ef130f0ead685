// Stand-in for Picasso under its short name (com.e.b.t): hands on to the real Picasso 2.5.2.
package com.e.b;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

public class t {

    /** Short name of Picasso.LoadedFrom. */
    public enum d {
        MEMORY, DISK, NETWORK
    }

    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.with */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** load */
    public x a(Uri uri) {
        return new x(picasso.load(uri));
    }

    /** load */
    public x a(String path) {
        return new x(picasso.load(path));
    }
}
