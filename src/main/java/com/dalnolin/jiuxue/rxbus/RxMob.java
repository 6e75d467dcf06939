/*
 * Minimal observable pipeline with thread switching. create wraps an OnSubscribe in an Observable.
 * subscribe fixes the source to run on a new thread and the callbacks on the main thread, then
 * dispatch calls the source with a SafeObserver wrapped around the caller's Observer.
 * AbstractOnSubscribe fixes the callback order: onStart, then subscribe, then onComplete, or
 * onError if something throws. SafeObserver forwards each callback to the downstream Observer on
 * the thread chosen by observeOn, and drops that reference after onComplete or onError.
 */
package com.dalnolin.jiuxue.rxbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalnolin.jiuxue.util.MainHandler;

public final class RxMob {

    /**
     * 订阅接口
     * @param <T>
     */
    public interface OnSubscribe<T> {
        /**
         * Receives the SafeObserver built by dispatch, not the caller's Observer.
         */
        void call(Observer<T> subscriber);
    }

    /**
     * 在某段异步的代码块中去回调onStart、onComplete、onError等方法
     */
    public static abstract class AbstractOnSubscribe<T> implements OnSubscribe<T> {

        /**
         * The sequence is fixed as onStart, the subclass's subscribe, then onComplete. A Throwable
         * from subscribe or from the onComplete call goes to onError instead, so onComplete is
         * skipped when subscribe throws.
         */
        @Override
        public final void call(Observer<T> observer) {
            observer.onStart();
            try {
                subscribe(observer);
                observer.onComplete();
            } catch (Throwable throwable) {
                observer.onError(throwable);
            }
        }

        protected abstract void subscribe(Observer<T> observer) throws Throwable;
    }

    /**
     * Reads the owning Observable's observeOn at each callback to decide where the downstream call
     * runs.
     */
    static final class SafeObserver<T> extends Observer<T> {

        private Observable<T> observable;
        //下游接收者接收上游的数据
        Observer<T> downstream;
        public SafeObserver(Observable<T> observable, Observer<T> downstream) {
            this.observable = observable;
            this.downstream = downstream;
            // This is a back-link on the downstream Observer. A shared Observer such as RxBus's
            // busObserver has it replaced on every new subscription.
            downstream.safeObserver = this; // 设置当前类的对应的Observer
        }

