/*
 * Broadcast receiver whose onReceive ignores every intent it is given; it holds no state at all.
 */
package us.garnera.gamebooster.ram.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {
    public ServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
    }
}
