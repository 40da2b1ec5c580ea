/*
 * Start-up tests: the application Robolectric builds is MainApplication, the React host's current
 * activity is the phone's activity, every listed module is found under its own name, and
 * JSWorkerThread answers off the main thread.
 */
package com.ixlenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppTest extends PhoneTest {

    @Test
    public void appStartsFromTheManifestWithEveryModuleReachableByName() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertSame(phone.activity.get(), phone.host.getCurrentReactContext().getCurrentActivity());
        String[] names = {"CreateImage", "PrinterManager", "MessageBox", "JSWorkerThread", "DownloadManager",
                "NotificationView", "LoadingView", "EzImagePicker", "EzCamera"};
        for (String name : names) assertEquals(name, phone.host.getNativeModule(name).getName());
    }

    @Test
    public void workerThreadAnswersHelloFromABackgroundThread() throws Exception {
        // A one-slot array lets the callback record its thread, since the lambda can only capture
        // effectively final locals.
        Thread[] thread = new Thread[1];
        phone.module(JSWorkerThread.class).run(args -> {
            thread[0] = Thread.currentThread();
            log.add("answer " + args[0]);
        });
        assertEquals("answer Hello Android", await("answer"));
        assertNotEquals(Looper.getMainLooper().getThread(), thread[0]);
    }
}
