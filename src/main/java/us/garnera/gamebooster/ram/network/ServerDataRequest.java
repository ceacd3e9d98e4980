package us.garnera.gamebooster.ram.network;

import android.content.Context;

import e.a.a.b.b_2;
import e.a.c_2;

import g.D;
import g.I;
import g.M;
import g.Q;

import java.io.IOException;
import java.util.Locale;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.HttpCacheFactory;
import us.garnera.gamebooster.ram.util.AppUtil;

public class ServerDataRequest {

    public interface OnServerResponse {
        void onResponse(String response);
    }

    /**
     * The referrer lookup runs first, then the server call with that referrer, then
     * ReferrerSubscriber passes the body to the callback.
     */
    public ServerDataRequest(final Context context, final ServerDataRequest.OnServerResponse response) {

        fetchReferrer(context)
                .b(e.a.g.b_2.a())
                .a(e.a.g.b_2.a())
                .a(referrer -> ServerDataRequest.this.requestServerData(context, referrer))
                .b(e.a.g.b_2.a())
                .a(b_2.a())
                .a(new ReferrerSubscriber(this, response));
    }

    private c_2<String> fetchReferrer(final Context context) {
        return c_2.a(emitter -> {
            // A cached "ref" skips the client connection, so the lookup repeats only until one
            // success has been stored.
            String referrer = AppUtil.prefs.getString("ref", null);
            if (referrer == null) {
                c.a.a.a.b_2 client = c.a.a.a.b_2.a(context).a();
                client.a(new ReferrerListener(ServerDataRequest.this, client, emitter));
            } else {
                emitter.a(referrer);
            }
        });
    }

    private c_2<String> requestServerData(final Context context, final String referrer) {
        return c_2.a(emitter -> {

            I client = HttpCacheFactory.getClient(context);

            // Defaults to 0 credits when the key was never written.
            int credits = AppUtil.prefs.getInt(AppClass.AVAILABLE_CREDITS_KEY, 0);

            String id = AppUtil.prefs.getString("uniqueId", null);
            // Created once and persisted, so later calls reuse the stored id.
            if (id == null || id.isEmpty()) {
                id = AppUtil.generateUniqueId();
                AppUtil.prefs.edit().putString("uniqueId", id).apply();
            }

            AppUtil.log("info to pass -> " + id + " " + credits + " referrer: " + referrer + " -- Locale: " + Locale.getDefault().getLanguage());

            D httpUrl = new D.Builder().e("https")
                    .c("api.example")
                    .a("svrdata/v20/index.php")
                    .b("id", id)
                    .b("locale", Locale.getDefault().getLanguage())
                    .b("existing_credits", String.valueOf(credits))
                    .b("timestamp", String.valueOf(System.currentTimeMillis()))
                    .b("referrer", referrer)
                    .a();

            // Values are appended unencoded, so a referrer holding "&clickMillis=..." arrives as
            // extra query parameters.
            String url = "https://api.example/svrdata/v20/index.php?id=" +
                    id + "&locale=" +
                    Locale.getDefault().getLanguage() + "&existing_credits=" +
                    credits + "&timestamp=" +
                    System.currentTimeMillis() + "&referrer=" +
                    referrer;

            M.Builder requestBuilder = new M.Builder();
            M request = requestBuilder.b(url).a();

            g.i_2 call = client.a(request);

            try {
                // An IOException from execute becomes an error, which ReferrerSubscriber only
                // prints.
                Q response = call.execute();
                try {
                    if (response.y()) {
                        emitter.a(response.d().w());
                        AppUtil.log("response from cache? -> " + (response.u() != null ? "yes" : "no") + " - headers: " + response.x());
                    } else {
                        emitter.onError(new Throwable("response error"));
                    }
                } finally {
                    // Closed whether a value or an error was emitted.
                    if (response != null) response.close();
                }
            } catch (IOException e) {
                emitter.onError(e);
            }

        });
    }
}
