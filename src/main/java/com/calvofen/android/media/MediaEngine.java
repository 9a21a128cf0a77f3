/*
 * Drives a native conferencing media engine through JNI and exposes it as a Java API for audio,
 * camera and screen-share capture, peer connections, muting and rendering. The constructor builds
 * an EGL context and an audio device module, then runs native Init on a shared "SDK" handler
 * thread and blocks until it ends or times out. Native callbacks come back through the public on*
 * methods, which mostly wrap the native descriptor and forward it to the StreamListener. Camera
 * and screen share each hold one capturer, video source and surface texture helper at a time;
 * initVideoCapturer creates them and the matching stop method disposes them. A released flag, set
 * once by stop(), makes most public calls log and return a neutral value instead of reaching
 * native code, while native release and renderer freeing run later on the handler thread.
 */
package com.calvofen.android.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.PeerConnectionDisconnectedError;
import com.calvofen.android.media.errors.PeerConnectionFailedError;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.MediaStats;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.android.media.utils.VideoSourceWrapper;
import com.calvofen.promise.Promise;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.EglBaseInteracts;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.audio.WebRtcOverrideRecordThread;
import org.webrtc.voiceengine.WebRtcAudioManager;

/*
 * Class purpose: Call native code to Create & handle CalvofenEngine & wraps all of this functionalities with java interfaces.
**/

public abstract class MediaEngine {
    /**
     * Log tag for every entry written by this class.
     */
    public static final String TAG = MediaEngine.class.getSimpleName();
    /**
     * Shared by all instances; each constructor overwrites it and initVideoCapturer passes it to
     * every capturer, so the most recently constructed engine decides the context used.
     */
    public static Context Context = null;
    /**
     * Thread name given to each SurfaceTextureHelper created in initVideoCapturer.
     */
    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";

    /**
     * Created and started by the first constructor only and not quit here, so every later instance
     * posts to the same looper and all their queued work runs in one serial order.
     */
    private static HandlerThread ThreadHandler;

    /**
     * Becomes true once CheckMasterStream succeeds and is never reset, after which
     * checkMasterStream stops asking native code.
     */
    private boolean master_stream_added = false;
    /**
     * Set only by stop(); it guards most public methods and makes a second stop resolve at once.
     */
    private boolean released = false;
    /**
     * Last value passed to setTransparentMode, returned without asking native code; it is stored
     * even when the native call returns false.
     */
    private boolean isTransparentMode = false;
    /**
     * Maps each Java sink to the native renderer pointer made for it, so one sink gets one native
     * renderer; releaseNativeRenderers frees the pointers and then leaves this field null.
     */
    private HashMap<VideoSink, Long> videoSinks = new HashMap<>();
    /**
     * Tracks only the global mute set by mute() and unMute(); per-peer mute is asked of native
     * code each time.
     */
    private boolean isMuted = false;
    private boolean isOutputMuted = false;
    private HashMap<String, Boolean> muted = new HashMap<>();

    /**
     * Default EGL10 base, replaced straight away by the private constructor through
     * resetEglContext.
     */
    private EglBase eglBase = EglBaseInteracts.createEgl10(EglBaseInteracts.CONFIG_PIXEL_BUFFER);
    /**
     * Receives stream, error and shutdown events; set by the constructor and used without a null
     * check by stop() and the callback methods.
     */
    protected StreamListener mStreamListener;

    /**
     * Handler on the shared SDK looper; Init, Release, renderer freeing and client dumps are
     * posted through it.
     */
    private Handler mHandler;

    /**
     * Screen-share slots: wrapper and helper are set together in initVideoCapturer and cleared
     * together by stopScreenCapturer, and a non-null wrapper means a screen capture is running.
     */
    private VideoSourceWrapper videoSourceForCapturerScreenShare = null;
    /**
     * Camera slots, handled the same way by initVideoCapturer and stopVideo.
     */
    private VideoSourceWrapper videoSourceForCapturerCamera = null;
    private SurfaceTextureHelper surfaceTextureHelperScreenShare = null;
    private SurfaceTextureHelper surfaceTextureHelperCamera = null;
    /**
     * Supplies camera capturers in startVideo and is told when a capturer is disposed.
     */
    private VideoCapturerProvider videoCapturerProvider;
    /**
     * Built in the constructor; its native pointer is handed to Init.
     */
    private AudioDeviceModule audioDeviceModule;

