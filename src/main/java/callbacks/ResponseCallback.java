package callbacks;

/**
 * Receives the result of an asynchronous request (backend request, NTP time, config update).
 *
 * @param <T> type of the result
 */
public interface ResponseCallback<T> {

    /**
     * Called once the request has finished (by the tasks on the main thread).
     *
     * @param response the result, or an error/fallback result of the request
     */
    void onResult(T response);
}
