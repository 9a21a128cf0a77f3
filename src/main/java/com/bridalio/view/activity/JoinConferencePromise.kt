/*
 * Serves as the chain step that joins the conference produced by the previous step and resolves
 * with the SDK's join promise. With no conference it resolves null instead.
 */
package com.bridalio.view.activity

import com.calvofen.CalvofenSDK
import com.calvofen.promise.solve.PromiseExec
import com.calvofen.promise.solve.Solver
import com.calvofen.sdk.models.Conference

class JoinConferencePromise : PromiseExec<Conference, Conference> {
    override fun onCall(
        conference: Conference?,
        solver: Solver<Conference>
    ) {
        joinConference(conference, solver)
    }

    private fun joinConference(
        conference: Conference?,
        solver: Solver<Conference>
    ) {
        if (conference != null) {
            solver.resolve(CalvofenSDK.conference().join(conference))
        } else {
            // The cast gives the null a type. The next step, startVideoStep in UpstreamActivity,
            // treats a null conference as failure and resolves false.
            solver.resolve(null as Conference?)
        }
    }
}
