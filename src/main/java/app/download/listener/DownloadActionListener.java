package app.download.listener;

import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import java.util.ArrayList;

/**
 * Told when a grid cell's media is opened: the whole list, the item and its position.
 */
public interface DownloadActionListener {
    /**
     * allMedia is the whole list and currentMedia is the opened cell's item.
     */
    void onAction(ArrayList<AmbaDownloadInfo> allMedia, AmbaDownloadInfo currentMedia, int position);
}
