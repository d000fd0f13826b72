package ch.sunrise.sunrisetv.mvp.base;

/**
 * A view driven by a presenter.
 */
public interface MvpView {

    /**
     * Called when the view has been attached to its presenter.
     */
    default void attach() {
    }
}
