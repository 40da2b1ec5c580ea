/*
 * Shows modal dialogs built from a title, message and button label sent by JavaScript, and closes
 * them on request. show inflates the layout and fills in whichever texts are non-empty. It then
 * shows a dialog that back press and outside touches cannot close, and records it in
 * pendingAlerts. dismiss walks that list and closes any dialog still on screen.
 */
package com.ixlenor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class LoadingView extends ReactContextBaseJavaModule {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Every dialog that show creates is appended here until dismiss closes them and empties the
     * list; the isShowing check in dismiss skips the ones already closed.
     */
    private ArrayList<AlertDialog> pendingAlerts;

    public LoadingView(@Nonnull ReactApplicationContext reactContext,LayoutInflater inflater) {
        super(reactContext);
        this.context = reactContext;
        this.inflater = inflater;
        this.pendingAlerts = new ArrayList<AlertDialog>();
    }

    @ReactMethod
    public void dismiss() {
        for (AlertDialog alert : pendingAlerts) {
            if (alert != null && alert.isShowing())alert.dismiss();
        }
        pendingAlerts.clear();
    }

    @ReactMethod
    public void show(ReadableMap data,final Callback callback) {
        // With no activity on screen there is nothing to show the dialog on.
        if (getCurrentActivity() == null) return;

        View view = this.inflater.inflate(R.layout.loading_view, null);

        // A missing key becomes an empty string; a key present with a null value counts as empty
        // in the checks below.
        String title = data.hasKey("title") ? data.getString("title")  : "";
        String message = data.hasKey("message") ? data.getString("message") : "";
        String button = data.hasKey("button") ? data.getString("button") : "";

        // When both title and message are empty, no dialog is built and the callback is never
        // invoked.
        if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)){

            TextView txtTitle = view.findViewById(R.id.tv_title);
            TextView txtMessage = view.findViewById(R.id.tv_message);
            if(!TextUtils.isEmpty(title)){
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(title);
            }

            if(!TextUtils.isEmpty(message)){
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(message);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
            builder.setView(view);
            builder.setPositiveButton(button, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button reports the constant 1; the dialog itself closes through the
                    // builder's default button behaviour.
                    callback.invoke(1);
                }
            });

            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            this.pendingAlerts.add(alert);
        }
    }
    @Override
    public String getName() {
        return "LoadingView";
    }
}
