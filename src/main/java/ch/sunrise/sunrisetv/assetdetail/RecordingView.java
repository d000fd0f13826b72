/*
 * Screen contract fed by RecordingPresenterImpl: detail or PVR status on success, one error method
 * for each request, and a loading toggle.
 */
package ch.sunrise.sunrisetv.assetdetail;

import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.mvp.base.MvpView;

import retrofit2.Response;

public interface RecordingView extends MvpView {

    void showEpgDetail(EpgDetail detail);

    void showPvrStatus(PvrStatus pvrStatus);

    void showLoadError(Response response);

    void setLoading(boolean loading);

    void showPvrStatusError();
}
