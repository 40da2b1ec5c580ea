/*
 * Downloads a list of image URLs for React Native into a private Downloads/Images folder, on at
 * most four threads at once. downloadList splits the URLs with chunks into up to four groups and
 * wraps each group in a Runnable that fetches its URLs one after another with the shared OkHttp
 * client. Executor runs each Runnable on its own Worker thread, waits on a CountDownLatch that
 * every Worker counts down, and then fires the completion callback. That callback hands the list
 * of written file paths back to JavaScript, while a DownloadSize event follows each 200 response.
 */
package com.ixlenor;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext context;
    private OkHttpClient okHttpClient;
    private File directory;
    /**
     * Files copied without an I/O error in the current downloadList call; reset at its start and
     * sent in every DownloadSize event.
     */
    private final AtomicInteger downloadSuccessCounter = new AtomicInteger();


    public DownloadManager(@Nonnull ReactApplicationContext context) {
        super(context);
        okHttpClient = new OkHttpClient();
        okHttpClient.dispatcher().setMaxRequestsPerHost(4);

        this.context = context;
        this.directory = new File(context.getFilesDir().getAbsoluteFile(), "/Downloads/Images/");

        // Created with any missing parents on first use; a download whose name matches an existing
        // file overwrites it.
        if (!this.directory.exists()) {
            System.err.println("Does not exists");
            this.directory.mkdirs();
        }
    }

    /**
     * The callback gets a JS array of absolute paths in the order groups finished them, not URL
     * order, and runs on the Executor thread after every group has returned. An empty input
     * answers at once with an empty array.
     */
    @ReactMethod
    public void downloadList(ReadableArray urlList, com.facebook.react.bridge.Callback callback) {
        if (urlList.size() <= 0) {
            callback.invoke(Arguments.createArray());
            return;
        }
        downloadSuccessCounter.set(0);

        List<String> urls = new ArrayList<>();

        for (int i = 0; i < urlList.size(); i++) {
            urls.add(urlList.getString(i));
        }

        // At most four groups sized as evenly as possible: 10 URLs become 3, 3, 2 and 2; 3 URLs
        // become three groups of one.
        List<List<String>> arrayChunks = chunks(urls, (urls.size() > 4) ? 4 : urls.size());
        urls.clear();


        Executor.Builder executor = new Executor.Builder();
        WritableArray list = Arguments.createArray();


        if (arrayChunks.size() > 0) {
            for (int i = 0; i < arrayChunks.size(); i++) {
                int finalI = i;

                executor.add(new Runnable() {
                    @Override
                    public void run() {
                        for (int j = 0; j < arrayChunks.get(finalI).size(); j++) {
                            String url = arrayChunks.get(finalI).get(j);
                            // Spaces are encoded for the request, and the file name is the text
                            // after the last slash with %20 turned back into spaces: .../x y.jpg
                            // is fetched as x%20y.jpg and saved as "x y.jpg". URLs sharing a last
                            // segment write the same file; a null entry is skipped.
                            String trimUrl = url == null ? null : url.trim().replaceAll(" ", "%20");
                            String filename = trimUrl != null ? trimUrl.substring(trimUrl.lastIndexOf('/') + 1) : null;
                            if (trimUrl != null) {
                                filename = filename.trim().replaceAll("%20", " ");

                                try {
                                    Response response = okHttpClient.newCall(
                                            new Request.Builder()
                                                    .url(trimUrl)
                                                    .get()
                                                    .build()
                                    ).execute();

                                    // Any status other than exactly 200 yields no file, no list
                                    // entry and no event.
                                    if (response.code() == 200) {
                                        long size = 0;
                                        try (InputStream inputStream = Objects.requireNonNull(response.body()).byteStream()) {
                                            String fileName = directory + File.separator + filename;
                                            // OkHttp reports -1 when the length is unknown, and
                                            // that value goes into the event unchanged.
                                            size = Objects.requireNonNull(response.body()).contentLength();
                                            byte[] bytesIn = new byte[1024];

                                            FileOutputStream fileOutputStream = new FileOutputStream(fileName);

                                            try {
                                                // If this JVM already holds a lock on the file,
                                                // tryLock throws OverlappingFileLockException; the
                                                // copy is then skipped after a 1 ms pause and the
                                                // name is not listed, yet it is counted.
                                                fileOutputStream.getChannel().tryLock();
                                                //loop through data and write to fileOutputStream
                                                int read;
                                                while ((read = inputStream.read(bytesIn)) != -1) {
                                                    fileOutputStream.write(bytesIn, 0, read);
                                                }
                                                // Listed only once the whole body is copied; the
                                                // groups' threads share the list.
                                                synchronized (list) {
                                                    list.pushString(fileName);
                                                }
                                            } catch (OverlappingFileLockException e) {
                                                try {
                                                    Thread.sleep(1);
                                                } catch (InterruptedException ie) {
                                                    throw new InterruptedIOException("Interrupted waiting for a file lock.");
                                                }
                                            } finally {
                                                // Runs whether or not the copy finished; an
                                                // IOException from reading midway then jumps past
                                                // the counter increment.
                                                fileOutputStream.flush();
                                                fileOutputStream.close();
                                            }
                                            downloadSuccessCounter.incrementAndGet();

                                        } catch (IOException e) {
                                            // a failed write is ignored; the progress event is still sent
                                        }
                                        WritableMap writableMap = Arguments.createMap();
                                        writableMap.putDouble("size", size);
                                        writableMap.putInt("count", downloadSuccessCounter.get());
                                        sendEvent(context, "DownloadSize", writableMap);
                                    }
                                    response.close();

                                } catch (IOException | IllegalArgumentException e) {
                                    // An entry that is no http or https URL is skipped like a
                                    // failed request.
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                });
            }
            executor.callback(new Executor.Callback() {
                @Override
                public void onComplete() {
                    callback.invoke(list);

                }
            }).build().execute();
        } else {
            callback.invoke(list);
        }
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    /**
     * Splits inputList into groupSize sublists whose sizes differ by at most one, larger first: 10
     * items in 4 groups gives base 2, remainder 2, so 3, 3, 2, 2. With more groups than items each
     * item gets its own group. Sublists are new ArrayLists, so urls.clear() in downloadList leaves
     * them intact. groupSize must be positive, as zero throws ArithmeticException.
     */
    public static <T> List<List<T>> chunks(List<T> inputList, int groupSize) {
        List<List<T>> result = new ArrayList<>();

        int baseSize = inputList.size() / groupSize;
        int remainder = inputList.size() % groupSize;

        int from = 0;

        for (int i = 0; i < inputList.size(); i = from) {
            int sz = baseSize;
            if (remainder > 0) {
                --remainder;
                ++sz;
            }
            result.add(new ArrayList<>(inputList.subList(from, Math.min(inputList.size(), from + sz))));
            from += sz;
        }
        return result;
    }

    /**
     * Runs one task on its own maximum-priority thread and counts the shared latch down when the
     * task returns. The started flag lets start run the thread only once. An exception from the
     * task skips countDown, leaving the latch one short.
     */
    public static class Worker implements Runnable {
        private Thread thread;
        private Runnable task;
        private CountDownLatch latch;
        private AtomicBoolean started;

        public Worker(Runnable task, CountDownLatch latch) {
            this.latch = latch;
            this.task = task;
            started = new AtomicBoolean(false);

            thread = new Thread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
        }

        public void start() {
            if (!started.getAndSet(true))
                thread.start();
        }

        @Override
        public void run() {
            task.run();
            latch.countDown();
        }
    }

    /**
     * A thread that starts every Worker, waits until the latch reaches zero, then runs the
     * callback on itself. The latch count equals the task count fixed at construction, so zero
     * tasks lets await return at once. execute is Thread.start, so each instance can run only
     * once.
     */
    public static class Executor extends Thread {
        private ConcurrentLinkedQueue<Worker> workers;
        private CountDownLatch latch;
        private Callback callback;

        private Executor(List<Runnable> tasks, Callback callback) {
            this.callback = callback;

            workers = new ConcurrentLinkedQueue<>();
            latch = new CountDownLatch(tasks.size());

            for (Runnable runnable : tasks) {
                workers.add(new Worker(runnable, latch));
            }
        }

        public void execute() {
            start();
        }

        @Override
        public void run() {
            while (true) {
                Worker worker = workers.poll();
                if (worker == null)
                    break;
                worker.start();
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (callback != null)
                callback.onComplete();
        }

        public static interface Callback {
            void onComplete();
        }

        /**
         * build creates every Worker at once from the tasks added so far; tasks added afterwards
         * do not reach that Executor.
         */
        public static class Builder {
            private List<Runnable> tasks;
            private Callback callback;

            public Builder() {
                tasks = new ArrayList<>();
            }

            public Builder add(Runnable task) {
                tasks.add(task);
                return this;
            }

            public Builder callback(Callback callback) {
                this.callback = callback;
                return this;
            }

            public Executor build() {
                return new Executor(tasks, callback);
            }

        }

    }

    /**
     * Name under which JavaScript finds this module.
     */
    @Override
    public String getName() {
        return "DownloadManager";
    }

}
