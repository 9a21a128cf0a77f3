/*
 * Pass-through step, used after switching cameras in UpstreamActivity, that resolves with the
 * Boolean it received, null included, and does no other work.
 */
package com.bridalio.view.activity

import com.calvofen.promise.solve.PromiseExec
import com.calvofen.promise.solve.Solver

class ResolveBooleanPromise : PromiseExec<Boolean, Any> {
    override fun onCall(
        `object`: Boolean?,
        solver: Solver<Any>
    ) {
        resolveBoolean(`object`, solver)
    }

    private fun resolveBoolean(
        cameraSwitch: Boolean?,
        solver: Solver<Any>
    ) {
        solver.resolve(cameraSwitch)
    }
}
