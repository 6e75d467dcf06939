/*
 * Checks that CrashHandler is installed as the default uncaught-exception handler, and that a
 * throw on a new thread reaches the server as upload_log before the handler's defaultHandler field
 * is called. The test swaps that field for a recorder, which notes at call time whether the
 * request was already seen. The finally block restores the previous handler so later tests keep
 * it.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalnolin.jiuxue.base.CrashHandler;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** An uncaught exception is reported to the server (upload_log) before the previous handler gets it. */
public class CrashReportTest extends AppTest {

    @Test
    public void crashOnAnyThreadIsReportedThenHandedOn() throws Exception {
        CrashHandler crashHandler = CrashHandler.getInstance();
        assertSame(crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        Thread.UncaughtExceptionHandler previous = crashHandler.defaultHandler;
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        AtomicBoolean reportedFirst = new AtomicBoolean();
        int mark = server.requests().size();
        crashHandler.defaultHandler = (thread, e) -> {
            reportedFirst.set(since(mark).contains("POST /cx/upload_log"));
            handedOn.set(e);
        };
        try {
            IllegalStateException crash = new IllegalStateException("boom");
            Thread worker = new Thread(() -> {
                throw crash;
            }, "worker");
            worker.start();
            // join waits at most ten seconds; if the handler never runs, handedOn stays null and
            // the next assertion fails.
            worker.join(10000);
            assertSame(crash, handedOn.get());
            assertTrue("the crash was not reported before it was handed on", reportedFirst.get());
        } finally {
            crashHandler.defaultHandler = previous;
        }
    }
}
