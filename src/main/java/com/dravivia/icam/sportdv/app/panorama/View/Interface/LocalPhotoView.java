package com.dravivia.icam.sportdv.app.panorama.View.Interface;

/**
 * What LocalPhotoPresenter shows on the one-photo viewer.
 */
public interface LocalPhotoView {

    /** Shows the zoom rate as text on the zoom bar. */
    void setZoom(float zoom);

    /**
     * The file name of the photo, without its folder.
     */
    void setPhotoName(String photoName);

    /** Moves the zoom bar's slider to the zoom rate. */
    void setZoomProgress(float zoom);
}
