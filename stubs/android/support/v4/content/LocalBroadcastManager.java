// Stand-in for the Android support library's LocalBroadcastManager: an in-process broadcaster that
// delivers by action on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (as in each test run) gets a fresh broadcaster.
        if (instance == null || instance.context != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            // Registering the same receiver again replaces its filter here; the library keeps
            // every filter it was given.
            receivers.put(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                // Matches the action only; the library runs the full IntentFilter match, with
                // type, scheme, data and categories.
                if (entry.getValue().hasAction(intent.getAction())) {
                    matching.add(entry.getKey());
                }
            }
        }
        if (matching.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matching) {
                    boolean stillRegistered;
                    synchronized (receivers) {
                        stillRegistered = receivers.containsKey(receiver);
                    }
                    if (stillRegistered) {
                        receiver.onReceive(context, intent);
                    }
                }
            }
        });
        return true;
    }
}
