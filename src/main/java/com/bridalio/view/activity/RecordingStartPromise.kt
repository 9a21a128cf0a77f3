/*
 * Success step for recording start that resolves with the Boolean it received, null included,
 * unchanged, and does no other work.
 */
package com.bridalio.view.activity

import com.calvofen.promise.solve.PromiseExec
import com.calvofen.promise.solve.Solver

class RecordingStartPromise : PromiseExec<Boolean, Any> {
    override fun onCall(record: Boolean?, solver: Solver<Any>) {
        resolveRecordingStart(record, solver)
    }

    private fun resolveRecordingStart(
        record: Boolean?,
        solver: Solver<Any>
    ) {
        solver.resolve(record)
    }
}
