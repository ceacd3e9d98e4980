/*
 * Asks a shortening service for a short link by posting the URL and a Unix timestamp in seconds as
 * form fields. The request starts as soon as the object is built and runs on the IO scheduler. Its
 * body, or null on error, reaches the callback on the main thread through ServerUrlSubscriber. It
 * reads AppUtil.serverData, so a server reply must already be stored there before an instance is
 * built.
 */
package us.garnera.gamebooster.ram.network;

import android.content.Context;

import app.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.URLEncoder;

import us.garnera.gamebooster.ram.HttpCacheFactory;
import us.garnera.gamebooster.ram.util.AppUtil;

public class UrlShortener {

    public UrlShortener(Context context, String urlToShorten, final ServerDataRequest.OnServerResponse response) {
        requestShortLink(context, urlToShorten)
                .subscribeOn(Schedulers.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerUrlSubscriber(this, response));
    }


    private Observable<String> requestShortLink(Context context, String urlToShorten) {
        return Observable.create(emitter -> {
            OkHttpClient client = HttpCacheFactory.getClient(context);

            // Uses seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
            long timestamp =  System.currentTimeMillis() / 1000L;

            String presig = timestamp + AppUtil.serverData.getShortlinkKey();

            AppUtil.log("presig "+presig+" -- timestamp -> "+timestamp + " encoded Url " + URLEncoder.encode(urlToShorten, "UTF-8"));
            FormBody formBody = new FormBody.Builder()
                    .add("url", urlToShorten)
                    .add("timestamp", String.valueOf(timestamp))
                    .build();

            // The address is the "shortener_url" setting, by default the original shortener.
            Request request = new Request.Builder().post(formBody).url(AppUtil.prefs.getString("shortener_url", "https://shortener.example/make.php")).build();
            okhttp3.Call call = client.newCall(request);
            try {
                // A network failure throws IOException, which becomes an error and so a null
                // callback.
                Response response = call.execute();
                try {
                    if (response.isSuccessful()) {
                        emitter.onNext(response.body().string());
                    } else {
                        emitter.onError(new Throwable("response not successfull"));
                    }
                } finally {
                    // Closing in finally releases the connection on both branches.
                    if (response != null) response.close();
                }
            } catch (IOException e) {
                emitter.onError(e);
            }
        });
    }


}
