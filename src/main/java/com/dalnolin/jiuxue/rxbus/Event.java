/*
 * Bus message whose tag selects the RxBus observers that receive it, with an optional data payload
 * that stays null under the one-argument constructor.
 */
package com.dalnolin.jiuxue.rxbus;

/**
 * 定义Event对象
 */

public final class Event {
    //标签
    public String tag;
    //数据
    public Object data;

    public Event(String tag) {
        this.tag = tag;
    }

    public Event(String tag, Object data) {
        this.tag = tag;
        this.data = data;
    }

}
