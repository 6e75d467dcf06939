/*
 * Tag-keyed event bus built on RxMob. post wraps one object in a single-shot Observable whose
 * source runs on a new thread and whose callbacks reach the shared busObserver through the main
 * handler. busObserver then looks up the observers registered under the event's tag and calls
 * onNext on each one.
 */
package com.dalnolin.jiuxue.rxbus;

import java.util.ArrayList;
import java.util.HashMap;

public class RxBus {

    private RxBus() {
    }

    private static RxBus instance;

    /**
     * 懒加载
     */
    public static RxBus getInstance() {
        // The instance is created on the first call and returned on every call after that.
        if(instance == null) {
            synchronized (RxBus.class) {
                if(instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 消息源
     */
    public final void post(final Object event) {
        // Each post builds a new Observable. busObserver is typed for Event and reads its tag, so
        // the posted object is expected to be an Event.
        RxMob.create(new RxMob.AbstractOnSubscribe<Object>() {
            @Override
            protected void subscribe(RxMob.Observer<Object> observer) throws Throwable {
                observer.onNext(event);
            }
        }).subscribe((RxMob.Observer) busObserver);
    }

    private final HashMap<String, ArrayList<RxMob.Observer>> subscribers = new HashMap<>();

    /**
     * 注册订阅
     */
    public final void register(String tag, RxMob.Observer observer) {
        // Registering the same observer twice under one tag stores it twice, so it receives each
        // event twice. A tag's list is created on its first register.
        if (subscribers.get(tag) != null) {
            subscribers.get(tag).add(observer);
        } else {
            ArrayList<RxMob.Observer> refs = new ArrayList<>();
            refs.add(observer);
            subscribers.put(tag, refs);
        }
    }

    /**
     * 取消订阅
     */
    public final void unregister(String tag, RxMob.Observer observer) {
        // ArrayList.remove drops only the first matching entry, and the emptied list stays in the
        // map. An unknown tag is ignored.
        if (subscribers.get(tag) != null) {
            subscribers.get(tag).remove(observer);
        }
    }

    /**
     * 观察者
     */
    private final RxMob.Observer<Event> busObserver = new RxMob.Observer<Event>() {
        @Override
        public void onNext(Event event) {
            if (subscribers.get(event.tag) != null) {
                ArrayList<RxMob.Observer> refs = subscribers.get(event.tag);
                // A copy is walked, so an observer may register or unregister on this tag from
                // inside onNext; the change counts from the next event.
                for (RxMob.Observer observer : new ArrayList<>(refs)) {
                    observer.onNext(event); // 接收Event对象
                }
            }
        }
    };

}
