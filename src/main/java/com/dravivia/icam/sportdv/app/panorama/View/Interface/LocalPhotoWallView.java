package com.dravivia.icam.sportdv.app.panorama.View.Interface;

import android.view.View;

import com.dravivia.icam.sportdv.app.panorama.Adapter.LocalPhotoWallGridAdapter;
import com.dravivia.icam.sportdv.app.panorama.Adapter.LocalPhotoWallListAdapter;

/**
 * What LocalPhotoWallPresenter shows on the local photo wall: a grid or a list of the photos.
 */
public interface LocalPhotoWallView {

    /** Visibility of the list and its layout. */
    void setLayoutVisibility(int visibility);

    /**
     * The adapter behind the grid of photos.
     */
    void setGridAdapter(LocalPhotoWallGridAdapter gridImageAdapter);

    void setListAdapter(LocalPhotoWallListAdapter listImageAdapter);

    /** The date of the first photo in sight. */
    void setHeaderText(String text);

    /** The list row showing the photo whose path is the tag, or null when it is out of sight. */
    View findListViewByTag(String tag);

    /**
     * Visibility of the grid of photos.
     */
    void setGridVisibility(int visibility);

    /**
     * The grid cell showing the photo whose path is the tag.
     */
    View findGridViewByTag(String tag);

    void setListSelection(int position);

    void setGridSelection(int position);

    /**
     * The menu icon, given as a drawable resource id.
     */
    void setMenuIcon(int resId);
}
