/*
 * Callbacks for a server request: before it runs, on success with its response, or on failure with
 * only the request code.
 */
package com.ixrino.cloudmessage.operations;

public interface ServerConnectionListener
{
    void onPreExecute();
    void onSuccess(ServerResponse rs);
    void onFailure(int requestCode);
}
