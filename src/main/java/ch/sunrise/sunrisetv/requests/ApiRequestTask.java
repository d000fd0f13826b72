package ch.sunrise.sunrisetv.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.ErrorResponse;
import ch.sunrise.sunrisetv.network.interceptor.ErrorInterceptor;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import callbacks.ResponseCallback;
import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.task.BackendRequestTask;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.util.StreamUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements a BackendRequestTask using GSON
 */
public class ApiRequestTask<T extends ResponseBase> extends BackendRequestTask {

    private static final String TAG = ApiRequestTask.class.getName();

    protected final Class<T> modelClass;
    /**
     * Made once per task and returned for every failed parse, so all failures share this instance.
     * It stays null if the model class cannot be instantiated.
     */
    private T fallbackResult = null;

    /**
     * Raw body of the last parsed response, kept so doInBackground can read the server's error
     * detail when the request fails.
     */
    private String responseBody;

    /**
     * Creates a api request task
     *
     * @param context    the context to use
     * @param url        the url to use
     * @param cls        the class to serialize the result with
     * @param callback   the callback to use
     */
    @SuppressWarnings("unchecked")
    public ApiRequestTask(Context context, String url, Class<T> cls, ResponseCallback<ResponseBase> callback) {
        super(context, url, callback);
        modelClass = cls;
        CellularBackend.ResultFormat format = CellularBackend.ResultFormat.JSON;

        try {
            // Needs an accessible no-argument constructor on the model class. Otherwise it is only
            // logged, and createErrorResponse then returns null.
            fallbackResult = (T) (cls.newInstance());
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException occurred", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException occurred", e);
        }

        // Runs inside the constructor, before subclass fields are initialized, so overrides must
        // not rely on their own instance fields.
        setupHeaders();
    }

    /**
     * Checks if the modelClass matches the serializer
     *
     * @param cls the class to check against
     * @return a boolean value, true if modelClass and serializer class are the same
     */
    @SuppressWarnings("unused")
    public boolean matchesModelClass(Class cls) {
        return cls != null && modelClass != null && modelClass.equals(cls);
    }

    /**
     * Updates the url this ApiTask will request
     *
     * @param url the url to assign for this task
     */
    @SuppressWarnings("unused")
    public void loadUrl(String url) {
        setUrl(url);
    }

    /**
     * Executes this task on the serial executor
     *
     * @param args arguments for the api task
     */
    @SuppressWarnings("unused")
    public void executeSerially(Boolean... args) {
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, args);
    }

    public Class getModelClass() {
        return modelClass;
    }

    /**
     * Sets the format of the result data from the api
     *
     * @param format the response format
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    @Override
    public void setResponseFormat(CellularBackend.ResultFormat format) {
        super.setResponseFormat(format);
    }

    /**
     * Adds headers to an existing set of {@link Map} of headers
     *
     * @param headers to be added
     */
    public void addHeaders(Map<String, String> headers) {
        // A non-empty existing map is changed in place. Otherwise the given map itself becomes the
        // header map.
        Map<String, String> existingHeaders = getHeaders();
        if (existingHeaders != null && existingHeaders.size() > 0) {
            existingHeaders.putAll(headers);
        } else {
            setHeaders(headers);
        }
    }

    /**
     * Creates a copy of this {@link ApiRequestTask} that uses the given context
     *
     * @param context context to be used
     * @return an instance of {@link ApiRequestTask}
     */
    @SuppressWarnings("unchecked")
    public ApiRequestTask withContext(Context context) {
        // Built through the constructor so headers and the fallback result are created again;
        // subclasses override this to keep their type and headers.
        ApiRequestTask newModel = new ApiRequestTask(context, getUrl(), getModelClass(), callback);
        copyTo(newModel);
        return newModel;
    }

    protected void setupHeaders() {

    }

    @Override
    protected ResponseBase parseJson(JSONObject json) {

        try {
            // Stored before parsing so that failure tracking can still read the body when parsing
            // throws.
            responseBody = json.toString();
            return GsonUtils.getGson().fromJson(responseBody, modelClass);
        } catch (com.google.gson.JsonSyntaxException exception) {
            Log.e(TAG, "Error parsing data: " + exception.getMessage());
        }

        return createErrorResponse();
    }

    @Override
    protected ResponseBase doInBackground(Boolean... shouldPipeResult) {
        ResponseBase result = super.doInBackground(shouldPipeResult);

        // Prefers the server's error detail from the raw body and falls back to the error code
        // name when none can be parsed.
        if (!result.isRequestSuccess()) {
            AnalyticsTracker tracker = SunriseTvApplication.getAppComponent().getAnalyticsTracker();
            ErrorResponse errorResponse = ErrorInterceptor.parseErrorResponse(responseBody);
            String errorResponseDetail = errorResponse != null ? errorResponse.getDetail() : result.getErrorCode().name();

            tracker.trackApiFailure(context, result.getHttpStatus(), errorResponseDetail, getMethod().name(), getUrl());
        }

        return result;
    }

    @Override
    protected ResponseBase parseStream(InputStream stream) {
        // The whole stream is read into a string first so the body stays available for error
        // tracking.
        responseBody = StreamUtils.readStream(stream);

        try {
            return GsonUtils.getGson().fromJson(responseBody, modelClass);
        } catch (com.google.gson.JsonSyntaxException exception) {
            Log.e(TAG, "Error parsing data: " + exception.getMessage());
        }

        return createErrorResponse();
    }

    @Override
    protected ResponseBase createErrorResponse() {
        return fallbackResult;
    }
}
