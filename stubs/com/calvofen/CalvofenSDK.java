// Stand-in for the conferencing SDK (not served here): the SDK's entry point and its services. The
// conference service, the media engine and WebRTC are a server, a device and a renderer that are
// not run here: the services keep conferences in process (see sdk.services.LocalConferences) and
// post the SDK's events on the application's EventBus.
package com.calvofen;

import android.content.Context;

import com.calvofen.sdk.network.websocket.CalvofenWebSocket;
import com.calvofen.sdk.services.AudioService;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.FilePresentationService;
import com.calvofen.sdk.services.LocalConferences;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.RecordingService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.VideoPresentationService;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.BackendAccessHolder;

import org.greenrobot.eventbus.EventBus;

public final class CalvofenSDK {
    private static final CalvofenSDK INSTANCE = new CalvofenSDK();

    private final AbstractCalvofenEnvironmentHolder environmentHolder = new LocalEnvironment();
    private final EventBus eventBus = EventBus.getDefault();
    private final CalvofenHttp http;
    private final SessionService session;
    private final ConferenceService conference;
    private final MediaDeviceService mediaDevice = new MediaDeviceService();
    private final AudioService audio = new AudioService();
    private final RecordingService recording;
    private final FilePresentationService filePresentation = new FilePresentationService();
    private final VideoPresentationService videoPresentation = new VideoPresentationService();
    private Context context;

    private CalvofenSDK() {
        http = new CalvofenHttp(this);
        session = new SessionService(http, new CalvofenWebSocket(this, http));
        LocalConferences server = new LocalConferences();
        conference = new ConferenceService(this, server);
        recording = new RecordingService(server);
    }

    /**
     * Sets the application's key and secret; sessions identify with them.
     */
    public static void initialize(String appKey, String appSecret) {
        INSTANCE.context = currentApplication();
        INSTANCE.http.init(new BackendAccessHolder(appKey, appSecret));
    }

    public static CalvofenSDK instance() {
        return INSTANCE;
    }

    public static SessionService session() {
        return INSTANCE.session;
    }

    public static ConferenceService conference() {
        return INSTANCE.conference;
    }

    public static MediaDeviceService mediaDevice() {
        return INSTANCE.mediaDevice;
    }

    public static AudioService audio() {
        return INSTANCE.audio;
    }

    public static RecordingService recording() {
        return INSTANCE.recording;
    }

    public static FilePresentationService filePresentation() {
        return INSTANCE.filePresentation;
    }

    public static VideoPresentationService videoPresentation() {
        return INSTANCE.videoPresentation;
    }

    /**
     * The bus every SDK event is posted on: the application's default EventBus.
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    public AbstractCalvofenEnvironmentHolder getCalvofenEnvironmentHolder() {
        return environmentHolder;
    }

    /**
     * The application, known from initialize on.
     */
    public Context getContext() {
        return context;
    }

    /**
     * initialize() is given no Context, so the SDK asks the platform for the running application.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    /**
     * Where CalvofenHttp builds its clients. Identify and the socket are answered in process, so no
     * request is sent to these addresses.
     */
    private static final class LocalEnvironment extends AbstractCalvofenEnvironmentHolder {
        @Override
        public String getVersionName() {
            return "stand-in";
        }

        @Override
        public String getServerUrl() {
            return "http://localhost/";
        }

        @Override
        public String getTelemetryServerUrl() {
            return "http://localhost/telemetry/";
        }

        @Override
        public String getSocketUrl() {
            return "ws://localhost" + getSocketUrlSuffixOnly();
        }

        @Override
        public String getSocketUrlSuffixOnly() {
            return "/v2/socket";
        }
    }
}
