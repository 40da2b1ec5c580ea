/*
 * Captures a photo with the system camera app and returns it to JavaScript as a Base64 JPEG
 * string. open stores the two callbacks, reserves a MediaStore image Uri and asks the camera to
 * write its picture there. The result arrives later in onActivityResult, which reads the file
 * back, straightens it by its EXIF orientation, recompresses it and reports through the stored
 * callbacks. The Uri and callbacks are fields shared between these two calls, so a second open
 * before the first result replaces them.
 */
package com.ixlenor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.annotation.Nonnull;

public class EzCamera extends ReactContextBaseJavaModule implements ActivityEventListener {

    private final ReactApplicationContext context;
    /**
     * Request code matched in onActivityResult, so results for requests started elsewhere in the
     * app are ignored here.
     */
    final int CAMERA_PIC_REQUEST = 6600;
    private Uri imageUri;
    private Callback success = null;
    private Callback fail = null;

    public EzCamera(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        // Registering here makes this module receive every activity result in the app, not only
        // its own.
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void open(Callback success , Callback fail){

        this.success = success;
        this.fail = fail;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "ixlenor_temp.jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
        // Inserting a row creates the target the camera writes its full-size image into; the
        // returned Uri is kept so onActivityResult can read it back.
        imageUri = getCurrentActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        getCurrentActivity().startActivityForResult(cameraIntent,CAMERA_PIC_REQUEST);

    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // A cancelled or failed capture removes the empty image row and reaches fail.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {

            try{

                ContentResolver contentResolver = getCurrentActivity().getContentResolver();
                InputStream imageStream = contentResolver.openInputStream(imageUri);
                Bitmap userImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                // A second stream is opened because decodeStream has already consumed the first
                // one.
                InputStream exifStream = contentResolver.openInputStream(imageUri);
                ExifInterface exif = null;

                if (Build.VERSION.SDK_INT >=24 ){
                    exif = new ExifInterface(exifStream);
                } else {
                    exif = new ExifInterface(getRealPathFromURI(imageUri));
                }
                exifStream.close();

                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                // Only the three pure rotations are handled; undefined, normal and any other EXIF
                // value leave the bitmap as decoded.
                switch (rotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        userImage = rotateImage(userImage, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        userImage = rotateImage(userImage, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        userImage = rotateImage(userImage, 270);
                        break;
                }

                ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                // Quality 33 on the 0 to 100 JPEG scale trades detail for a much shorter string;
                // NO_WRAP keeps the Base64 output on a single line.
                userImage.compress(Bitmap.CompressFormat.JPEG, 33, jpegStream);
                byte[] byteArrayImage = jpegStream.toByteArray();
                String encodedImage =  Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
                success.invoke(encodedImage);


            }catch (Exception e){
                // Any failure while reading, rotating or encoding lands here and reaches
                // JavaScript as the exception message.
                fail.invoke(e.getMessage());
            }
        } else if (requestCode == CAMERA_PIC_REQUEST) {
            getCurrentActivity().getContentResolver().delete(imageUri, null, null);
            fail.invoke("Camera cancelled");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Nonnull
    @Override
    public String getName() {
        return "EzCamera";
    }

    /**
     * Queries the DATA column for the Uri and returns its value from the first row; the finally
     * block closes the cursor even when the query or the column lookup throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getCurrentActivity().getContentResolver().query(contentUri,  proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rotates clockwise and lets createBitmap place the result in a new, filtered bitmap, so a
     * 4000 by 3000 source turned 90 degrees comes back 3000 by 4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
