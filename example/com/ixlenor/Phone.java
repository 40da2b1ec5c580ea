/*
 * The phone and the JavaScript side, under Robolectric, for the start and the tests. It launches
 * MainActivity (MainApplication comes from the manifest), calls the modules' @ReactMethods by their
 * JavaScript names, hears every DeviceEventEmitter event, and plays the parts of the phone that the
 * modules use: the camera and gallery apps, the screen, the vibrator, the Bluetooth radio and a
 * receipt printer in range (stand-ins for the device, not the app's code).
 */
package com.ixlenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Drives one run. The constructor clears the printer tables, hooks the event log into the React
 * context and builds MainActivity. After that, each step calls a module method by reflection, logs
 * a module's constants, lets time pass or acts as the device, and each one ends with radio() so
 * that broadcasts follow whatever state the adapter reached. The Printer and PrinterSocket shadows
 * keep their state in static collections shared by every Phone. Most actions end with idle() so
 * that work posted to the main looper runs before the next step looks at the result.
 */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one React instance manager behind every module lookup and the event hook; the cast
     * throws ClassCastException unless the test application implements ReactApplication.
     */
    public final ReactInstanceManager host =
            ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    /**
     * Built and set up in the constructor; camera, answer and the destroy step work on the
     * activity it holds and on its pending requests for results.
     */
    public final ActivityController<MainActivity> activity;
    private final Consumer<String> log;
    /**
     * The adapter state that radio() last turned into broadcasts. Both start as off and not
     * discovering, so an adapter already on at the first step sends its turning-on and on
     * broadcasts then.
     */
    private boolean radioOn = false;
    private boolean discovering = false;

    /** Starts the app; every event JavaScript hears goes to log as "event NAME DATA". */
    public Phone(Consumer<String> log) {
        this.log = log;
        // These tables are static and outlive a Phone, so a new run must start with no printer in
        // range and no sockets left over.
        Printer.inRange.clear();
        Printer.sockets.clear();
        // Registered before the activity is built so that events sent while the app starts are
        // logged too; this relies on a React context already being current here.
        host.getCurrentReactContext().addDeviceEventListener(
                (name, data) -> log.accept("event " + name + " " + data));
        // setup() takes the activity through create, start, post-create, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Looks up a module by class, for tests that call it directly instead of through step().
     */
    public <T extends NativeModule> T module(Class<T> moduleClass) {
        return host.getNativeModule(moduleClass);
    }

    /** A callback that logs "callback LABEL [ARGS]", a long answer cut at 300 characters. */
    public Callback callback(String label) {
        return args -> {
            String text = Arrays.toString(args);
            // For example, 400 characters of Arrays.toString output are logged as the first 300
            // followed by "... (400 characters)".
            log.accept("callback " + label + " " + (text.length() > 300 ? text.substring(0, 300) + "... (" + text.length() + " characters)" : text));
        };
    }

    /**
     * One step of a calls file: {"module", "method", "args"} calls a @ReactMethod ("callback"
     * among the args is a callback); {"module"} alone logs the module's constants; {"wait": ms}
     * lets that time pass; {"host": ...} is the phone's part.
     */
    public void step(JSONObject step) throws Exception {
        // The keys are tested in this order. A step with both wait and method only waits, and one
        // with both module and method is a call, not a constants dump.
        if (step.has("wait")) {
            pass(step.getLong("wait"));
        } else if (step.has("method")) {
            call(step);
        } else if (step.has("module")) {
            NativeModule module = host.getNativeModule(step.getString("module"));
            // The cast assumes that every module named in such a step extends
            // ReactContextBaseJavaModule.
            log.accept("constants " + module.getName() + " " + ((ReactContextBaseJavaModule) module).getConstants());
        } else {
            host(step);
        }
        // Runs after every kind of step, so an enable or a scan that a module call started sends
        // its broadcasts before the next step.
        radio();
    }

    private void call(JSONObject step) throws Exception {
        NativeModule module = host.getNativeModule(step.getString("module"));
        String label = step.getString("module") + "." + step.getString("method");
        // A missing args key, or one that is not an array, counts as no arguments.
        JSONArray json = step.optJSONArray("args") == null ? new JSONArray() : step.getJSONArray("args");
        // Methods are matched only by name, the @ReactMethod annotation and argument count; the
        // first public method that matches is invoked and the loop returns.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(step.getString("method")) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == json.length()) {
                Object[] args = new Object[json.length()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    Object value = json.get(i);
                    // Each argument is converted by its parameter's declared type. A Callback slot
                    // becomes a logging callback labelled with its index, such as Module.method#2,
                    // whatever the JSON holds there. JSON null becomes null, numbers are narrowed
                    // to int or double, String takes toString(), and anything else goes through
                    // js().
                    args[i] = type == Callback.class ? callback(label + "#" + i)
                            : value == JSONObject.NULL ? null
                            : type == int.class ? ((Number) value).intValue()
                            : type == double.class ? ((Number) value).doubleValue()
                            : type == String.class ? value.toString()
                            : js(value);
                }
                // Only an exception thrown inside the method is logged, and the run goes on; a
                // failure of the reflective call itself propagates out of step.
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    log.accept("error " + label + " " + e.getCause());
                }
                // Runs whatever the method posted to the main looper before the step is over.
                idle();
                return;
            }
        }
        // Reached only when no method matched.
        log.accept("error " + label + " is no @ReactMethod with " + json.length() + " arguments");
    }

    /** A JSON value as JavaScript hands it to native code. */
    static Object js(Object value) throws Exception {
        // Converts recursively, building maps and arrays as React's native types. Every number
        // becomes a double, so {"n": 2} arrives as a map whose n is 2.0.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            WritableNativeMap map = new WritableNativeMap();
            // keys() returns an Iterator; the method reference turns it into an Iterable for the
            // for-each loop.
            for (String key : (Iterable<String>) object::keys) {
                Object item = js(object.get(key));
                if (item instanceof WritableNativeMap) map.putMap(key, (WritableNativeMap) item);
                else if (item instanceof WritableNativeArray) map.putArray(key, (WritableNativeArray) item);
                else if (item instanceof Number) map.putDouble(key, ((Number) item).doubleValue());
                else if (item instanceof Boolean) map.putBoolean(key, (Boolean) item);
                else map.putString(key, (String) item);
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            WritableNativeArray list = new WritableNativeArray();
            for (int i = 0; i < array.length(); i++) {
                Object item = js(array.get(i));
                if (item instanceof WritableNativeMap) list.pushMap((WritableNativeMap) item);
                else if (item instanceof WritableNativeArray) list.pushArray((WritableNativeArray) item);
                else if (item instanceof Number) list.pushDouble(((Number) item).doubleValue());
                else if (item instanceof Boolean) list.pushBoolean((Boolean) item);
                else list.pushString((String) item);
            }
            return list;
        }
        // At the top level, JSON null becomes Java null; strings and numbers pass through for the
        // caller to place.
        return value == JSONObject.NULL ? null : value;
    }

    private void host(JSONObject step) throws Exception {
        // Each name plays one part of the device; an unknown name is logged rather than thrown.
        switch (step.getString("host")) {
            case "photo":
                // The orientation falls back to normal when the step gives none.
                photo(new File(step.getString("file")), step.getInt("width"), step.getInt("height"),
                        step.optInt("orientation", ExifInterface.ORIENTATION_NORMAL));
                break;
            case "server":
                serve(new File(step.getString("dir")), step.getInt("port"));
                break;
            case "camera":
                // A step without a file means the user cancelled the camera.
                camera(step.has("file") ? Files.readAllBytes(new File(step.getString("file")).toPath()) : null);
                break;
            case "gallery":
                // The picked file reaches the app as a file: Uri in the intent's data.
                answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(step.getString("file")))));
                break;
            case "press":
                press(step.getString("button"));
                break;
            case "screen":
                log.accept(screen());
                break;
            case "printer":
                // Once an address is listed here, discovery reports that printer and a socket
                // created for the address can connect.
                Printer.inRange.put(step.getString("address"), step.getString("name"));
                break;
            case "printerSays":
                printerSays(step.getString("text"));
                break;
            case "printerDrops":
                // Closing the newest socket ends the phone's reads as a dropped link; at least one
                // socket must exist.
                Printer.sockets.get(Printer.sockets.size() - 1).close();
                break;
            case "printed":
                log.accept("printed\n" + printed());
                break;
            case "destroy":
                // Takes the activity through pause, stop and destroy.
                activity.pause().stop().destroy();
                break;
            default:
                log.accept("error no such host step " + step);
        }
        idle();
    }

    public static void idle() {
        // Runs everything due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass on the main looper and for the background threads; a discovery runs its course. */
    public void pass(long ms) throws InterruptedException {
        // Any discovery is cancelled first, so the radio() at the end sends discovery finished,
        // and a scan started earlier ends within this wait.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // Time advances in 10 ms slices, with a real sleep in each so that background threads such
        // as a connection's reader get to run. 250 ms is 25 slices, and 25 ms rounds up to 3.
        for (long passed = 0; passed < ms; passed += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        radio();
    }

    /** Makes a JPEG of one colour, with that EXIF orientation. */
    public static void photo(File file, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        // Parent directories are created so that a path under a new folder works.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the saved JPEG in place; the pixels stay unrotated
        // at width by height.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** A web server on 127.0.0.1 that serves the files in dir, and 404 for the rest. */
    public static MockWebServer serve(File dir, int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The leading slash is dropped and percent escapes are decoded, so GET /a%20b.jpg
                // reads dir/a b.jpg; a missing or unreadable file gives 404.
                File file = new File(dir, URLDecoder.decode(request.getPath().substring(1), StandardCharsets.UTF_8));
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        // Bound to loopback on the given port, so the app must use exactly that address and port.
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    /** The camera app's answer: the photo written to the Uri it was given, or cancelled (null). */
    public void camera(byte[] photo) {
        // Peeks at the pending request without removing it to find the Uri the photo must go to;
        // answer() then takes that same request off the list.
        ShadowActivity.IntentForResult request = shadowOf(activity.get()).peekNextStartedActivityForResult();
        if (photo != null) {
            Uri uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Each read of that Uri through the content resolver gets a fresh stream of the
            // photo's bytes, as if the camera had saved them there.
            shadowOf(activity.get().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        }
        // A cancelled answer carries no data.
        answer(photo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** The answer of the activity that the app started last for a result. */
    public void answer(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity.get());
        // Passing the request's own intent lets the activity's onActivityResult receive the
        // request code it started with.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        idle();
    }

    /** Presses the positive, neutral or negative button of the dialog on screen. */
    public static void press(String button) {
        // Any name other than positive or neutral presses the negative button.
        int which = button.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : button.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE;
        // Acts on the most recently created AlertDialog, which must exist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** What is on screen: the latest dialog and toast, and the last vibration. */
    public String screen() {
        // Builds one indented line per part, for example dialog showing=true title="Print"
        // button="OK", then toast text="Saved" colour=#FF0000, then vibrated=0ms.
        StringBuilder screen = new StringBuilder("screen");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            screen.append("\n  dialog showing=").append(dialog.isShowing());
            // Title and message are read from the app's own dialog layout; text() leaves out views
            // that are hidden or empty.
            text(screen, " title=", dialog.findViewById(R.id.tv_title));
            text(screen, " message=", dialog.findViewById(R.id.tv_message));
            // Buttons are listed in positive, neutral, negative order, skipping any that are
            // hidden or have no label.
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                text(screen, " button=", dialog.getButton(which));
            }
            ImageView image = dialog.findViewById(R.id.dialog_imageview);
            if (image != null && image.getDrawable() != null && image.getVisibility() == View.VISIBLE) {
                // This is the layout height the app set, not a measured size.
                screen.append(" imageHeight=").append(image.getLayoutParams().height);
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            View view = toast.getView();
            text(screen.append("\n  toast"), " text=", view.findViewById(R.id.tv_message));
            // Assumes the toast's custom view holds a view with id toast whose background is a
            // ColorDrawable.
            int colour = ((ColorDrawable) view.findViewById(R.id.toast).getBackground()).getColor();
            // The alpha is masked off, so 0xFF2196F3 prints as #2196F3.
            screen.append(String.format(" colour=#%06X", colour & 0xFFFFFF));
        }
        long vibrated = shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).getMilliseconds();
        return screen.append("\n  vibrated=").append(vibrated).append("ms").toString();
    }

    private static void text(StringBuilder screen, String label, View view) {
        // Only a visible view with non-empty text is printed; the cast assumes the view is a
        // TextView, which Button also is.
        if (view != null && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            screen.append(label).append('"').append(((TextView) view).getText()).append('"');
        }
    }

    /** Plays the radio's broadcasts for what the adapter did since the last step. */
    public void radio() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each change of the enabled state becomes two broadcasts, the transitional state first;
        // going from off to on sends TURNING_ON, then ON.
        if (adapter.isEnabled() != radioOn) {
            radioOn = adapter.isEnabled();
            adapterState(radioOn ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF);
            adapterState(radioOn ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        }
        // A scan found to have started reports every printer in range at once, in the map's
        // iteration order; a scan found to have stopped reports finished.
        if (adapter.isDiscovering() != discovering) {
            discovering = adapter.isDiscovering();
            if (discovering) {
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                for (String address : Printer.inRange.keySet()) {
                    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
                }
            } else {
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
        }
        // Lets the registered receivers run before the step ends.
        idle();
    }

    private void adapterState(int state) {
        // Only EXTRA_STATE is set; a receiver reading any other extra gets its default.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /** The printer sends text to the phone on its newest connection. */
    public static void printerSays(String text) throws IOException {
        // The bytes go into the stream the phone reads from the newest socket, encoded in the
        // platform charset; at least one socket must exist.
        BluetoothSocket socket = Printer.sockets.get(Printer.sockets.size() - 1);
        ((PrinterSocket) Shadow.extract(socket)).getInputStreamFeeder().write(text.getBytes());
    }

    /** What the printer received since the last call: text as text, commands as hex. */
    public static String printed() {
        StringBuilder text = new StringBuilder();
        // Each socket's buffer is drained and reset, so every call returns only what arrived since
        // the last one, joined over all sockets in creation order.
        for (BluetoothSocket socket : Printer.sockets) {
            ByteArrayOutputStream received = ((PrinterSocket) Shadow.extract(socket)).received;
            byte[] bytes = received.toByteArray();
            received.reset();
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xFF;
                // A picture command (0x1D then 0x76) has its width in bytes at offsets 4 and 5 and
                // its row count at 6 and 7, low byte first. With 48,0 and 100,0 it logs [picture
                // 384x100] and skips the 8 header bytes plus 4800 bitmap bytes.
                if (b == 0x1D && bytes[i + 1] == 0x76) {
                    int rowBytes = (bytes[i + 4] & 0xFF) | (bytes[i + 5] & 0xFF) << 8;
                    int rows = (bytes[i + 6] & 0xFF) | (bytes[i + 7] & 0xFF) << 8;
                    text.append("[picture ").append(rowBytes * 8).append('x').append(rows).append(']');
                    i += 7 + rowBytes * rows;
                } else if (b == 0x1B || b == 0x1D) {
                    text.append(String.format("[%02X %02X %02X]", b, bytes[i + 1], bytes[i + 2]));
                    i += 2;
                } else {
                    // Newlines and printable ASCII appear as themselves, and every other byte
                    // appears as [XX]; a tab becomes [09].
                    text.append(b == '\n' || (b >= 0x20 && b < 0x7F) ? String.valueOf((char) b) : String.format("[%02X]", b));
                }
            }
        }
        return text.toString();
    }

    /** Devices at a printer's address answer to its name and take connections, a fresh socket each. */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        /**
         * Maps each address in range to its printer's name. It is concurrent because the
         * connection thread reads it while test steps write it.
         */
        static final Map<String, String> inRange = new ConcurrentHashMap<>();
        /**
         * Every socket ever created, in order, with the last one counted as the newest.
         * Copy-on-write lets printed() iterate while a connection thread adds to it.
         */
        static final List<BluetoothSocket> sockets = new CopyOnWriteArrayList<>();
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected String getName() {
            // Null for an address where no printer is in range.
            return inRange.get(device.getAddress());
        }

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The socket is built for this device through ShadowBluetoothSocket's static create
            // method, reached by reflection.
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ClassParameter.from(BluetoothDevice.class, device));
            // With no printer at the address, the socket is set to fail connect() with "No printer
            // answers" and is closed, so the app gets a connection error.
            if (!inRange.containsKey(device.getAddress())) {
                ((PrinterSocket) Shadow.extract(socket)).setConnectException(new IOException("No printer answers"));
                socket.close();
            }
            // Failed sockets are kept as well, so they count as the newest for printerSays and
            // printerDrops.
            sockets.add(socket);
            return socket;
        }
    }

    /** The printer's end of a link: keeps what it receives; closing ends what the phone reads. */
    @Implements(BluetoothSocket.class)
    public static class PrinterSocket extends ShadowBluetoothSocket {
        /**
         * Everything the phone writes, until printed() drains it.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        protected OutputStream getOutputStream() {
            // Every call returns the same stream, so writes made through separate calls add up.
            return received;
        }

        @Implementation
        protected void close() throws IOException {
            super.close();
            // Closing the feeder too makes BluetoothKit's read loop get -1 and report "Connection
            // closed".
            getInputStreamFeeder().close();
        }
    }
}
