package ch.sunrise.sunrisetv.mvp.base;

/**
 * A presenter of the asset detail screen, bound to its view between attachView and detachView.
 */
public interface AssetDetailController<V> {

    void attachView(V view);

    /**
     * The presenter must drop its view here and stop updating it.
     */
    void detachView();
}
