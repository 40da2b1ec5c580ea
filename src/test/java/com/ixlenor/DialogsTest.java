/*
 * Tests of the dialog modules, read through phone.screen, a text picture of the latest dialog or
 * toast and of how long the phone vibrated. LoadingView shows a title, message and button and
 * calls back 1 on the button; MessageBox shows a toast coloured by type and calls back after two
 * seconds; NotificationView loads an image from a URL and makes a button of each action. Each test
 * ends by calling show once more after the activity is destroyed.
 */
package com.ixlenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;

public class DialogsTest extends PhoneTest {

    @Test
    public void loadingViewShowsItsTextsCallsBackOnItsButtonAndDismisses() throws Exception {
        LoadingView loading = phone.module(LoadingView.class);
        // The button callback gets 1 when the positive button is pressed.
        loading.show(PrintingTest.map("{'title':'Syncing','message':'12 orders','button':'OK'}"), phone.callback("button"));
        assertEquals("screen\n  dialog showing=true title=\"Syncing\" message=\"12 orders\" button=\"OK\"\n  vibrated=0ms", phone.screen());
        Phone.press("positive");
        assertTrue(log.contains("callback button [1]"));
        loading.show(PrintingTest.map("{'message':'Uploading'}"), phone.callback("button"));
        loading.dismiss();
        // Fields not given, here title and button, are left off the screen line.
        assertEquals("screen\n  dialog showing=false message=\"Uploading\"\n  vibrated=0ms", phone.screen());
        // A show with an empty title, no message and a button changes nothing visible: the screen
        // still holds the dismissed Uploading dialog.
        loading.show(PrintingTest.map("{'title':'','button':'OK'}"), phone.callback("button"));
        assertTrue(phone.screen().contains("showing=false message=\"Uploading\""));
        // After the activity is destroyed, show must return without throwing; nothing else is
        // checked.
        phone.activity.pause().stop().destroy();
        loading.show(PrintingTest.map("{'title':'Syncing'}"), phone.callback("button"));
    }

    @Test
    public void messageBoxColoursEachTypeAndCallsBackAfterTwoSeconds() throws Exception {
        MessageBox box = phone.module(MessageBox.class);
        long start = SystemClock.uptimeMillis();
        box.show("Saved", "info", args -> log.add("after " + (SystemClock.uptimeMillis() - start) + " " + args[0]));
        String[] after = await("after").split(" ");
        // The callback gets 1 no sooner than 2000 ms of uptime after show.
        assertTrue(Long.parseLong(after[1]) >= 2000);
        assertEquals("1", after[2]);
        String[][] types = {{"info", "#1565C0"}, {"warning", "#E65100"}, {"success", "#2E7D32"}, {"danger", "#C62828"}};
        for (String[] type : types) {
            box.show("Saved " + type[0], type[0], phone.callback("shown"));
            Phone.idle();
            // Only danger vibrates, for 100 ms; every type has its own toast colour.
            String vibrated = type[0].equals("danger") ? "100ms" : "0ms";
            assertTrue(phone.screen().endsWith("toast text=\"Saved " + type[0] + "\" colour=" + type[1] + "\n  vibrated=" + vibrated));
        }
    }

    @Test
    public void notificationViewShowsTheImageAndTheActionsAsButtons() throws Exception {
        File site = new File(phone.app.getCacheDir(), "site");
        site.mkdirs();
        // A 40 by 30 PNG served over a local MockWebServer; the screen reports its height, 30.
        Bitmap bell = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(site, "bell.png"))) {
            bell.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MockWebServer server = Phone.serve(site, 0);
        NotificationView view = phone.module(NotificationView.class);
        view.show(PrintingTest.map("{'title':'New job','message':'Job 3','image':'" + server.url("/bell.png") + "','action':"
                + "[{'name':'Open','function':'openJob'},{'name':'Later','function':'remindLater'}]}"), "1", phone.callback("action"));
        // Each action becomes a button in order, then Cancel, and showing vibrates 50 ms.
        assertEquals("screen\n  dialog showing=true title=\"New job\" message=\"Job 3\" button=\"Open\" button=\"Later\" button=\"Cancel\""
                + " imageHeight=30\n  vibrated=50ms", phone.screen());
        // Pressing neutral picks the second action, Later, so the callback gets a map from its
        // name to its function.
        Phone.press("neutral");
        assertTrue(log.contains("callback action [{\"Later\":\"remindLater\"}]"));
        server.shutdown();

        view.show(PrintingTest.map("{'message':'Version 2','image':'','action':[{'name':'Install','function':'install'},"
                + "{'name':'Notes','function':'notes'},{'name':'Skip'}]}"), "1", phone.callback("action"));
        // Three actions leave no Cancel: the line ends after Skip, which has no function yet still
        // gets a button.
        assertTrue(phone.screen().contains("dialog showing=true message=\"Version 2\" button=\"Install\" button=\"Notes\" button=\"Skip\"\n"));
        Phone.press("negative");
        assertFalse(phone.screen().contains("showing=true"));

        view.show(PrintingTest.map("{'image':'','action':[{'name':'Install','function':'install'}]}"), "0", phone.callback("action"));
        assertTrue(phone.screen().contains("dialog showing=true button=\"Install\"\n"));
        // With the flag "0" the dialog is not cancelable.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        view.dismiss();
        assertFalse(phone.screen().contains("showing=true"));
        // Only the Later press called back: pressing negative and dismiss log nothing.
        assertEquals(1, log.size());
        phone.activity.pause().stop().destroy();
        view.show(PrintingTest.map("{'title':'New job','image':''}"), "1", phone.callback("action"));
    }
}
