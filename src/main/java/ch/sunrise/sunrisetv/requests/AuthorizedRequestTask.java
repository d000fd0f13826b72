/*
 * Sends API requests with a bearer Authorization header built from the stored token; parsing and
 * failure tracking come from ApiRequestTask.
 */
package ch.sunrise.sunrisetv.requests;

import android.content.Context;

import callbacks.ResponseCallback;
import de.obvovan.lib.backend.response.ResponseBase;

/**
 * An {@link ApiRequestTask} that sends a bearer authorization header.
 */
public class AuthorizedRequestTask<T extends ResponseBase> extends ApiRequestTask {

    public AuthorizedRequestTask(Context context, String url, Class cls, ResponseCallback callback) {
        super(context, url, cls, callback);
    }

    /**
     * Runs from the ApiRequestTask constructor, before this class's constructor body, and replaces
     * any headers already set.
     */
    @Override
    protected void setupHeaders() {
        super.setupHeaders();
        RequestHeaders requestHeaders = new RequestHeaders();
        requestHeaders.withAuthorization();

        setHeaders(requestHeaders.getHeaders());
    }

    @Override
    public AuthorizedRequestTask withContext(Context context) {
        // Going through the constructor reads the token again for the new task.
        AuthorizedRequestTask newModel = new AuthorizedRequestTask<>(context, getUrl(), getModelClass(), callback);
        copyTo(newModel);
        return newModel;
    }
}
