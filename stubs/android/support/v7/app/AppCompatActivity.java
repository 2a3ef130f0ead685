// Stand-in for the AppCompat AppCompatActivity: a FragmentActivity with a support action bar over the
// framework one.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar frameworkBar = getActionBar();
        if (frameworkBar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.frameworkBar != frameworkBar) {
            supportActionBar = new ActionBar(frameworkBar);
        }
        return supportActionBar;
    }

    /**
     * A window that already has its own action bar leaves the toolbar unused here, where AppCompat
     * throws IllegalStateException.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // With a NoActionBar theme the window has no action bar of its own, so the toolbar becomes it.
        if (toolbar != null && getActionBar() == null) {
            setActionBar(toolbar);
        }
    }
}
