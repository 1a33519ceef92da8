package com.solveren.coachbase;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The one process-wide lock around the stored account and its tokens: requests read under the
 * read lock, and a token refresh writes under the write lock.
 */
public class AccountLock {

    private static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();

    public static ReentrantReadWriteLock.ReadLock readLock() {
        return LOCK.readLock();
    }

    public static ReentrantReadWriteLock.WriteLock writeLock() {
        return LOCK.writeLock();
    }
}
