package us.garnera.gamebooster.ram;

import android.content.Context;
import android.os.Build;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Builds one shared OkHttpClient with a disk cache whose responses are kept for 15 minutes.
 */
public class HttpCacheFactory {
    private static OkHttpClient client;
    /**
     * Sets a 15-minute cache policy on every request and response, whatever the server sends.
     */
    private static Interceptor cacheInterceptor = chain -> {
        // Cache control
        CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
        cacheControlBuilder.maxAge( 15, TimeUnit.MINUTES);
        // max-stale lets a cached response be used for up to 15 minutes after it expires.
        cacheControlBuilder.maxStale( 15 , TimeUnit.MINUTES);
        CacheControl cacheControl = cacheControlBuilder.build();
        // Continue with the request
        Request.Builder requestBuilder = chain.request().newBuilder(); // Get the original request
        requestBuilder.header(
            "User-Agent",
            "Mozilla/5.0 (" +
                "Android " + Build.VERSION.SDK_INT + "; " +
                "GameBooster 2.9.7; --gbpfmx-- " +
                "rv:42.0) Gecko/20100101 Firefox/42.0");
        requestBuilder.cacheControl( cacheControl);
        Request request = requestBuilder.build(); // Create the modified request
        // Check for result
        Response intercept = chain.proceed( request);
        Response.Builder responseBuilder = intercept.newBuilder();
        // The server's cache headers are removed first, so only the header set below decides
        // caching.
        responseBuilder.removeHeader( "Pragma");
        responseBuilder.removeHeader( "Cache-control");
        // Set the response for the cache
        responseBuilder.header( "Cache-control", cacheControl.toString());
        return responseBuilder.build();
    };
    public static synchronized OkHttpClient getClient( Context context) {
        // Built on the first call only; later calls ignore context and return the same client.
        if ( client != null ) return client;
        OkHttpClient.Builder builder;
        // Define the File object to store the cache
        File httpCacheDirectory = new File( context.getCacheDir(), "http-cache");
        // Create the cache object with the previous file and the max cache size
        int maxCacheSize = 10 * 1024 * 1024;
        Cache cache = new Cache( httpCacheDirectory, maxCacheSize);
        builder = new OkHttpClient.Builder(); // Instantiate builder
        builder.cache( cache); // set the cache
        // Force the cache
        builder.addNetworkInterceptor( cacheInterceptor);
        // As an application interceptor, it also applies the policy to the request the cache sees.
        builder.addInterceptor( cacheInterceptor);
        client = builder.build(); // Instantiate the OkHttp client
        return client;
    }
}
