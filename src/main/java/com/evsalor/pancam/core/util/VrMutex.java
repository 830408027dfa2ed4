package com.evsalor.pancam.core.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Mutex guarding the decoder start of a renderer.
 */
public class VrMutex {
    private final ReentrantLock lock = new ReentrantLock();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
