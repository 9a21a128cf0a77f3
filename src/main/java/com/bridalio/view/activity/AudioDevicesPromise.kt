/*
 * Serves as one step in the stream setup promise chain. It receives whether video started and
 * resolves with the SDK's audio device list when that is true, and with null otherwise.
 */
package com.bridalio.view.activity

import com.calvofen.CalvofenSDK
import com.calvofen.audio2.devices.MediaDevice
import com.calvofen.promise.Promise
import com.calvofen.promise.solve.PromiseExec
import com.calvofen.promise.solve.Solver

class AudioDevicesPromise : PromiseExec<Boolean, List<MediaDevice<Any>>> {
    override fun onCall(connected: Boolean?, solver: Solver<List<MediaDevice<Any>>>) {
        enumerateAudioDevices(connected, solver)
    }

    @Suppress("UNCHECKED_CAST")
    private fun enumerateAudioDevices(
        connected: Boolean?,
        solver: Solver<List<MediaDevice<Any>>>
    ) {
        // A null input counts as false, so only an explicit true leads to a device enumeration.
        if (connected != null && connected) {
            solver.resolve(CalvofenSDK.audio().enumerateDevices() as Promise<List<MediaDevice<Any>>>)
        } else
            solver.resolve(null as List<MediaDevice<Any>>?)
    }
}
