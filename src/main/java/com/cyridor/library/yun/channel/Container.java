/*
 * Keeps a key/value map behind a read-write lock and leaves validity, capacity and expiry rules to
 * subclasses through four abstract hooks. get shares the read lock, while add, remove,
 * removeExpire and clear take the write lock. On add, reaching maxCount evicts one entry and then
 * sweeps out every entry that expireRule flags.
 */
package com.cyridor.library.yun.channel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class Container<K, V> {
    private HashMap<K, V> map = new HashMap<>();
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * An invalid key returns null without taking the lock.
     */
    V get(K key) {
        if (!isValidKey(key)) {
            return null;
        }

        rwLock.readLock().lock();
        try {
            return map.get(key);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Returns false for an invalid key or value, or for a key already present; a duplicate does
     * not replace the stored value. Example: with maxCount 3 and two entries, the third put makes
     * size 3, and 3 >= 3, so one entry is evicted and the map drops back to 2. After any add, the
     * map holds at most maxCount - 1 entries.
     */
    boolean add(K key, V val) {
        // 合法性检查
        if (!isValidValue(val) || !isValidKey(key)) {
            return false;
        }

        rwLock.writeLock().lock();
        try {
            if (map.containsKey(key)) {
                // already exists
                return false;
            }

            map.put(key, val);
            if (map.size() >= maxCount()) {
                K willKey = null;
                // The evicted entry is the first valid key that HashMap iteration yields; that
                // order does not follow insertion, so it may be any entry, including the one just
                // put.
                for (K k : map.keySet()) {
                    if (isValidKey(k)) {
                        willKey = k;
                        break;
                    }
                }
                if (willKey != null) {
                    map.remove(willKey);
                }
                // Called while the write lock is held; ReentrantReadWriteLock lets the same thread
                // take the write lock again, so this does not block.
                removeExpire();
                return true;
            }
        } finally {
            rwLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Does not check isValidKey; removing an absent key does nothing.
     */
    void remove(K key) {
        rwLock.writeLock().lock();
        try {
            if (!map.isEmpty()) {
                map.remove(key);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    void removeExpire() {
        rwLock.writeLock().lock();
        try {
            if (!map.isEmpty()) {
                Set<Map.Entry<K, V>> entrySet = map.entrySet();
                for (Iterator<Map.Entry<K, V>> iterator = entrySet.iterator(); iterator.hasNext();) {
                    Map.Entry<K, V> entry = iterator.next();
                    if (expireRule(entry.getKey(), entry.getValue())) {
                        iterator.remove();
                    }
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    abstract int maxCount();

    abstract boolean expireRule(K key, V val);

    abstract boolean isValidKey(K key);

    abstract boolean isValidValue(V val);

    public void clear() {
        rwLock.writeLock().lock();
        try {
            if (!map.isEmpty()) {
                map.clear();
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }
}
