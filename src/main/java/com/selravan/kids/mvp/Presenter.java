package com.selravan.kids.mvp;

/**
 * A presenter that drives one view. The view is attached when its screen is ready and detached
 * when the screen goes away, after which the presenter must not call it.
 */
public interface Presenter<V> {
    void attachView(V view);

    void detachView();
}
