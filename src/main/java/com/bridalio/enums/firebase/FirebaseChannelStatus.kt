/*
 * Defines seven channel states, each pairing a code 0–6 with a text label.
 */
package com.bridalio.enums.firebase

enum class FirebaseChannelStatus(val statusCode: Int, val statusMsg : String) {
    IDLE(0, "idle"),
    STARTING(1,"starting"),
    READY(2,"ready"),
    STREAMING(3,"streaming"),
    SYSTEM_STOP(4,"system-stop"),
    USER_STOP(5,"user-stop"),
    FAIL(6,"fail")
}
