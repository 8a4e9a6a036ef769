/*
 * A future of one MiLink answer: completed once by set (the packet) or setException (the failure),
 * or cancelled by the sender that gave up waiting; later completions are ignored.
 */
package com.xiaomi.gamecenter.sdk.milink;

import com.mi.milink.sdk.aidl.PacketData;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The latch opens exactly once, on the first of set, setException or cancel, and isDone reads its
 * count, so only the first completion counts and later calls see the future as done.
 */
public final class ResultFuture {
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Volatile so isCancelled can read it without taking the lock that cancel writes it under.
     */
    private volatile boolean cancelled;
    /**
     * value and error are written under the lock before the latch opens, and get reads them under
     * the same lock.
     */
    private PacketData value;
    private Throwable error;

    public synchronized void set(PacketData packetData) {
        if (!isDone()) {
            value = packetData;
            done.countDown();
        }
    }

    public synchronized void setException(Throwable throwable) {
        if (!isDone()) {
            error = throwable;
            done.countDown();
        }
    }

    /**
     * Returns false when the future is already completed or cancelled; otherwise it opens the
     * latch, so a thread waiting in get wakes and throws CancellationException.
     */
    public synchronized boolean cancel() {
        if (isDone()) {
            return false;
        }
        cancelled = true;
        done.countDown();
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public PacketData get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // A false from await means the time ran out with no completion; the future stays open, so
        // a later set still completes it unless the caller cancels.
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        synchronized (this) {
            // Cancellation is checked before error, and a set with a null packet makes get return
            // null.
            if (cancelled) {
                throw new CancellationException();
            }
            if (error != null) {
                throw new ExecutionException(error);
            }
            return value;
        }
    }
}
