package cloud.fenvomex.client;

import android.app.Application;
import android.content.Context;

/**
 * Application base class that keeps the application context for the parts of this client that run
 * without one of their own, such as CPSGcmListenerService.
 */
public class CloudMobileClientApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
