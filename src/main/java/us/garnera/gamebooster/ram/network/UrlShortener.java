package us.garnera.gamebooster.ram.network;

import android.content.Context;

import e.a.a.b.b_2;
import e.a.c_2;

import g.A;
import g.I;
import g.M;
import g.Q;

import java.io.IOException;
import java.net.URLEncoder;

import us.garnera.gamebooster.ram.HttpCacheFactory;
import us.garnera.gamebooster.ram.util.AppUtil;

public class UrlShortener {

    public UrlShortener(Context context, String urlToShorten, final ServerDataRequest.OnServerResponse response) {
        requestShortLink(context, urlToShorten)
                .b(e.a.g.b_2.a())
                .a(b_2.a())
                .a(new ServerUrlSubscriber(this, response));
    }


    private c_2<String> requestShortLink(Context context, String urlToShorten) {
        return c_2.a(emitter -> {
            I client = HttpCacheFactory.getClient(context);

            // In seconds, not milliseconds: 1234567 ms gives 1234.
            long timestamp =  System.currentTimeMillis() / 1000L;

            // Reads AppUtil.serverData without a null check, so server data must be loaded before
            // shortening.
            String presig = timestamp + AppUtil.serverData.getShortlinkKey();

            AppUtil.log("presig "+presig+" -- timestamp -> "+timestamp + " encoded Url " + URLEncoder.encode(urlToShorten, "UTF-8"));
            // The server receives only the url and the timestamp in seconds as form fields.
            A formBody = new A.Builder()
                    .a("url", urlToShorten)
                    .a("timestamp", String.valueOf(timestamp))
                    .a();

            M request = new M.Builder().a(formBody).b("https://shortener.example/make.php").a();
            g.i_2 call = client.a(request);
            try {
                Q response = call.execute();
                try {
                    if (response.y()) {
                        // The body is passed on unparsed, and ServerUrlSubscriber hands it
                        // straight to the callback.
                        emitter.a(response.d().w());
                    } else {
                        emitter.onError(new Throwable("response not successfull"));
                    }
                } finally {
                    if (response != null) response.close();
                }
            } catch (IOException e) {
                emitter.onError(e);
            }
        });
    }


}
