/*
 * Only getTopLayoutVisibility reads state back; every other member sets either a visibility value
 * or the index text.
 */
package com.dravivia.icam.sportdv.app.panorama.View.Interface;

/**
 * What PhotoPbPresenter shows on the photo pager.
 */
public interface PhotoPbView {

    int getTopLayoutVisibility();

    void setTopLayoutVisibility(int visibility);

    void setIndexInfo(String indexInfo);

    void setBottomLayoutVisibility(int visibility);

    void setDownloadVisibility(int visibility);

    void setProgressVisibility(int vlaue);

    void setPreviousVisibility(int vlaue);

    void setNextVisibility(int vlaue);
}
