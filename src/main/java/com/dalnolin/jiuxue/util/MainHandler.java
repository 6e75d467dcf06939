/*
 * Runs callbacks on the main thread. post() lazily creates one main-looper Handler and wraps the
 * callback and an inner message in a MessageEnvelope carried as obj. The handler's own callback
 * unwraps the envelope and calls the user callback with the inner message.
 */
package com.dalnolin.jiuxue.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainHandler {
    public static Handler handler;

    public static synchronized void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    MessageEnvelope envelope = (MessageEnvelope)message.obj;
                    Message m = envelope.message;
                    Handler.Callback callback = envelope.callback;
                    if (callback != null) {
                        callback.handleMessage(m);
                    }
                    // Returning false lets Handler.handleMessage run as well, which does nothing
                    // on a plain Handler.
                    return false;
                }
            });
        }
    }

    private static Message wrapMessage(Message message, Handler.Callback callback) {
        Message m = new Message();
        m.obj = new MessageEnvelope(message, callback);
        return m;
    }

    /**
     * The inner message always has what set to 0. Only this class's handler unwraps the envelope,
     * so the returned message is meant to be sent through handler.
     */
    public static Message obtainMessage(Handler.Callback callback) {
        Message message = new Message();
        message.what = 0;
        return wrapMessage(message, callback);
    }

    public static boolean post(Handler.Callback callback) {
        init();
        return handler.sendMessage(obtainMessage(callback));
    }


    static final class MessageEnvelope {
        public final Message message;
        public final Handler.Callback callback;

        public MessageEnvelope(Message message, Handler.Callback callback) {
            this.message = message;
            this.callback = callback;
        }
    }
}
