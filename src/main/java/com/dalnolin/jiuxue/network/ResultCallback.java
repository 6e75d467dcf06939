/*
 * Result receiver for createCallback: onSuccess gets the whole response envelope, onError a code
 * and message.
 */
package com.dalnolin.jiuxue.network;

@SuppressWarnings("unused")
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(int errCode, String errMsg);
}
