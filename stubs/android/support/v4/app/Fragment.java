// Stand-in for the Android support library's Fragment: a framework Fragment.
package android.support.v4.app;

/**
 * A framework Fragment subclass here; the library's Fragment is not one.
 */
public class Fragment extends android.app.Fragment {
}
