/*
 * Shows a coloured toast at the top of the screen with a pulsing logo, then calls JavaScript back
 * two seconds later. show picks a background colour from type, builds the view, and posts the text
 * and Toast to the main thread. It schedules the callback separately, so the callback fires even
 * when no activity is present to show the toast.
 */
package com.ixlenor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class MessageBox extends ReactContextBaseJavaModule {

    private Context context;
    private LayoutInflater inflater;

    public MessageBox(@Nonnull ReactApplicationContext reactContext,LayoutInflater inflater) {
        super(reactContext);
        this.context = reactContext;
        this.inflater = inflater;
    }

    @ReactMethod
    public void show(String message, String type,final Callback callback) {

        final View toastView = this.inflater.inflate(R.layout.toast_view, null);

        int color = R.color.toastPrimary;
        // Types are compared exactly; anything other than "warning", "success" or "danger" keeps
        // the primary colour.
        if(type.equals("warning")) color =  R.color.toastWarning;
        if(type.equals("success")) color =  R.color.toastSuccess;

        if(type.equals("danger")){
            // "danger" also vibrates for 100 milliseconds before taking its colour.
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
            color =  R.color.toastDanger;
        }

        RelativeLayout toastBackground = toastView.findViewById(R.id.toast);
        toastBackground.setBackgroundResource(color);

        ImageView imageView = toastView.findViewById(R.id.logo);
        Animation pulse = AnimationUtils.loadAnimation(context, R.anim.pulse);
        imageView.startAnimation(pulse);

        // The text change and the Toast run on the main looper, which view updates and Toast
        // display require.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                TextView text =  toastView.findViewById(R.id.tv_message);
                text.setText(message);

                if(getCurrentActivity() != null){
                    Toast toast=new Toast(getCurrentActivity());
                    toast.setView(toastView);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP,0,0);
                    toast.show();
                }
            }
        });
        // This Handler uses the looper of the thread calling show, so the 2000 ms delay and the
        // callback run there, independent of the toast's own short duration.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            public void run() {
                callback.invoke(1);
            }
        }, 2000);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MessageBox";
    }
}
