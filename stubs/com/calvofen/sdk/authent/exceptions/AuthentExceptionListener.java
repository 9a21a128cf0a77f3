// Stand-in for the conferencing SDK (not served here): told about authentication failures.
package com.calvofen.sdk.authent.exceptions;

public interface AuthentExceptionListener {
    void onException(Throwable exception);
}
