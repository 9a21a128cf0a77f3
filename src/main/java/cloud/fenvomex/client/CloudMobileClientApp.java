package cloud.fenvomex.client;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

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
        // FCM needs the default app; where FirebaseInitProvider already made it, this returns it.
        FirebaseApp.initializeApp(this);
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
