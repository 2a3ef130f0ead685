// Stand-in for the Play services Tasks API: short name of OnFailureListener.
package com.google.android.gms.f;

import com.google.android.gms.tasks.OnFailureListener;

public interface f extends OnFailureListener {
}
