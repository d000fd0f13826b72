/*
 * Pairs the Broadcast that was deleted with the Retrofit Response of the delete call. Both are set
 * only through the constructor and are not checked for null.
 */
package ch.sunrise.sunrisetv.model;

import retrofit2.Response;

public class RecordingDeleteResponse {

    private Broadcast mDeletedBroadcast;
    private Response<PvrDeleteAsset> mResponse;

    public RecordingDeleteResponse(Broadcast deletedBroadcast, Response<PvrDeleteAsset> response) {
        mDeletedBroadcast = deletedBroadcast;
        mResponse = response;
    }

    public Broadcast getDeletedBroadcast() {
        return mDeletedBroadcast;
    }

    public Response<PvrDeleteAsset> getResponse() {
        return mResponse;
    }
}
