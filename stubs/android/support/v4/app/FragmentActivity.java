// Stand-in for the Android support library's FragmentActivity: a framework Activity whose support
// fragment manager hands on to the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Builds a new wrapper on every call, where the library returns the same manager each
        // time.
        return new FragmentManager(getFragmentManager());
    }
}
