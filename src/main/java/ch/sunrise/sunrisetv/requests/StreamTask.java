/*
 * Requests stream data as a Stream model, sending a JSON content type plus the stored auth and
 * pairing tokens.
 */
package ch.sunrise.sunrisetv.requests;

import android.content.Context;

import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import callbacks.ResponseCallback;
import de.obvovan.lib.backend.response.ResponseBase;

public class StreamTask extends ApiRequestTask<Stream> {

    public StreamTask(Context context, String url, ResponseCallback<ResponseBase> callback) {
        super(context, url, Stream.class, callback);
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();
        RequestHeaders requestHeaders = new RequestHeaders();
        requestHeaders.withJsonContentType();
        requestHeaders.withAuthToken();
        requestHeaders.withPairingToken();

        // Replaces any earlier headers; because the base constructor calls this, the tokens are
        // read once, when the task is created.
        setHeaders(requestHeaders.getHeaders());
    }

    @Override
    public StreamTask withContext(Context context) {
        StreamTask newModel = new StreamTask(context, getUrl(), callback);
        copyTo(newModel);
        return newModel;
    }
}
