// Stand-in for the conferencing SDK (not served here): asked by the application for a fresh access
// token.
package com.calvofen.sdk.authent.token;

public interface RefreshTokenCallback {
    String refresh();
}
