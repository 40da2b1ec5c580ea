/*
 * Tests of the image modules against the test Phone: CreateImage puts a job ID on a black band
 * under a picture, DownloadManager fetches a list of URLs, EzCamera returns a photo as Base64
 * JPEG, and EzImagePicker returns the chosen file's bytes as Base64. Pictures are made by
 * Phone.photo with a chosen size and EXIF orientation, and files are served by local
 * MockWebServers. The band-height cases fix how the band's height depends on the picture's shape
 * and the job text's length.
 */
package com.ixlenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class ImagesTest extends PhoneTest {
    /**
     * 140 characters, the shortest job text that widens the band in the band-height cases; 139
     * does not.
     */
    static final String LONG_JOB = "J".repeat(140);

    /**
     * Writes a picture of that size and EXIF orientation into the cache directory through
     * Phone.photo.
     */
    private File photo(String name, int width, int height, int orientation) throws Exception {
        File file = new File(phone.app.getCacheDir(), name);
        Phone.photo(file, width, height, orientation);
        return file;
    }

    /** CreateImage's answer for that picture and job: its path, then the picture's upright size. */
    private Object[] compose(File picture, String jobID) {
        // The answer is read right after imagePath, so these tests expect the callback to have run
        // before it returns.
        Object[][] answer = new Object[1][];
        phone.module(CreateImage.class).imagePath("file://" + picture, jobID, args -> answer[0] = args);
        return answer[0];
    }

    @Test
    public void createImagePutsTheJobTextOnABlackBandBelowThePicture() throws Exception {
        Object[] answer = compose(photo("wide.jpg", 1000, 800, ExifInterface.ORIENTATION_NORMAL), "JOB-1001");
        String path = ((String) answer[0]).substring("file://".length());
        assertEquals(Arrays.asList(1000, 800), Arrays.asList(answer[1], answer[2]));
        // The module's constants carry the same path under the key path.
        assertEquals(path, phone.module(CreateImage.class).getConstants().get("path"));
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(1000, result.getWidth());
        // The band under the 800-high picture is 800 / 7, 114 rows, so the result is 914 high.
        assertEquals(800 + 800 / 7, result.getHeight());
        assertEquals(Color.rgb(30, 140, 200), result.getPixel(500, 400), 0x080808);
        // A point 80 rows into the band must be near black.
        assertTrue(Color.red(result.getPixel(500, 880)) < 16);
        int lastTextRow = 0;
        for (int y = 800; y < result.getHeight(); y++) {
            for (int x = 0; x < 200; x++) if (Color.red(result.getPixel(x, y)) > 200) lastTextRow = y;
        }
        // The text starts 10 rows into the band and is 3% of the shorter side (24 px) high.
        assertTrue(lastTextRow > 820 && lastTextRow < 845);

        // A missing file is still answered: its own path back, sized 0 by 0.
        File missing = new File(phone.app.getCacheDir(), "missing.jpg");
        assertEquals(Arrays.asList("file://" + missing, 0, 0), Arrays.asList(compose(missing, "JOB-1001")));
    }

    @Test
    public void createImageTurnsThePictureUprightAndWidensTheBandForLongJobs() throws Exception {
        // ROTATE_90 on a 400 by 300 file reports the upright size, 300 wide and 400 high.
        Object[] answer = compose(photo("turned.jpg", 400, 300, ExifInterface.ORIENTATION_ROTATE_90), LONG_JOB);
        assertEquals(Arrays.asList(300, 400), Arrays.asList(answer[1], answer[2]));
        Bitmap result = BitmapFactory.decodeFile(((String) answer[0]).substring("file://".length()));
        assertEquals(300, result.getWidth());
        // 400 / 5 is under 100, so the short picture's rule gives it a quarter.
        assertEquals(400 + 400 / 4, result.getHeight());
    }

    @Test
    public void createImageBandHeightRules() throws Exception {
        // Each case is width, height, job length and expected band: the 1400-high picture gets a
        // seventh, or a fifth at 140 characters; the 1400 by 700 picture keeps a seventh even at
        // 140; the 140-high picture gets a sixth, or a quarter at 140.
        int[][] cases = {{700, 1400, 0, 1400 / 7}, {700, 1400, 139, 1400 / 7}, {700, 1400, 140, 1400 / 5},
                {1400, 700, 140, 700 / 7}, {200, 140, 0, 140 / 6}, {200, 140, 10, 140 / 6}, {200, 140, 140, 140 / 4}};
        for (int[] c : cases) {
            Object[] answer = compose(photo("band.jpg", c[0], c[1], ExifInterface.ORIENTATION_NORMAL), "J".repeat(c[2]));
            Bitmap result = BitmapFactory.decodeFile(((String) answer[0]).substring("file://".length()));
            // The case is the failure message, so a failing row names its numbers.
            assertEquals(Arrays.toString(c), c[1] + c[3], result.getHeight());
        }
    }

    @Test
    public void downloadListSavesEachFoundFileAndTellsItsSize() throws Exception {
        File site = new File(phone.app.getCacheDir(), "site");
        site.mkdirs();
        Files.write(new File(site, "a.jpg").toPath(), new byte[]{1, 2, 3});
        // A name with a space is saved under that same name.
        Files.write(new File(site, "b c.jpg").toPath(), new byte[]{4, 5});
        MockWebServer server = Phone.serve(site, 0);
        WritableArray urls = Arguments.createArray();
        // The third URL names no file on the site, so only two paths come back.
        for (String name : new String[]{"a.jpg", "b c.jpg", "missing.jpg"}) urls.pushString(server.url("/").toString() + name);
        WritableArray[] answer = new WritableArray[1];
        phone.module(DownloadManager.class).downloadList(urls, args -> {
            answer[0] = (WritableArray) args[0];
            log.add("answer");
        });
        await("answer");
        File images = new File(phone.app.getFilesDir(), "Downloads/Images");
        assertEquals(2, answer[0].size());
        for (int i = 0; i < 2; i++) assertTrue(answer[0].getString(i).startsWith(images.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(images, "a.jpg").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(images, "b c.jpg").toPath()));
        // One DownloadSize event per saved file.
        assertEquals(2, log.stream().filter(line -> line.startsWith("event DownloadSize {\"size\":")).count());
        server.shutdown();

        // An empty list is answered with an empty array before the next line runs, with no await.
        phone.module(DownloadManager.class).downloadList(Arguments.createArray(), phone.callback("empty"));
        assertTrue(log.contains("callback empty [[]]"));

        // A body cut off partway and a string that is no URL are both left out, so the answer is
        // an empty array.
        MockWebServer cut = new MockWebServer();
        cut.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100000]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        urls = Arguments.createArray();
        urls.pushString("not a url");
        urls.pushString(cut.url("/cut.jpg").toString());
        phone.module(DownloadManager.class).downloadList(urls, phone.callback("broken"));
        assertEquals("callback broken [[]]", await("callback broken"));
        cut.shutdown();
    }

    @Test
    public void downloadsAreSplitIntoAtMostFourEvenGroups() {
        List<Integer> ten = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // Ten items in four groups: 10 / 4 is 2 remainder 2, so the first two groups take three
        // and the last two take two.
        assertEquals("[[0, 1, 2], [3, 4, 5], [6, 7], [8, 9]]", DownloadManager.chunks(ten, 4).toString());
        // Three items in three groups give one each.
        assertEquals("[[0], [1], [2]]", DownloadManager.chunks(ten.subList(0, 3), 3).toString());
    }

    @Test
    public void cameraAnswerComesBackUprightAsBase64Jpeg() throws Exception {
        byte[] taken = Files.readAllBytes(photo("camera.jpg", 400, 300, ExifInterface.ORIENTATION_ROTATE_90).toPath());
        String[] answer = new String[1];
        phone.module(EzCamera.class).open(args -> answer[0] = (String) args[0], phone.callback("fail"));
        phone.camera(taken);
        // The photo was marked ROTATE_90 at 400 by 300, so the decoded answer at 300 by 400 shows
        // the turn was applied to the pixels.
        byte[] jpeg = Base64.decode(answer[0], Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(Arrays.asList(300, 400), Arrays.asList(image.getWidth(), image.getHeight()));

        phone.module(EzCamera.class).open(phone.callback("success"), phone.callback("fail"));
        // The camera is handed a MediaStore row through EXTRA_OUTPUT; cancelling then calls fail
        // with Camera cancelled, deletes that row, and never calls success.
        Uri row = shadowOf(phone.activity.get()).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        phone.camera(null);
        assertEquals(Arrays.asList("callback fail [Camera cancelled]"), log);
        assertEquals(Arrays.asList(row), shadowOf(phone.activity.get().getContentResolver()).getDeletedUris());
    }

    @Test
    public void galleryAnswerComesBackAsTheFilesExactBytes() throws Exception {
        byte[] bytes = new byte[20000];
        // Seeded random bytes, not an image, so only an unchanged copy of the file can match.
        new Random(7).nextBytes(bytes);
        File chosen = new File(phone.app.getCacheDir(), "chosen.bin");
        Files.write(chosen.toPath(), bytes);
        String[] answer = new String[1];
        phone.module(EzImagePicker.class).open(args -> answer[0] = (String) args[0], phone.callback("fail"));
        phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertArrayEquals(bytes, Base64.decode(answer[0], Base64.NO_WRAP));
    }
}
