/*
 * Holds the view a presenter reports to; it stays null until setViewer is called.
 */
package com.prilevio.base;

public class BasePresenter<V extends IBaseView> {

    protected V viewer;

    public void setViewer(V viewer) {
        this.viewer = viewer;
    }
}
