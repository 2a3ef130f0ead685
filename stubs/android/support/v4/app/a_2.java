// Stand-in for the Android support library's ActivityCompat under its short name.
package android.support.v4.app;

public class a_2 extends ActivityCompat {
}
