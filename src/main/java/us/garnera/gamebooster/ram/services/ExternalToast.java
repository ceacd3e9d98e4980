/*
 * Shows a long custom toast at the bottom of the screen with text taken from an intent extra,
 * letting a background service display a message. onHandleIntent runs on the IntentService worker
 * thread, so the view and toast work is posted through a Handler made in onCreate on the main
 * thread.
 */
package us.garnera.gamebooster.ram.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.classes.Logger;

public class ExternalToast extends IntentService {

    Handler handler;

    public ExternalToast() {
        super("noargument(?)");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this handler is bound to the main looper.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        Logger.log("Intent service destroyed");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without extras is dropped and no toast is shown.
        if (intent == null || intent.getExtras() == null)
            return;

        Bundle extras = intent.getExtras();
        String text = extras.getString(AppClass.xternalToastExtrasKey);
        ExternalToast service = ExternalToast.this;

        // Inflating views and showing the toast are done on the main thread through the handler,
        // not on the worker thread.
        handler.post(() -> {
            View layout = LayoutInflater.from(service).inflate(R.layout.autoboost_toast, null, false);
            ((TextView) layout.findViewById(R.id.tv_autoboost)).setText(text);

            Toast toast = new Toast(service);
            toast.setView(layout);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        });
    }
}
