/*
 * Holds a String and a value of any type, such as CryptoInterceptor's key and request.
 */
package com.dalnolin.jiuxue.util;

public final class Pair<T> {
    public String first;
    public T second;

    public Pair(String first, T second) {
        this.first = first;
        this.second = second;
    }
}
