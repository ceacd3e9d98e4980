/*
 * Receives the result of an Install Referrer connection started by ServerDataRequest and pushes
 * one string into the waiting emitter for each outcome it handles. On success it builds the
 * referrer string, emits it and stores it under "ref", so the next fetchReferrer reads the stored
 * value instead of connecting again. For the unavailable, unsupported and remote-error cases it
 * emits a text message in place of a referrer. The connection is ended after every setup result.
 */
package us.garnera.gamebooster.ram.network;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.reactivex.ObservableEmitter;

import us.garnera.gamebooster.ram.util.AppUtil;

class ReferrerListener implements InstallReferrerStateListener {
    final ServerDataRequest request;
    final InstallReferrerClient client;
    final ObservableEmitter<String> emitter;

    ReferrerListener(ServerDataRequest request, InstallReferrerClient client, ObservableEmitter<String> emitter) {
        this.request = request;
        this.client = client;
        this.emitter = emitter;
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // A code other than 0, 1 or 2 emits nothing, so flatMap never runs and no server request
        // is sent.
        switch (responseCode) {
            case 1:
                emitter.onNext("service unavailable");
                break;
            case 0:
                try {
                    ReferrerDetails details = client.getInstallReferrer();
                    // With referrer "x", click time 10 and install time 20 this gives
                    // "x&clickMillis=10&installMillis=20".
                    String response = details.getInstallReferrer() +
                            "&clickMillis=" + details.getReferrerClickTimestampSeconds() +
                            "&installMillis=" + details.getInstallBeginTimestampSeconds();

                    emitter.onNext(response);

                    AppUtil.prefs.edit().putString("ref", response).apply();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    emitter.onNext("remote exception "+ e);
                }
                break;
            case 2:
                emitter.onNext("feature not supported");
                break;
        }
        client.endConnection();
    }

}
