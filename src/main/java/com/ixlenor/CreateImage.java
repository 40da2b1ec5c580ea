/*
 * Turns a local image into a new JPEG for React Native: the picture, rotated upright from its EXIF
 * data, above a black band holding the job text in white. imagePath decodes the file,
 * fixImageRotation turns it, the band-height rules and calculateFontSize size the band and text,
 * and saveInternalStorage writes one fixed file. Its path goes back through the callback and is
 * kept in finalPath for getConstants.
 */
package com.ixlenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class CreateImage extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactApplicationContext;
    /**
     * Path of the last saved composite, empty until a call has saved one; every saving call
     * overwrites it.
     */
    private String finalPath = "";

    public CreateImage(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.reactApplicationContext = reactApplicationContext;
    }

    @ReactMethod
    public void imagePath(String path, String jobID, Callback callback) {

        Bitmap image = null;

        // Get image location from react native by splice "file://"
        String filePath = String.valueOf(path).replace("file://", "");

        File file = new File(filePath);
        FileInputStream fis = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];

        // get image with FileInputStream from image location
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // try create Bitmap from path
        if (fis != null) {
            try {
                image = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // check the image is corrupted or not
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // An unreadable file is answered like an undecodable one: the path as given, size 0 x 0.
        if (imageWidth == 0) {
            callback.invoke(path, imageWidth, imageHeight);
            return;
        }

        if (image != null) {

            // fix the image rotation from its EXIF orientation
            image = fixImageRotation(filePath, image);

            // Re-read the size after rotation, because a 90 or 270 degree turn swaps the sides: a
            // 4000x3000 file becomes 3000x4000.
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }

        // calculate the extra height below the image for the text

        int additionalHeight = 0;
        // Portrait images get a fifth of the height when jobID has at least 140 characters (length
        // / 70 > 1, so 139 gives 1), otherwise a seventh; landscape always starts at a seventh.
        // Example: 3000x4000 with 150 characters gives 4000 / 5 = 800.
        if (imageHeight > imageWidth) {
            if (jobID.length() == 0)
                additionalHeight = imageHeight / 7;
            else if (jobID.length() / 70 > 1)
                additionalHeight = imageHeight / 5;
            else
                additionalHeight = imageHeight / 7;
        } else
            additionalHeight = imageHeight / 7;


        // Short images get a larger share: 600 high gives 600 / 7 = 85, under 100, so it becomes
        // 600 / 6 = 100, or 600 / 4 = 150 with 140 or more characters. This rule checks jobID
        // length in both orientations.
        if (additionalHeight < 100) {
            if (jobID.length() == 0)
                additionalHeight = imageHeight / 6;
            else if (jobID.length() / 70 > 1)
                additionalHeight = imageHeight / 4;
            else
                additionalHeight = imageHeight / 6;

        }

        float fontSize = calculateFontSize(imageWidth, imageHeight);


        Bitmap resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight + additionalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        // The whole canvas starts black; the image later covers the top imageHeight rows, so black
        // remains only in the band.
        canvas.drawPaint(paint);

        //  Text Paint
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(fontSize);

        StaticLayout textLayout = new StaticLayout(jobID, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // set the layout below the image at x = 10, y = imageHeight + 10
        canvas.save();
        canvas.translate(10, imageHeight + 10);

        // draw the layout
        textLayout.draw(canvas);
        canvas.restore();

        Bitmap mutableResultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (image != null) {
            Canvas imageCanvas = new Canvas(mutableResultBitmap);
            Paint imagePaint = new Paint();
            imagePaint.setColor(Color.WHITE);
            // imageWidth and imageHeight were read from this bitmap after rotation, so the scale
            // keeps its size and it exactly covers the area above the band.
            Bitmap scaledImage = Bitmap.createScaledBitmap(image, imageWidth, imageHeight, false);
            imageCanvas.drawBitmap(scaledImage, 0, 0, imagePaint);

            finalPath = saveInternalStorage(mutableResultBitmap);
            // Every call writes the same file, so a caller that needs an earlier result must copy
            // it before calling again.
            callback.invoke("file://" + finalPath, imageWidth, imageHeight);
        } else
            callback.invoke(path, imageWidth, imageHeight);
    }


    /**
     * Saves as a quality-100 JPEG to tmp/temp.jpg under the app's files directory, deleting any
     * earlier file first. Returns the absolute path, or null if opening or writing throws.
     */
    private String saveInternalStorage(Bitmap bitmap) {

        // tmp dir inside the app's internal files dir
        File directory = new File(reactApplicationContext.getFilesDir().getAbsoluteFile(), "/tmp/");
        // create directory if it doesn't exist
        directory.mkdir();
        // create new file
        File file = new File(directory.getAbsoluteFile(), "temp.jpg");
        // replace a previous file

        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        String filePath = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * The map holds finalPath as it is when this runs; a later imagePath call does not change a
     * map already returned.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("path", finalPath);
        return constants;
    }

    @Override
    public String getName() {
        return "CreateImage";
    }

    /**
     * Only the three plain rotation values of the orientation tag are applied; mirrored
     * orientations, a missing tag or an IOException leave the bitmap unchanged. After a rotation
     * the input bitmap is recycled, so callers must use only the returned one.
     */
    private Bitmap fixImageRotation(String mediaPath, Bitmap image) {
        ExifInterface ei;
        try {
            // get exif data from the original image
            ei = new ExifInterface(mediaPath);

            int imageRotationDegrees = 0;
            // get orientation int value
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // set the rotation degrees
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageRotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    imageRotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageRotationDegrees = 270;
                    break;

            }
            // rotate bitmap if the degree is different from zero
            if (imageRotationDegrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(imageRotationDegrees);
                Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),
                        matrix, true);

                // clear Bitmap from memory
                image.recycle();

                // return rotated image
                return rotatedBitmap;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Text size is 3 percent of the shorter side: 3000x4000 gives 3000 * 0.03 = 90 pixels.
     */
    private static float calculateFontSize(int width, int height) {
        final double shorterSide = Math.min(width, height);
        return (float) (shorterSide * 0.03);
    }

}
