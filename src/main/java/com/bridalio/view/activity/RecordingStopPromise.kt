/*
 * Success step for recording stop that resolves with the Boolean it received, null included,
 * unchanged, and does no other work.
 */
package com.bridalio.view.activity

import com.calvofen.promise.solve.PromiseExec
import com.calvofen.promise.solve.Solver

class RecordingStopPromise : PromiseExec<Boolean, Any> {
    override fun onCall(stopRecord: Boolean?, solver: Solver<Any>) {
        resolveRecordingStop(stopRecord, solver)
    }

    private fun resolveRecordingStop(
        stopRecord: Boolean?,
        solver: Solver<Any>
    ) {
        solver.resolve(stopRecord)
    }
}
