/*
 * Turns Android Bluetooth and audio events into observer calls run on each caller's executor, and
 * groups every registration under a caller-chosen stop token. Adapter state, SCO audio state and,
 * below API 23, headset connections come from broadcasts registered with intentReceivers under
 * that token. The headset proxy and, from API 23, the SCO audio-device callbacks are kept in two
 * token-keyed maps guarded by this object's lock. stopObserve(token) undoes all three kinds for
 * that token, and observing again with the same token afterwards starts a fresh group.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Reports Bluetooth changes to observers on their executor: the headset profile proxy, the
 * adapter power state, headset connections and the SCO audio link. Everything observed under a
 * token stops with stopObserve(token).
 */
public class OsBluetoothHelper {
    private static final String TAG = "OsBluetoothHelper";

    private final Context context;
    private final NLog log;
    private final AudioManager audioManager;
    private final IntentReceivers intentReceivers;
    /**
     * Null on a device without Bluetooth; observeBluetoothHeadsetProxy then returns at once and
     * stopObserve skips closing proxies.
     */
    private final BluetoothAdapter adapter;

    /**
     * Audio-device callbacks per token, filled only on API 23 and up; read and written only while
     * holding this object's lock.
     */
    private final Map<Object, List<ScoDeviceCallback>> callbacksByToken = new HashMap<>();
    /**
     * The list instance per token doubles as a marker: listeners compare it by identity with the
     * list they captured, so a proxy that arrives after stopObserve removed the list, or after a
     * new list replaced it, is not kept.
     */
    private final Map<Object, List<BluetoothProfile>> proxiesByToken = new HashMap<>();

