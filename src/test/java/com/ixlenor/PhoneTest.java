package com.ixlenor;

import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app started as Android starts it, with the phone's log of callbacks and events. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected final List<String> log = new CopyOnWriteArrayList<>();
    protected Phone phone;

    @Before
    public void startApp() {
        phone = new Phone(log::add);
    }

    /** Waits up to five seconds for a log line that starts with start, and returns it. */
    protected String await(String start) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String line : log) if (line.startsWith(start)) return line;
            phone.pass(10);
        }
        fail("no " + start + " in " + log);
        return null;
    }
}
