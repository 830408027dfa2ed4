/*
 * download first fills the shared progress map with one entry per file, sized from each file's
 * size on the camera. A background thread then fetches the files in list order. For each file, a
 * second thread runs the camera download while the first one polls the target file's length every
 * 50 ms and posts progress. Writers change the map only while holding its lock.
 */
package app.flow;

import android.os.Handler;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads camera files into a folder, one after another on its own thread. While a file comes
 * in, its progress (bytes on disk against the file's size) is posted as MESSAGE_PROGRESS; at the
 * end MESSAGE_DONE carries arg1 = files downloaded, arg2 = files asked for.
 */
public class DownloadManager {
    public static final int MESSAGE_PROGRESS = 0x1201;
    public static final int MESSAGE_DONE = 0x1202;

    /**
     * The progress of one file: percent runs from 0 to 100, and downloaded is the target file's
     * length in bytes at the last poll.
     */
    public static class DownloadProgress {
        public int percent;
        public long downloaded;
        public long total;
    }

    private final Handler handler;
    private final HashMap<ICatchFile, DownloadProgress> progress = new HashMap<>();

    public DownloadManager(Handler handler) {
        this.handler = handler;
    }

    public HashMap<ICatchFile, DownloadProgress> getProgress() {
        return progress;
    }

    public void download(final List<ICatchFile> files, final File folder) {
        synchronized (progress) {
            progress.clear();
            for (ICatchFile f : files) {
                DownloadProgress p = new DownloadProgress();
                p.total = f.getFileSize();
                progress.put(f, p);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int done = 0;
                folder.mkdirs();
                for (ICatchFile f : files) {
                    if (downloadOne(f, new File(folder, f.getFileName()))) {
                        done++;
                    }
                }
                // An empty list still posts MESSAGE_DONE, with arg1 and arg2 both 0.
                handler.obtainMessage(MESSAGE_DONE, done, files.size()).sendToTarget();
            }
        }, "download").start();
    }

    private boolean downloadOne(final ICatchFile file, final File target) {
        final ICatchWificamControl control = CameraConnector.getControl();
        if (control == null) {
            return false;
        }
        // A one-element array lets the inner thread hand back its result; because the loop only
        // reads it after the thread has ended, the write is visible.
        final boolean[] result = new boolean[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = control.downloadFile(file, target.getAbsolutePath());
            }
        });
        worker.start();
        DownloadProgress p = progress.get(file);
        while (worker.isAlive()) {
            update(p, target.length());
            try {
                worker.join(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // Only a successful download gets a final update, so a failed file can stay below 100
        // percent.
        if (result[0]) {
            update(p, target.length());
        }
        return result[0];
    }

    private void update(DownloadProgress p, long bytes) {
        synchronized (progress) {
            p.downloaded = bytes;
            // For example, 3,000 of 12,000 bytes gives 25. A byte count above the total is capped
            // at 100, and a total of 0 or less counts as 100.
            p.percent = p.total > 0 ? (int) Math.min(100, bytes * 100 / p.total) : 100;
        }
        handler.sendEmptyMessage(MESSAGE_PROGRESS);
    }
}
