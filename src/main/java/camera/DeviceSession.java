package camera;

import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;

import java.util.ArrayList;
import java.util.List;

import app.camera.data.EventPayload;

/**
 * The camera's files: delete one, or download it to the phone (which may be cancelled).
 */
public class DeviceSession {
    private final ICatchWificamSession cameraSession;
    /**
     * Volatile because cancelDownload is called from another thread while downloadFile blocks.
     */
    private volatile boolean cancelled;

    public DeviceSession(ICatchWificamSession cameraSession) {
        this.cameraSession = cameraSession;
    }

    /**
     * Copies the payload's fields into the SDK's file type for delete and download.
     */
    public static ICatchFile toFile(EventPayload file) {
        return new ICatchFile(file.getFileHandle(), file.getFileType(), file.getFilePath(), file.getFileName(),
                file.getFileSize(), file.getFileWidth(), file.getFileHeight(), file.getFileProtection());
    }

    /** The camera's videos, as the playback list shows them. */
    public List<EventPayload> listVideos() {
        // Empty when the session has no valid control client.
        List<EventPayload> videos = new ArrayList<EventPayload>();
        ICatchWificamControl control = control();
        if (control == null) {
            return videos;
        }
        for (ICatchFile f : control.listFiles()) {
            // Only files of the video type are listed; every other type is skipped.
            if (f.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
                videos.add(new EventPayload(f.getFileHandle(), f.getFileType(), f.getFilePath(), f.getFileName(),
                        f.getFileSize(), "", 0, f.getFileWidth(), f.getFileHeight(), f.getFileProtection(), 0));
            }
        }
        return videos;
    }

    /**
     * Null when the session is no longer valid; callers treat that as failure.
     */
    private ICatchWificamControl control() {
        try {
            return cameraSession.getControlClient();
        } catch (IchInvalidSessionException e) {
            return null;
        }
    }

    public boolean deleteFile(EventPayload file) {
        ICatchWificamControl control = control();
        return control != null && control.deleteFile(toFile(file));
    }

    /** Blocks until the file is at localPath; false when it failed or was cancelled meanwhile. */
    public boolean downloadFile(EventPayload file, String localPath) {
        // Reset on each start, so a cancel only counts for the download already running.
        cancelled = false;
        ICatchWificamControl control = control();
        boolean done = control != null && control.downloadFile(toFile(file), localPath);
        // A download that finishes after a cancel still reports false.
        return done && !cancelled;
    }

    /** Marks the running download as cancelled; its partial file is the caller's to remove. */
    public boolean cancelDownload() {
        cancelled = true;
        return true;
    }
}
