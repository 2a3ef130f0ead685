// Stand-in for the Android support library's ContextCompat under its short name.
package android.support.v4.a;

import android.support.v4.content.ContextCompat;

public class b_2 extends ContextCompat {
}