    /**
     * Construct
     * @param context The context
     * @param log The log instance to print with.
     */
    public OsBluetoothHelper(Context context, NLog log) {
        this.context = Objects.requireNonNull(context);
        this.log = Objects.requireNonNull(log);
        this.log.i(TAG, "Creating Bluetooth Helper");

        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.intentReceivers = new IntentReceivers(context);
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Report the headset profile proxy once connected, and null when it disconnects. Without a
     * Bluetooth adapter nothing is reported.
     */
    public void observeBluetoothHeadsetProxy(final Object stopToken, final Observer<BluetoothHeadset> observer, final Executor executor) {
        // The token keys the maps, so it must be non-null.
        Objects.requireNonNull(stopToken);
        if (adapter == null) {
            log.i(TAG, "No Bluetooth adapter");
            return;
        }
        final List<BluetoothProfile> proxies;
        // Get or create under the lock; repeated calls with one token share one list, so
        // stopObserve closes every proxy obtained under it.
        synchronized (this) {
            if (!proxiesByToken.containsKey(stopToken)) {
                proxiesByToken.put(stopToken, new ArrayList<>());
            }
            proxies = proxiesByToken.get(stopToken);
        }
        // The proxy arrives asynchronously, possibly after stopObserve has already run for this
        // token.
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile != BluetoothProfile.HEADSET) {
                    return;
                }
                synchronized (OsBluetoothHelper.this) {
                    // The list was removed or replaced, so this observation was stopped: close the
                    // proxy now rather than hold it, and report nothing.
                    if (proxiesByToken.get(stopToken) != proxies) {
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                        return;
                    }
                    // Recorded before the event is posted so that stopObserve can always close it.
                    proxies.add(proxy);
                }
                executor.execute(Task.create("OsBluetoothHelper: onServiceConnected", () -> observer.onEvent((BluetoothHeadset) proxy)));
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile != BluetoothProfile.HEADSET) {
                    return;
                }
                synchronized (OsBluetoothHelper.this) {
                    // After stopObserve no null is reported either.
                    if (proxiesByToken.get(stopToken) != proxies) {
                        return;
                    }
                }
                // The disconnected proxy stays in the list and is closed by stopObserve.
                executor.execute(Task.create("OsBluetoothHelper: onServiceDisconnected", () -> observer.onEvent(null)));
            }
        }, BluetoothProfile.HEADSET);
    }

    public void observeBluetoothAdapterState(Object stopToken, final Observer<BluetoothAdapterState> observer, Executor executor) {
        // A broadcast without EXTRA_STATE yields BluetoothAdapter.ERROR, which is passed to
        // BluetoothAdapterState as the state.
        intentReceivers.register(stopToken, BluetoothAdapter.ACTION_STATE_CHANGED,
                (intent, isSticky) -> observer.onEvent(
                        new BluetoothAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))),
                executor);
    }

    /**
     * From API 23 a headset is seen through the SCO audio devices it adds and removes: CONNECTED
     * once both its sink and its source are there, DISCONNECTED when either goes. Below, through the
     * headset profile's connection broadcasts.
     */
    public void observeBluetoothHeadsetConnectionState(Object stopToken, final Observer<BluetoothHeadsetConnectionState> observer, final Executor executor) {
        Objects.requireNonNull(stopToken);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each call gets its own callback, so its sink, source and connected state are not
            // shared with other observers.
            ScoDeviceCallback callback = new ScoDeviceCallback(observer, executor);
            synchronized (this) {
                // Added before registering: if stopObserve runs between these two steps, the
                // callback is already cancelled, so once registered it posts nothing.
                add(callbacksByToken, stopToken, callback);
            }
            // A null handler delivers callbacks on the main looper; they are re-posted to executor.
            audioManager.registerAudioDeviceCallback(callback, null);
        } else {
            // Missing EXTRA_STATE becomes BluetoothAdapter.ERROR; the device extra is passed on as
            // read, possibly null.
            intentReceivers.register(stopToken, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                    (intent, isSticky) -> observer.onEvent(new BluetoothHeadsetConnectionState(
                            intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothAdapter.ERROR),
                            (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))),
                    executor);
        }
    }

    public void observeBluetoothScoAudioState(Object stopToken, final Observer<BluetoothScoAudioState> observer, Executor executor) {
        // The sticky flag from the receiver is handed to the state object along with the SCO
        // state, which defaults to SCO_AUDIO_STATE_ERROR when absent.
        intentReceivers.register(stopToken, AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED,
                (intent, isSticky) -> observer.onEvent(new BluetoothScoAudioState(
                        intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR), isSticky)),
                executor);
    }

    /**
     * Holds the same lock as the observe methods, so the maps change atomically with respect to
     * them.
     */
    public synchronized void stopObserve(Object stopToken) {
        Objects.requireNonNull(stopToken);
        intentReceivers.unregister(stopToken);

        List<ScoDeviceCallback> callbacks = callbacksByToken.remove(stopToken);
        if (callbacks != null) {
            for (ScoDeviceCallback callback : callbacks) {
                // Cancel comes first so that a callback already running on another thread stops
                // posting; tasks already handed to the executor still run.
                callback.cancel();
                audioManager.unregisterAudioDeviceCallback(callback);
            }
        }

        List<BluetoothProfile> proxies = proxiesByToken.remove(stopToken);
        // Proxies are only ever added when an adapter exists, so the adapter check only guards the
        // close call.
        if (proxies != null && adapter != null) {
            for (BluetoothProfile proxy : proxies) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
            }
        }
    }

    /**
     * Get-or-create list for a key; callers must hold this object's lock.
     */
    private static <T> void add(Map<Object, List<T>> map, Object token, T value) {
        List<T> list = map.get(token);
        if (list == null) {
            list = new ArrayList<>();
            map.put(token, list);
        }
        list.add(value);
    }

    /**
     * Pairs the SCO sink and source of a headset. Cancelled callbacks queue nothing more.
     */
    private static final class ScoDeviceCallback extends AudioDeviceCallback {
        private final Observer<BluetoothHeadsetConnectionState> observer;
        private final Executor executor;
        /**
         * Latest SCO output and input seen; each is kept across calls until a disconnect clears
         * them.
         */
        private AudioDeviceInfo sink;
        private AudioDeviceInfo source;
        /**
         * Ensures CONNECTED is posted once per pairing, not on every later add.
         */
        private boolean connected;
        /**
         * Volatile because cancel is called from stopObserve on any thread while post reads the
         * flag on the callback thread.
         */
        private volatile boolean cancelled;

        ScoDeviceCallback(Observer<BluetoothHeadsetConnectionState> observer, Executor executor) {
            this.observer = observer;
            this.executor = executor;
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            // On registration the platform reports devices already present, so a headset connected
            // beforehand yields CONNECTED right away.
            for (AudioDeviceInfo device : addedDevices) {
                if (device.getType() != AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    continue;
                }
                // Example: added [SCO sink, built-in mic, SCO source] sets sink and source, skips
                // the mic, and posts CONNECTED once.
                if (device.isSink()) {
                    sink = device;
                }
                if (device.isSource()) {
                    source = device;
                }
            }
            // With only the sink seen so far, nothing is posted; a later call bringing the source
            // completes the pair.
            if (!connected && sink != null && source != null) {
                connected = true;
                post(BluetoothHeadsetConnectionState.State.CONNECTED);
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            boolean removed = false;
            for (AudioDeviceInfo device : removedDevices) {
                // Removal of any SCO device, in either direction, counts.
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    removed = true;
                }
            }
            // A removal while not connected is ignored and leaves sink and source as they were.
            if (removed && connected) {
                connected = false;
                // Posted before clearing because post reads sink and source, so the event names
                // the devices that went away.
                post(BluetoothHeadsetConnectionState.State.DISCONNECTED);
                sink = null;
                source = null;
            }
        }

        private void post(BluetoothHeadsetConnectionState.State state) {
            if (cancelled) {
                return;
            }
            // Built now on the callback thread, capturing sink and source, so clearing them
            // afterwards does not change the event.
            final BluetoothHeadsetConnectionState event = new BluetoothHeadsetConnectionState(state, sink, source);
            executor.execute(Task.create("OsBluetoothHelper: SCO device " + state, () -> observer.onEvent(event)));
        }
    }
}