    static {
        // The C++ runtime is loaded first, then the client library, then the JNI bridge that binds
        // the native methods below; failures are only logged, so a missing library surfaces as an
        // UnsatisfiedLinkError on the first native call.
        loadLibrary("c++_shared");
        loadLibrary("dvclient");
        loadLibrary("MediaEngineJni");
    }

    /**
     * Logs instead of rethrowing; UnsatisfiedLinkError is an Error rather than an Exception, which
     * is why it needs its own catch.
     */
    private static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (Exception e) {
            Log.e(TAG, "loading " + name + ": " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "loading " + name + ": unsupported device architecture");
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs first through this() in the public constructor and swaps the field's EGL10 default for
     * a base chosen by API level.
     */
    private MediaEngine() {
        // Kept so the replaced default can be released; resetEglContext leaves the field unchanged
        // if creating the new base throws, which is why the two are compared by identity.
        EglBase initial = eglBase;
        resetEglContext();
        // The field's default was never handed to Init or a renderer, so it can be released.
        if (null != initial && initial != eglBase) {
            initial.release();
        }
    }

    /**
     * Order matters: EGL base, static audio settings, the handler thread, the audio device module,
     * native Init, and only then the optional camera start, since startVideo needs the native
     * engine to create a video source. Throws MediaEngineException when Init reports failure
     * before the wait ends; if Init has not finished within five seconds the constructor carries
     * on as if it had succeeded.
     */
    public MediaEngine(Context context, String platform, final VideoCapturerProvider videoCapturerProvider, StreamListener streamListener,
                       boolean useVideo, boolean useMicrophone, AbstractNativeMediaCryptoCallback mediaCrypto) throws MediaEngineException {
        this();
        this.videoCapturerProvider = videoCapturerProvider;

        Context = context;

        // Static audio settings, applied before the audio device module is built.
        WebRtcAudioManager.setStereoOutput(true);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        // listener is the inverse of useMicrophone, so an engine built without a microphone starts
        // with listener set to true.
        WebRtcOverrideRecordThread.activateMicrophone(useMicrophone);
        listener = !useMicrophone;

        Context = context;
        mStreamListener = streamListener;

        // Only the first engine creates the thread; later engines reuse its looper.
        if (null == ThreadHandler) {
            ThreadHandler = new HandlerThread("SDK");
            ThreadHandler.start();
        }
        mHandler = new Handler(ThreadHandler.getLooper());

        // The latch and one-element array let the posted lambda report back, since a lambda can
        // capture only effectively final locals.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] initFailed = {false};

        // Hardware echo cancelling and noise suppression are off, and every record and track error
        // callback is empty, so those audio errors are ignored.
        audioDeviceModule = JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordInitError(String s) {
                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
                    }

                    @Override
                    public void onWebRtcAudioRecordError(String s) {
                    }
                }).setAudioTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackInitError(String s) {
                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {
                    }

                    @Override
                    public void onWebRtcAudioTrackError(String s) {
                    }
                })
                .createAudioDeviceModule();

        // Init runs on the SDK thread, not the caller's, and the constructor blocks on the latch
        // until it finishes. An Init failure reported before the wait ends makes the constructor
        // throw.
        mHandler.post(() -> {
            // Encoder, decoder and native engine all receive the context of the same EGL base;
            // null is passed for the capturer because capture begins later through StartVideo or
            // StartScreenShare.
            if (!Init(context, platform, eglBase.getEglBaseContext(), null, new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true),
                    new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()), mediaCrypto, audioDeviceModule.getNativeAudioDeviceModulePointer())) {
                initFailed[0] = true;
                // The exception is thrown and caught only to print a stack trace on the SDK
                // thread; the constructor learns of the failure through initFailed.
                try {
                    throw new MediaEngineException("An error occurred during init");
                } catch (MediaEngineException e) {
                    e.printStackTrace();
                }
            }
            latch.countDown();
        });

        // At most five seconds; initFailed is read only after this returns.
        waitFor(latch);
        if (initFailed[0]) {
            throw new MediaEngineException("An error occurred during init");
        }

        // The camera starts only after Init, since startVideo calls native CreateVideoSource.
        if (useVideo) {
            startVideo();
        }
    }

    /**
     * Chooses EGL14 from API level 18 and EGL10 below it; if creation throws, eglBase keeps its
     * previous value. onEglBaseRecreated is called either way, including once during construction
     * before subclass field initialisers have run, so an override must not depend on its own
     * class's fields.
     */
    private void resetEglContext() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                eglBase = EglBaseInteracts.createEgl14(EglBaseInteracts.CONFIG_PIXEL_BUFFER);
            } else {
                eglBase = EglBaseInteracts.createEgl10(EglBaseInteracts.CONFIG_PIXEL_BUFFER);
            }
        } catch (Exception ex) {
            Log.d(TAG, "MediaEngine: error while initializing EGL14. Should not happen, please report");
            ex.printStackTrace();
        }
        onEglBaseRecreated(eglBase);
    }

    /**
     * A second call resolves true at once. Otherwise capture is torn down on the calling thread,
     * the listener hears onShutdown, native Release runs on the SDK thread where the promise
     * resolves, and native renderers are freed five seconds after that on the same thread.
     */
    public Promise<Boolean> stop() {
        return new Promise<>(solver -> {
            if (released) {
                solver.resolve(true);
                return;
            }
            // Set before the teardown; stopScreenCapturer and stopVideo do not check this flag so
            // they still run, while every guarded call made after this point is refused.
            released = true;
            Log.d(TAG, "stop: releasing ressources");
            stopScreenCapturer();
            stopVideo();

            mStreamListener.onShutdown();

            mHandler.post(() -> {
                Release();
                solver.resolve(true);
                // Sink renderer pointers stay allocated for five seconds after Release, then are
                // freed on the SDK thread.
                mHandler.postDelayed(() -> releaseNativeRenderers(), 5000);
            });
        });
    }

    /**
     * Passes a null device name to the provider's createVideoCapturer.
     */
    public boolean startVideo() {
        if (released) return releasedIssue("startVideo");
        return startVideo(null);
    }

    /**
     * Returns false for a null capturer or when a screen share is already running; otherwise sets
     * it up and passes the native source pointer to StartScreenShare. Width, height and frame rate
     * go straight to startCapture.
     */
    public boolean startScreenCapturer(VideoCapturer videoCapturer, int width, int height, int inputFrameRate) {
        if (released) return releasedIssue("startScreencapturer");

        if (null == videoCapturer || null != videoSourceForCapturerScreenShare) return false;

        initVideoCapturer(videoCapturer, true, width, height, inputFrameRate);

        if (null != videoSourceForCapturerScreenShare) {
            StartScreenShare(videoSourceForCapturerScreenShare.capturerNativeSource);
            return true;
        }

        return false;
    }

    /**
     * Teardown order: stop capture so no more frames arrive, notify the provider with its
     * exceptions swallowed, stop the native screen share, then dispose the capturer, its
     * VideoSource and the texture helper. With no screen share running it does nothing and returns
     * false, so a second call is a no-op.
     */
    public boolean stopScreenCapturer() {
        if (null != videoSourceForCapturerScreenShare) {
            VideoCapturer capturer = videoSourceForCapturerScreenShare.videoCapturer;
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                videoCapturerProvider.onVideoCapturerDisposed(capturer);
            } catch (Exception e) {
            }

            StopScreenShare();
            capturer.dispose();
            videoSourceForCapturerScreenShare.capturerVideoSource.dispose();
            if (null != surfaceTextureHelperScreenShare) {
                surfaceTextureHelperScreenShare.dispose();
                surfaceTextureHelperScreenShare = null;
            }
            videoSourceForCapturerScreenShare = null;
            return true;
        }

        return false;
    }

    /**
     * The field is nulled before the loop so only the local refers to the map; entries holding
     * null or 0 are skipped and all other pointers are passed to FreeVideoSinkRenderer once each.
     */
    private void releaseNativeRenderers() {
        HashMap<VideoSink, Long> copy = videoSinks;
        videoSinks = null;

        for (VideoSink videoSink : copy.keySet()) {
            Long nativePointer = copy.get(videoSink);
            if(nativePointer != null && 0 != nativePointer) {
                FreeVideoSinkRenderer(nativePointer);
            }
        }

        copy.clear();
    }

    /**
     * If the texture helper cannot be made on the current EGL context, the context is recreated
     * once and creation retried. The native video source pointer is wrapped in a Java VideoSource
     * whose observer receives the capturer's frames, the results go into the screen-share or
     * camera slots, and the capturer is then initialised and started.
     */
    private void initVideoCapturer(VideoCapturer videoCapturer, boolean screen_share, int width, int height, int fps) {
        SurfaceTextureHelper surfaceTextureHelper = null;
        EglBaseInteracts.Context eglBaseContext = eglBase.getEglBaseContext();
        try {
            surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBaseContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SurfaceTextureHelper.create may return null as well as throw, so both cases lead here.
        if (null == surfaceTextureHelper) {
            resetEglContext();
            eglBaseContext = eglBase.getEglBaseContext();
            surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBaseContext);
        }

        long capturerNativePointer = CreateVideoSource(screen_share);

        VideoSourceWrapper sourceWrapper = new VideoSourceWrapper(videoCapturer,
                new VideoSource(capturerNativePointer), capturerNativePointer);

        CapturerObserver capturerObserver = sourceWrapper.capturerVideoSource.getCapturerObserver();

        // The slots are filled before initialize and startCapture run, and these are the fields
        // the start and stop methods test for null.
        if (screen_share) {
            videoSourceForCapturerScreenShare = sourceWrapper;
            surfaceTextureHelperScreenShare = surfaceTextureHelper;
        } else {
            videoSourceForCapturerCamera = sourceWrapper;
            surfaceTextureHelperCamera = surfaceTextureHelper;
        }

        // Uses the static Context from the most recently constructed engine.
        videoCapturer.initialize(surfaceTextureHelper, MediaEngine.Context, capturerObserver);
        videoCapturer.startCapture(width, height, fps);
    }


    /**
     * Returns false when released, when a camera is already running, or when the bundle holds no
     * capturer; width, height and frame rate come from the bundle, which is dereferenced without a
     * check, so the provider must not return null.
     */
    public boolean startVideo(String deviceName) {
        if (released) return releasedIssue("startVideo");
        if (null != videoSourceForCapturerCamera) return false;

        VideoCapturerBundle bundle = videoCapturerProvider.createVideoCapturer(deviceName);
        VideoCapturer videoCapturer = bundle.videoCapturer;
        if (null != videoCapturer) {
            initVideoCapturer(videoCapturer, false, bundle.width, bundle.height, bundle.frameRate);
        }

        if (null != videoSourceForCapturerCamera) {
            StartVideo(videoSourceForCapturerCamera.capturerNativeSource);
            return true;
        }

        return false;
    }


    /**
     * Native failure is thrown as an exception; false is returned only for a released engine.
     */
    public boolean startAudio() throws MediaEngineException {
        if (released) return releasedIssue("startAudio");

        if (!StartAudio()) {
            throw new MediaEngineException("Could not start audio, is the conference in DVC mode?");
        }
        return true;
    }


    /**
     * Mirrors startAudio: native failure throws and false means released.
     */
    public boolean stopAudio() throws MediaEngineException {
        if (released) return releasedIssue("stopAudio");

        if (!StopAudio()) {
            throw new MediaEngineException("Could not stop audio, is the conference in DVC mode?");
        }
        return true;
    }

    /**
     * Same teardown order as stopScreenCapturer, applied to the camera slots and ending in native
     * StopVideo.
     */
    public boolean stopVideo() {
        if (null != videoSourceForCapturerCamera) {
            VideoCapturer videoCapturer = videoSourceForCapturerCamera.videoCapturer;
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                videoCapturerProvider.onVideoCapturerDisposed(videoCapturer);
            } catch (Exception e) {
            }

            StopVideo();
            videoCapturer.dispose();
            videoSourceForCapturerCamera.capturerVideoSource.dispose();
            if (null != surfaceTextureHelperCamera) {
                surfaceTextureHelperCamera.dispose();
                surfaceTextureHelperCamera = null;
            }
            videoSourceForCapturerCamera = null;
            return true;
        }
        return false;

    }

    // Attach media stream to video sink
    public boolean attachMediaStream(VideoSink renderer_value, MediaStream stream_value) {
        // Refuses a null stream or one with an empty label or peer id. The sink's native renderer
        // is created on first use and reused afterwards, so several streams attached to one sink
        // share a single native renderer.
        if (released) return releasedIssue("attachMediaStream");

        if (null == stream_value || TextUtils.isEmpty(stream_value.label()) || TextUtils.isEmpty(stream_value.peerId())) {
            Log.d(TAG, "attachMediaStream: invalid attach := " + stream_value);
            return false;
        }

        // Create or return and existing renderer associated with VideoSink
        long renderer = getOrCreateVideoSinkRenderer(renderer_value);
        Log.d(TAG, "attachMediaStream: calling for " + renderer);
        AttachMediaStream(stream_value.peerId(), stream_value.label(), renderer);
        return true;
    }

    // Detach media stream from video sink
    public void unattachMediaStream(VideoSink renderer_value, MediaStream stream_value) {
        // Get existing renderer associated with VideoSink
        long renderer = getVideoSinkRenderer(renderer_value);
        Log.d(TAG, "unattachMediaStream: calling for " + renderer);
        // A sink never attached, or any sink once released, yields 0 and nothing reaches native
        // code; unlike attach, only null label or peer id are refused here, and empty strings pass
        // through.
        if (0 != renderer) {
            if (null != stream_value && null != stream_value.peerId() && stream_value.label() != null) {
                UnAttachMediaStream(stream_value.peerId(), stream_value.label(), renderer);
            }
        }
    }

    /**
     * The cached flag follows the request because SetMute returns nothing to confirm it.
     */
    public boolean mute() {
        if (released) return releasedIssue("mute");
        isMuted = true;
        SetMute(true);
        return true;
    }
    /**
     * Per-peer mute is not cached; the native result is returned as is.
     */
    public boolean mute(String peer) {
        if (released) return releasedIssue("mute");
        return SetMutePeer(peer, true);

    }

    public boolean unMute() {
        if (released) return releasedIssue("unMute");
        isMuted = false;
        SetMute(false);
        return true;
    }
    public boolean unMute(String peer) {
        if (released) return releasedIssue("unMute");
        return SetMutePeer(peer, false);
    }

    /**
     * Returns false on a released engine, which reads the same as not muted.
     */
    public boolean isMuted() {
        if (released) return releasedIssue("isMuted");
        return isMuted;
    }
    public boolean isMuted(String peer) {
        if (released) return releasedIssue("isMuted");
        return IsMuted(peer);
    }

    /**
     * The status is cached before the native call, so it changes even when SetMuteOutput returns
     * false.
     */
    public boolean muteOutput(boolean status) {
        if (released) return releasedIssue("muteOutput");
        isOutputMuted = status;
        return SetMuteOutput(status);
    }

    public boolean isOutputMuted() {
        if (released) return releasedIssue("isOutputMuted");
        return isOutputMuted;
    }

    /**
     * Same caching as muteOutput: the flag is kept even when native code returns false.
     */
    public boolean setTransparentMode(boolean status) {
        if (released) return releasedIssue("setTransparentMode");
        isTransparentMode = status;
        return SetTransparentMode(status);
    }
    public boolean isTransparentMode() {
        if (released) return releasedIssue("isTransparentMode");
        return isTransparentMode;
    }

    /**
     * Native code fills the caller's map; on a released engine the map is left untouched.
     */
    public void fetchTalkingLevels(HashMap<String, Float> map) {
        if (released) {
            releasedIssue("fetchTalkingLevels");
            return;
        }

        FetchTalkingLevels(map);
    }

    /**
     * NaN marks a released engine, keeping it apart from a real level of 0.
     */
    public double fetchTalkingLevel() {
        if (released) {
            releasedIssue("fetchTalkingLevel");
            return Double.NaN;
        }
        return FetchTalkingLevel();
    }

    /**
     * null stands for a released engine here, with no log entry.
     */
    public MediaStats getMediaStats(String userId) {
        if (released) return null;
        return GetMediaStats(userId);
    }

    /**
     * Like getMediaStats, a released engine gives null without logging.
     */
    public HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        if (released) return null;
        return GetAlarmsStatus();
    }

    /**
     * valueA is passed to native code as its listener argument.
     */
    public boolean createPeerConnection(String userId, boolean valueA) {
        if (released) return releasedIssue("createPeerConnection");
        return CreatePeerConnection(userId, valueA);
    }

    /**
     * Set from useMicrophone in the constructor; setListener sends its value only to native code
     * and leaves this field as it is.
     */
    protected boolean listener;
    public boolean setListener(boolean valueA) {
        if (released) return releasedIssue("setListener");
        return SetListener(valueA);
    }

    /**
     * Returns true at most once. Native results false, false, true give false, false, true; every
     * later call returns false without asking native code.
     */
    public boolean checkMasterStream() {
        if (released) return releasedIssue("checkMasterStream");
        if (master_stream_added) {
            return false;
        }

        if (CheckMasterStream()) {
            master_stream_added = true;
        }

        return master_stream_added;
    }

    public boolean createAnswer(String peer_id) {
        if (released) return releasedIssue("createAnswer");
        return CreateAnswer(peer_id);
    }

    /**
     * On a released engine this returns the log message from printException rather than null, so
     * null cannot be used to detect release.
     */
    public String setPeerDescription(String userId, long codecs, String type, String sdp) {
        if (released) return releasedIssueString("setPeerDescription");
        return SetPeerDescription(userId, codecs, type, sdp);
    }

    public boolean setPeerCandidate(String peer, String sdpMid, int sdpMLineIndex, String sdp) {
        if (released) return releasedIssue("setPeerCandidate");
        return SetPeerCandidate(peer, sdpMid, sdpMLineIndex, sdp);
    }


    /**
     * A known sink returns its stored pointer, or 0 for a stored null; a new sink gets a native
     * renderer that is stored even when it is 0, so creation is not retried for that sink.
     */
    private long getOrCreateVideoSinkRenderer(VideoSink renderer) {
        if (released) return releasedIssueLong("getOrCreateVideoSinkRenderer");

        if (videoSinks.containsKey(renderer)) {
            Long nativeRenderer = videoSinks.get(renderer);
            if (null == nativeRenderer) {
                return 0;
            } else {
                return nativeRenderer;
            }
        } else {
            long nativeRenderer = CreateVideoSinkRenderer(renderer);
            videoSinks.put(renderer, nativeRenderer);
            return nativeRenderer;
        }
    }

    /**
     * Lookup only: unknown sinks and a released engine both give 0, which unattachMediaStream
     * treats as no renderer.
     */
    private long getVideoSinkRenderer(VideoSink renderer) {
        if (released) return releasedIssueLong("getVideoSinkRenderer");

        if (videoSinks.containsKey(renderer)) {
            Long nativeRenderer = videoSinks.get(renderer);
            if (null == nativeRenderer) {
                return 0;
            } else {
                return nativeRenderer;
            }
        } else {
            return 0;
        }
    }

    /**
     * The native boolean result is ignored; true only means the engine was not released.
     */
    public boolean setCryptoDelegate(AbstractNativeMediaCryptoCallback cryptoDelegate) {
        if (released) return releasedIssue("setCryptoDelegate");

        SetCryptoDelegate(cryptoDelegate);

        return true;
    }

    //
    // Callback from JNI
    //

    public void onPeerConnectionError(String userId, String err) {

        // Only the exact text PeerConnectionDisconnectedError maps to the disconnected type; any
        // other text, null included, becomes PeerConnectionFailedError. The throw and catch only
        // build the exception passed to the listener.
        String message = err + " for peer " + userId;
        try {
            if ("PeerConnectionDisconnectedError".equals(err)) {
                throw new PeerConnectionDisconnectedError(message);
            } else {
                throw new PeerConnectionFailedError(message);
            }
        } catch (Exception e) {
            mStreamListener.onPeerConnectionError(userId, e);
        }
    }

    /**
     * Wraps the native descriptor in a MediaStream of the default type before handing it to the
     * listener.
     */
    public void onStreamAdded(String peerId, long descriptor) {
        Log.d(TAG, "Java stream added");
        MediaStream stream = new MediaStream(peerId, descriptor);
        mStreamListener.onStreamAdded(peerId, stream);
    }

    public void onStreamUpdated(String peerId, long descriptor) {
        Log.d(TAG, "Java stream updated");
        MediaStream stream = new MediaStream(peerId, descriptor);
        mStreamListener.onStreamUpdated(peerId, stream);
    }

    /**
     * The listener is told only the peer id.
     */
    public void onStreamRemoved(String peerId, long descriptor) {
        Log.d(TAG, "Java stream removed");
        MediaStream stream = new MediaStream(peerId, descriptor);
        mStreamListener.onStreamRemoved(peerId);
    }

    /**
     * Like onStreamAdded, but the stream is typed ScreenShare so the listener can tell it apart
     * from camera streams.
     */
    public void onScreenStreamAdded(String peerId, long descriptor) {
        Log.d(TAG, "Java stream added corresponding to screen");
        MediaStream stream = new MediaStream(peerId, descriptor, MediaStreamType.ScreenShare);
        mStreamListener.onScreenStreamAdded(peerId, stream);
    }

    public void onScreenStreamRemoved(String peerId, long descriptor) {
        Log.d(TAG, "Java stream removed corresponding to screen");
        MediaStream stream = new MediaStream(peerId, descriptor, MediaStreamType.ScreenShare);
        mStreamListener.onScreenStreamRemoved(peerId);
    }

    /**
     * Rejected at once when released; otherwise the native dump is made on the SDK thread after
     * any work already queued there, and the promise resolves with a wrapper around the returned
     * pointer.
     */
    public Promise<DvcClientDump> createDvcClientDump() {
        if (released) return Promise.reject(new IllegalStateException("MediaEngine released"));

        return new Promise<>((solver) -> {
            // Checked again when the promise body runs, in case stop() came first.
            if (!released) {
                mHandler.post(() -> {
                    long pointer = CreateClientDump();
                    solver.resolve(new DvcClientDump(pointer));
                });
            } else {
                Promise.reject(solver, new IllegalStateException("MediaEngine released"));
            }
        });
    }

    //
    //EglBase
    //
    public EglBase getEglBase() {
        // Returns the current base, which initVideoCapturer may replace through resetEglContext;
        // onEglBaseRecreated reports each replacement.
        return eglBase;
    }

    //
    // Native functions
    //

    private native boolean Init(Context context, String platform, EglBaseInteracts.Context contextEgl,
                                VideoCapturer videoCapturer, VideoEncoderFactory videoEncoderFactory,
                                VideoDecoderFactory videoDecoderFactory, AbstractNativeMediaCryptoCallback mediaCrypto, long adm);

    /**
     * Called from stop() on the SDK thread, guarded by released.
     */
    private native boolean Release();

    /**
     * The returned pointer is stored in videoSinks and freed only through FreeVideoSinkRenderer.
     */
    private native long CreateVideoSinkRenderer(VideoSink videoSink);

    private native void FreeVideoSinkRenderer(long pointer);

    private native void AttachMediaStream(String peerId, String label, long videoSinkNativePointer);

    private native void UnAttachMediaStream(String peerId, String label, long videoSinkNativePointer);

    private native void SetMute(boolean value);

    private native boolean SetMutePeer(String userId, boolean value);

    private native boolean IsMuted(String userId);

    private native boolean SetMuteOutput(boolean value);

    private native boolean SetTransparentMode(boolean value);

    private native void FetchTalkingLevels(HashMap<String, Float> map);

    private native double FetchTalkingLevel();

    private native MediaStats GetMediaStats(String userId);

    private native HashMap<DvcAlarm, DvcSeverity> GetAlarmsStatus();

    private native boolean CreateAnswer(String userId);

    private native void StartVideo(long capturerNativePointer);

    private native void StartScreenShare(long capturerNativePointer);

    private native void StopVideo();

    private native void StopScreenShare();

    /**
     * Returns the native source pointer that VideoSource wraps and that StartVideo or
     * StartScreenShare later receive.
     */
    private native long CreateVideoSource(boolean screenShareStream);

    private native String SetPeerDescription(String userId, long capAndTrans, String type, String sdp);

    private native boolean SetPeerCandidate(String userId, String sdpMid, int sdpMLineIndex, String sdp);

    private native boolean CreatePeerConnection(String userId, boolean listener);

    private native boolean SetListener(boolean value);

    private native boolean CheckMasterStream();

    private native boolean StartAudio();

    private native boolean StopAudio();

    private native long CreateClientDump();

    private native boolean SetCryptoDelegate(AbstractNativeMediaCryptoCallback mediaCrypto);

    public static native String getSDPVersion();

    //
    // Callback from the native engine
    //

    /**
     * The native engine received a candidate
     * @param peerId
     * @param candidates
     */
    public abstract void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates);

    /**
     * The ICE gathering has finished for this peer
     * @param peerId
     */
    public abstract void onIceGatheringComplete(String peerId);

    /**
     * A session has been generated for the native engine
     * @param peerId
     * @param type
     * @param sdp
     */
    public abstract void onSessionCreated(String peerId, String type, String sdp);

    /**
     * Called by resetEglContext, once during construction and again whenever initVideoCapturer has
     * to recreate the context.
     */
    protected abstract void onEglBaseRecreated(EglBase eglBase);


    //
    // Internals
    //

    /**
     * Block the waiting of this CountDownLatch, at most 5s
     * @param latch
     */
    private void waitFor(CountDownLatch latch) {
        // The timeout result is discarded and an interrupt is only printed, so the caller cannot
        // tell whether the latch reached zero.
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each releasedIssue helper logs through printException and returns the neutral value of its
     * own type.
     */
    private boolean releasedIssue(String function) {
        printException(function);
        return false;
    }

    private int releasedIssueInteger(String function) {
        printException(function);
        return 0;
    }

    private long releasedIssueLong(String function) {
        printException(function);
        return 0;
    }

    private double releasedIssueDouble(String function) {
        printException(function);
        return 0;
    }

    private String releasedIssueString(String function) {
        return printException(function);
    }

    /**
     * Throws and catches so Log.e records a stack trace that shows which call reached a released
     * engine; the message is returned for releasedIssueString.
     */
    private String printException(String function) {
        try {
            throw new IllegalStateException(function + " could not go through, the object is released");
        } catch (Exception e) {
            Log.e(TAG, "printException ", e);
            return e.getMessage();
        }
    }

    /**
     * Stream listener of streams, going through JNI
     */
    public interface StreamListener {
        /**
         * Callback to specify a new normal stream has been added to specific user
         * @param userId
         * @param mediaStream
         */
        void onStreamAdded(String userId, MediaStream mediaStream);

        /**
         * Callback to specify a normal stream has been updated to specific user
         * @param userId
         * @param mediaStream
         */
        void onStreamUpdated(String userId, MediaStream mediaStream);

        /**
         * Callback to specify a normal stream has been removed to specific user
         * @param userId
         */
        void onStreamRemoved(String userId);

        /**
         * Callback to specify a new screen share stream has been added to specific user
         * @param userId
         * @param mediaStream
         */
        void onScreenStreamAdded(String userId, MediaStream mediaStream);

        /**
         * Callback to specify a screen share stream has been removed to specific user
         * @param userId
         */
        void onScreenStreamRemoved(String userId);

        /**
         * Oops an error
         * @param userId
         * @param e
         */
        void onPeerConnectionError(String userId, Throwable e);

        /**
         * The engine has been released, and you will not be able to call further methods from it
         */
        void onShutdown();

        /**
         * The native engine received a candidate
         * @param peerId
         * @param candidates
         */
        void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates);
    }
}
