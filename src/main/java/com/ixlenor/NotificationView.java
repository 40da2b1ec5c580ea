/*
 * Shows a notification dialog with an optional title, message and image and up to three action
 * buttons, and can close it again. show downloads the image synchronously on the calling thread
 * and builds the dialog with buttons from the action array. It then vibrates briefly and keeps the
 * dialog in notificationDialog; dismiss closes whichever dialog was stored last. Every button
 * click reports back through one shared map passed to the callback.
 */
package com.ixlenor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NotificationView extends ReactContextBaseJavaModule {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds only the most recent dialog; each new show replaces the reference, so dismiss cannot
     * reach earlier ones.
     */
    private AlertDialog notificationDialog = null;

    public NotificationView(@Nonnull ReactApplicationContext reactContext,LayoutInflater inflater) {
        super(reactContext);
        this.context = reactContext;
        this.inflater = inflater;
    }

    @ReactMethod
    public void dismiss() {
        if(this.notificationDialog != null) this.notificationDialog.dismiss();
    }

    @ReactMethod
    public void show(ReadableMap data, String cancelable, final Callback callback) {
        // With no activity on screen there is nothing to show the dialog on.
        if (getCurrentActivity() == null) return;

        View view = this.inflater.inflate(R.layout.notification_view, null);

        String title = data.hasKey("title") ? data.getString("title") : "";
        String message = data.hasKey("message") ? data.getString("message") : "";
        final ReadableArray actions = data.hasKey("action") ? data.getArray("action") : null;
        // Without an image key a default address is used, so the download is skipped only when the
        // caller passes an empty string.
        final String image = data.hasKey("image") ? data.getString("image") : "https://assets.example/images/bell.png";

        TextView txtTitle = view.findViewById(R.id.tv_title);
        TextView txtMessage = view.findViewById(R.id.tv_message);
        // An empty or null text sets its view to GONE, so it takes no space in the dialog.
        if(!TextUtils.isEmpty(title)){
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }else{
            txtTitle.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(message)){
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(message);
        }else{
            txtMessage.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(image)){
            // Trims the address and encodes spaces, so " a b.png " becomes "a%20b.png"; all other
            // characters are passed on as given.
            String url = image.trim().replaceAll(" ", "%20");
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.dispatcher().setMaxRequestsPerHost(4);
            Call call = okHttpClient.newCall(new Request.Builder().url(url).get().build());

            try {
                // execute blocks the thread that called show until a response or an IOException
                // arrives; the dialog is built only afterwards.
                Response response = call.execute();
                // Only status 200 is decoded; any other status leaves the image view as the layout
                // defines it.
                if (response.code() == 200) {
                    try (InputStream inputStream = Objects.requireNonNull(response.body()).byteStream()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither = true;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        ImageView imageView = view.findViewById(R.id.dialog_imageview);
                        if(bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            // The view height is set to the bitmap's pixel height, so a
                            // 256-pixel-high image gets a 256-pixel view whatever the screen
                            // density.
                            imageView.getLayoutParams().height = bitmap.getHeight();
                        }else{
                            // A body that does not decode to a bitmap hides the image view.
                            imageView.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                    }
                }
                response.close();

            } catch (IOException e) {
                // A network failure only prints the stack trace; the dialog is still shown,
                // without the downloaded image.
                e.printStackTrace();
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setView(view);

        final WritableMap map = Arguments.createMap();
        // The loop bound is 0 when action is absent, so no action buttons are added.
        for (int n = 0 ; n < ((actions != null) ? actions.size() : 0) ; n++ ){

            final ReadableMap action = actions.getMap(n);

            // Index 0 becomes the positive button, index 1 the neutral and index 2 the negative
            // one; entries without "name", or past index 2, are skipped.
            if(n == 0 && action != null && action.hasKey("name")) {
                builder.setPositiveButton(action.getString("name"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a "function" key, the click stores the name-to-function pair in the
                        // shared map and sends the map; without it, the click only cancels the
                        // dialog.
                        if (action.hasKey("function")) {
                            map.putString(action.getString("name"), action.getString("function"));
                            callback.invoke(map);
                        } else {
                            dialog.cancel();
                        }
                    }
                });
            }

            if(n == 1 && action != null && action.hasKey("name")) {
                builder.setNeutralButton(action.getString("name"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (action.hasKey("function")) {
                            map.putString(action.getString("name"), action.getString("function"));
                            callback.invoke(map);
                        } else {
                            dialog.cancel();
                        }
                    }
                });
            }

            if(n == 2 && action != null && action.hasKey("name")) {
                builder.setNegativeButton(action.getString("name"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (action.hasKey("function")) {
                            map.putString(action.getString("name"), action.getString("function"));
                            callback.invoke(map);
                        } else {
                            dialog.cancel();
                        }
                    }
                });
            }

        }

        // A Cancel button is added only when cancelable is "1" and there are fewer than three
        // actions: two actions give a Cancel button, three give none.
        if(cancelable.equals("1") && ((actions != null) ? actions.size() : 0) < 3){
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        // Back press and outside touches close the dialog only when cancelable is exactly "1"; any
        // other string keeps it modal.
        builder.setCancelable(cancelable.equals("1"));
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A 50 millisecond vibration accompanies every dialog shown.
        v.vibrate(50);
        this.notificationDialog = builder.create();
        notificationDialog.show();

    }

    @Nonnull
    @Override
    public String getName() {
        return "NotificationView";
    }
}
