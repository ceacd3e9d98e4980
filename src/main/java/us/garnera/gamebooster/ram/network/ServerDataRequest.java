/*
 * Fetches the app's server data in two chained steps. It first takes a referrer string from the
 * stored "ref" preference or from the Install Referrer service, then sends a GET request carrying
 * that referrer with a device id, locale, credit count and timestamp. Both steps run on the IO
 * scheduler, and the body reaches ServerDataSubscriber on the Android main thread. The device id
 * is created once and kept under "uniqueId", so later calls reuse it.
 */
package us.garnera.gamebooster.ram.network;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

import app.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.HttpCacheFactory;
import us.garnera.gamebooster.ram.util.AppUtil;

public class ServerDataRequest {

    /**
     * Callback for the result string; ServerUrlSubscriber passes null to it when an error occurs.
     */
    public interface OnServerResponse {
        void onResponse(String response);
    }

    /**
     * The referrer lookup runs first, then the server call with that referrer, then
     * ServerDataSubscriber passes the body to the callback.
     */
    public ServerDataRequest(final Context context, final ServerDataRequest.OnServerResponse response) {

        // The chain starts in the constructor, so building an instance is what sends the request,
        // and the instance keeps nothing that could cancel it.
        fetchReferrer(context)
                .subscribeOn(Schedulers.getIoScheduler())
                .observeOn(Schedulers.getIoScheduler())
                .flatMap(referrer -> ServerDataRequest.this.requestServerData(context, referrer))
                .subscribeOn(Schedulers.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerDataSubscriber(this, response));
    }

    /**
     * Emits the stored referrer at once; otherwise it connects to the Install Referrer service and
     * leaves the emitting to ReferrerListener. Neither path calls onComplete, so the observable
     * stays open after its value.
     */
    private Observable<String> fetchReferrer(final Context context) {
        return Observable.create(emitter -> {
            String referrer = AppUtil.prefs.getString("ref", null);
            if (referrer == null) {
                InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
                client.startConnection(new ReferrerListener(ServerDataRequest.this, client, emitter));
            } else {
                emitter.onNext(referrer);
            }
        });
    }

    private Observable<String> requestServerData(final Context context, final String referrer) {
        return Observable.create(emitter -> {

            OkHttpClient client = HttpCacheFactory.getClient(context);

            // Falls back to 0 when no credit count has been stored.
            int credits = AppUtil.prefs.getInt(AppClass.availableCreditsKey, 0);

            String id = AppUtil.prefs.getString("uniqueId", null);
            // An empty stored id is treated like a missing one and replaced.
            if (id == null || id.isEmpty()) {
                id = AppUtil.generateUniqueId();
                AppUtil.prefs.edit().putString("uniqueId", id).apply();
            }

            AppUtil.log("info to pass -> " + id + " " + credits + " referrer: " + referrer + " -- Locale: " + Locale.getDefault().getLanguage());

            // The address is the "server_url" setting, by default the original server. Each value
            // is encoded, so a referrer holding "&clickMillis=..." stays one parameter.
            HttpUrl httpUrl = HttpUrl.get(AppUtil.prefs.getString("server_url", "https://api.example/svrdata/v20/index.php")).newBuilder()
                    .addQueryParameter("id", id)
                    .addQueryParameter("locale", Locale.getDefault().getLanguage())
                    .addQueryParameter("existing_credits", String.valueOf(credits))
                    .addQueryParameter("timestamp", String.valueOf(System.currentTimeMillis()))
                    .addQueryParameter("referrer", referrer)
                    .build();

            Request.Builder requestBuilder = new Request.Builder();
            Request request = requestBuilder.url(httpUrl).build();

            okhttp3.Call call = client.newCall(request);

            try {
                // An IOException from execute becomes an error, which ServerDataSubscriber only
                // prints.
                Response response = call.execute();
                try {
                    // A non-2xx status becomes an error without the body being read.
                    if (response.isSuccessful()) {
                        emitter.onNext(response.body().string());
                        AppUtil.log("response from cache? -> " + (response.cacheResponse() != null ? "yes" : "no") + " - headers: " + response.headers());
                    } else {
                        emitter.onError(new Throwable("response error"));
                    }
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // error was emitted.
                    if (response != null) response.close();
                }
            } catch (IOException e) {
                emitter.onError(e);
            }

        });
    }
}
