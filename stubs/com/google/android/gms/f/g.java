// Stand-in for the Play services Tasks API: short name of OnSuccessListener.
package com.google.android.gms.f;

import com.google.android.gms.tasks.OnSuccessListener;

public interface g<T> extends OnSuccessListener<T> {
}
