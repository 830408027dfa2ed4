package app.network.monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import app.request.Request;
import app.util.CollectionUtil;

/**
 * Tracks requests and pauses, resumes or clears them together.
 */
public class RequestManager {

    /**
     * Backed by a WeakHashMap, so requests no longer referenced elsewhere drop out without a call
     * to removeRequest.
     */
    private final Set<Request> requests = Collections.newSetFromMap(new WeakHashMap<Request, Boolean>());
    /**
     * Holds strong references, so a queued request stays reachable until resumeAll, clearAll or
     * removeRequest.
     */
    private final List<Request> pendingRequests = new ArrayList<>();
    private boolean paused;

    /**
     * Clears all tracked requests and empties the pending queue.
     */
    public void clearAll() {
        // Iterates a snapshot so the set can change during the loop without breaking iteration.
        for (Request task : CollectionUtil.snapshot(requests)) {
            task.clear();
        }
        pendingRequests.clear();
    }

    /**
     * Pauses all running requests and queues them; new requests are queued until {@link #resumeAll()} is called.
     */
    public void pauseAll() {
        // Set before pausing so that requests added from now on are queued instead of begun.
        paused = true;
        for (Request task : CollectionUtil.snapshot(requests)) {
            if (task.isRunning()) {
                task.pause();
                pendingRequests.add(task);
            }
        }
    }

    public void removeRequest(Request task) {
        requests.remove(task);
        pendingRequests.remove(task);
    }

    /**
     * Pauses all incomplete requests and restarts them, or queues them if the manager is paused.
     */
    public void pauseIncomplete() {
        // Each incomplete request is paused. When not paused, it is begun again at once; when
        // paused, it waits in the queue for resumeAll.
        for (Request task : CollectionUtil.snapshot(requests)) {
            // Ignore complete and cancelled requests.
            if (!task.isComplete() && !task.isCancelled()) {
                task.pause();
                if (!paused) {
                    task.begin();
                } else {
                    pendingRequests.add(task);
                }
            }
        }
    }

    /**
     * Restarts any requests that have not yet completed and are not running.
     */
    public void resumeAll() {
        // Restarts from the tracked set, not from the queue. The queue is cleared only afterwards.
        paused = false;
        for (Request task : CollectionUtil.snapshot(requests)) {
            if (!task.isComplete() && !task.isCancelled() && !task.isRunning()) {
                task.begin();
            }
        }
        pendingRequests.clear();
    }

    /**
     * Tracks the given request and starts it.
     * <p/>
     * Note: If the manager is paused, the request is queued instead of started.
     */
    public void addRequest(Request request) {
        requests.add(request);
        if (!paused) {
            request.begin();
        }
        else {
            pendingRequests.add(request);
        }
    }
}
