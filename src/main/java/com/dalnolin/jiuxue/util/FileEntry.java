/*
 * A mutable key-value pair used to pass paired data between these helpers.
 */
package com.dalnolin.jiuxue.util;

public final class FileEntry<K, V> {

    public K key;
    public V value;

    public FileEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
