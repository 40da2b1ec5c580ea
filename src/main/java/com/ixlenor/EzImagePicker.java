/*
 * Lets the user pick an image through the system chooser and returns its raw bytes to JavaScript
 * as a Base64 string. open saves the callbacks in fields and starts the chooser. onActivityResult,
 * matched by request code, streams the chosen content into memory, encodes it and invokes success.
 * The file bytes are passed on unchanged, with no decoding or recompression.
 */
package com.ixlenor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

public class EzImagePicker extends ReactContextBaseJavaModule implements ActivityEventListener {

    private final ReactApplicationContext context;
    final int PICK_IMAGE_FROM_GALLERY = 1001;
    private Callback success = null;
    private Callback fail = null;

    public EzImagePicker(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void open(Callback success ,Callback fail){

        this.success = success;
        this.fail = fail;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a
        // stream, which the openInputStream call below relies on.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Pick an image");
        getCurrentActivity().startActivityForResult(chooser, PICK_IMAGE_FROM_GALLERY);


    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code and a non-null Uri are checked; when the chooser returns no data,
        // neither callback is invoked.
        if((requestCode == PICK_IMAGE_FROM_GALLERY) && data != null && (data.getData() != null )){
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    // Copies in 8192-byte chunks until read returns -1, so a 20000-byte file takes
                    // three reads of 8192, 8192 and 3616 bytes.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    fail.invoke(e.getMessage());
                    return;
                }
                byte[] image =  output.toByteArray();
                String encodedImage =  Base64.encodeToString(image, Base64.NO_WRAP);
                success.invoke(encodedImage);

            } catch (FileNotFoundException e) {
                // A Uri that can no longer be opened is reported through fail with the exception
                // message.
                fail.invoke(e.getMessage());
            }

        }
    }

    private void ImageReceived(Uri data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Nonnull
    @Override
    public String getName() {
        return "EzImagePicker";
    }
}
