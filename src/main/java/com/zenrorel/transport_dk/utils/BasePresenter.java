/*
 * Holds a presenter's view through a weak reference, so getView returns null after detachView or
 * once the view is collected.
 */
package com.zenrorel.transport_dk.utils;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {

    private WeakReference<V> view;

    public void attachView(final V view) {
        this.view = new WeakReference<>(view);
    }

    public V getView() {
        return view == null ? null : view.get();
    }

    public void detachView() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }
}
