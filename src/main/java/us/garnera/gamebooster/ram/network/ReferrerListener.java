package us.garnera.gamebooster.ram.network;

import android.os.RemoteException;

import c.a.a.a.b_2;
import c.a.a.a.f_2;

import e.a.d_2;

import us.garnera.gamebooster.ram.util.AppUtil;

class ReferrerListener implements c.a.a.a.e_2 {
    final ServerDataRequest request;
    final b_2 client;
    final d_2<String> emitter;

    ReferrerListener(ServerDataRequest request, b_2 client, d_2<String> emitter) {
        this.request = request;
        this.client = client;
        this.emitter = emitter;
    }

    @Override
    public void a() {

    }

    @Override
    public void a(int responseCode) {
        // Codes other than 0, 1 and 2 emit nothing.
        switch (responseCode) {
            case 1:
                emitter.a("service unavailable");
                break;
            case 0:
                try {
                    f_2 details = client.a();
                    // With b() "x", c() 10 and a() 20 this gives
                    // "x&clickMillis=10&installMillis=20".
                    String response = details.b() +
                            "&clickMillis=" + details.c() +
                            "&installMillis=" + details.a();

                    emitter.a(response);

                    // Only this string is cached under "ref". The failure texts are emitted as
                    // ordinary values and are never stored.
                    AppUtil.prefs.edit().putString("ref", response).apply();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    emitter.a("remote exception "+ e);
                }
                break;
            case 2:
                emitter.a("feature not supported");
                break;
        }
    }

}
