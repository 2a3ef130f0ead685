/*
 * Registers a FirebaseDatabaseConnectionHandler to receive lifecycle callbacks for every activity
 * in the app.
 */
package cyrimex.geotest;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new FirebaseDatabaseConnectionHandler());
    }
}
