/*
 * Generic envelope: request params go out; status, msg and res come back.
 */
package com.dalnolin.jiuxue.model;

public class BaseInfo<T> {
    public BaseParam params;
    public int status;
    public String msg;
    public T res;
}
