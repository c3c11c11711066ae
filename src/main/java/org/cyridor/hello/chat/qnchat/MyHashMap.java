/*
 * Combines a HashMap with a linked list of its values that follows put, remove and clear, so
 * callers can read values in insertion order or with chosen values moved to the front. Example:
 * put("a",x), then put("b",y,true) gives [y,x], and then put("a",z) removes x and appends z,
 * giving [y,z].
 */
package org.cyridor.hello.chat.qnchat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyHashMap<K, V> extends HashMap<K, V> {

    private List<V> mOrderedValues = new LinkedList<V>();

    public List<V> getOrderedValues() {
        return new ArrayList<V>(mOrderedValues);
    }

    /**
     * Returns a fresh list, so removing the ignored value leaves the map's own ordering untouched.
     */
    public List<V> getOrderedValues(V ignore) {
        List<V> newList = new LinkedList<V>(mOrderedValues);
        newList.remove(ignore);
        return newList;
    }

    public V put(K key, V value, boolean head) {
        // Drops the key's previous value and any equal value already listed, so one put never
        // leaves two list entries for the same value.
        mOrderedValues.remove(get(key));
        mOrderedValues.remove(value);
        if (head) {
            mOrderedValues.add(0, value);
        } else {
            mOrderedValues.add(value);
        }
        return super.put(key, value);
    }

    @Override
    public V put(K key, V value) {
        return put(key, value, false);
    }

    @Override
    public V remove(Object key) {
        V oldValue = super.remove(key);
        mOrderedValues.remove(oldValue);
        return oldValue;
    }

    @Override
    public void clear() {
        mOrderedValues.clear();
        super.clear();
    }

}