        @Override
        public void onStart() {
            if(downstream != null) {
                // On MAIN the thread hop happens only when off the main thread. When already on
                // it, control falls through to the direct call at the end, as it does for CURRENT.
                if (observable.observeOn == ThreadMode.MAIN) {//观察者在主线程，需要切换线程
                    Looper mainLooper = Looper.getMainLooper();
                    // Threads are compared by id against the thread of the main Looper.
                    if (Thread.currentThread().getId() != mainLooper.getThread().getId()) {
                        MainHandler.post(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                downstream.onStart();
                                return false;
                            }
                        });
                        // Returning here keeps the direct call below from delivering the callback
                        // a second time.
                        return;
                    }
                } else if (observable.observeOn == ThreadMode.ASYNC) { // 创建新的线程
                    // ASYNC starts a separate Thread for each callback, and each one runs
                    // independently of the others.
                    new Thread() {
                        @Override
                        public void run() {
                            downstream.onStart();
                        }
                    }.start();
                    return;
                }
                downstream.onStart();
            }
        }

        /**
         * value is final so the posted callback and the new thread can capture it.
         */
        @Override
        public void onNext(final T value) {
            if(downstream != null) {
                if (observable.observeOn == ThreadMode.MAIN) {
                    Looper mainLooper = Looper.getMainLooper();
                    if (Thread.currentThread().getId() != mainLooper.getThread().getId()) {
                        MainHandler.post(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                downstream.onNext(value);
                                return false;
                            }
                        });
                        return;
                    }
                } else if (observable.observeOn == ThreadMode.ASYNC) {
                    new Thread() {
                        @Override
                        public void run() {
                            downstream.onNext(value);
                        }
                    }.start();
                    return;
                }
                downstream.onNext(value);
            }
        }

        @Override
        public void onComplete() {
            if(downstream != null) {
                if (observable.observeOn == ThreadMode.MAIN) {
                    Looper mainLooper = Looper.getMainLooper();
                    if (Thread.currentThread().getId() != mainLooper.getThread().getId()) {
                        MainHandler.post(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                downstream.onComplete();
                                // Clearing downstream after the terminal call means later
                                // callbacks that reach the null check on this SafeObserver are
                                // dropped.
                                downstream = null;
                                return false;
                            }
                        });
                        return;
                    }
                } else if (observable.observeOn == ThreadMode.ASYNC) {
                    new Thread() {
                        @Override
                        public void run() {
                            downstream.onComplete();
                            downstream = null;
                        }
                    }.start();
                    return;
                }
                // This is the CURRENT path, or MAIN when already on the main thread: the call is
                // delivered synchronously, then the reference is cleared.
                downstream.onComplete();
                downstream = null;
            }
        }

        @Override
        public void onError(final Throwable e) {
            if(downstream != null) {
                if (observable.observeOn == ThreadMode.MAIN) {
                    Looper mainLooper = Looper.getMainLooper();
                    if (Thread.currentThread().getId() != mainLooper.getThread().getId()) {
                        MainHandler.post(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                downstream.onError(e);
                                downstream = null;
                                return false;
                            }
                        });
                        return;
                    }
                } else if (observable.observeOn == ThreadMode.ASYNC) {
                    new Thread() {
                        @Override
                        public void run() {
                            downstream.onError(e);
                            downstream = null;
                        }
                    }.start();
                    return;
                }
                // The same terminal rule applies as in onComplete: after onError, downstream is
                // cleared.
                downstream.onError(e);
                downstream = null;
            }
        }


    }

    /**
     * Base class with empty callbacks, so subclasses override only the callbacks they need.
     */
    public static class Observer<T> { // Java 中静态类内部直接定义非静态方法
        SafeObserver<T> safeObserver; // 设置当前类的对应的Observer

        public void onStart() {

        }

        public void onNext(T data) {

        }

        public void onComplete() {

        }

        public void onError(Throwable error) {

        }
    }

    public static final class ThreadMode {
        /**
         * CURRENT runs on the calling thread, MAIN goes through MainHandler, and ASYNC uses a new
         * Thread, as the branches in dispatch and SafeObserver show.
         */
        public static final int CURRENT=1;
        public static final int MAIN=2;
        public static final int ASYNC =3;
        private static final int[] VALUES={CURRENT, MAIN,ASYNC};
    }


    /**
     * The only way to get an Observable, since its constructor is private. Both modes stay 0 until
     * subscribe sets them.
     */
    public static <T> Observable<T> create(OnSubscribe<T> onSubscribe) {
        Observable<T> observable = new Observable<>();
        observable.source = onSubscribe;
        return observable;
    }

    public static final class Observable<T> {

        OnSubscribe<T> source;

        /**
         * This mode selects the thread for source.call in dispatch.
         */
        private int subscribeOn; // CURRENT  MAIN ASYNC

        /**
         * Package-private so that SafeObserver can read it for every callback.
         */
        int observeOn; // CURRENT  MAIN ASYNC

        private Observable() {
        }

        /**
         * 订阅动作
         */
        public final void subscribe(Observer<T> observer) {
            // Both modes are overwritten on every subscribe, so the source always starts on a new
            // Thread and callbacks target the main thread.
            subscribeOn = ThreadMode.ASYNC;
            observeOn = ThreadMode.MAIN;
            dispatch(observer);
        }


        /**
         * With a null source nothing happens, and the observer never gets any callback.
         */
        private void dispatch(final Observer<T> observer) {
            if (source != null) {
                if (subscribeOn == ThreadMode.MAIN) { // 需要在主线程
                    MainHandler.post(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // A fresh SafeObserver is built per dispatch, so each subscription
                            // keeps its own downstream reference.
                            source.call(new SafeObserver<T>(Observable.this, observer));
                            return false;
                        }
                    });
                }else if(subscribeOn == ThreadMode.ASYNC) {
                    new Thread() {
                        @Override
                        public void run() {
                            source.call(new SafeObserver<T>(Observable.this, observer));
                        }
                    }.start();
                }else {
                    // CURRENT, or any value matched by neither branch above, calls the source
                    // synchronously on the caller's thread.
                    source.call(new SafeObserver<>(this, observer));
                }
            }
        }

    }
}
