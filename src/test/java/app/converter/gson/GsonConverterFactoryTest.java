/*
 * Checks through a Retrofit instance that GsonConverterFactory.createDefault converts in both
 * directions: a JSON response into a plain class, and a map into a request body.
 */
package app.converter.gson;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;

import static org.junit.Assert.*;

public class GsonConverterFactoryTest {

    static class Task {
        String appTitle;
        int type;
    }

    /**
     * Retrofit.Builder needs a base URL to build, but no request is made.
     */
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/")
            .addConverterFactory(GsonConverterFactory.createDefault()).build();

    @Test
    public void readsAndWritesJsonBodies() throws Exception {
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "{\"appTitle\":\"Install\",\"type\":1}");
        // Fields are filled by their names, so appTitle and type must match the JSON keys exactly.
        Task task = retrofit.<Task>responseBodyConverter(Task.class, new Annotation[0]).convert(body);
        assertEquals("Install", task.appTitle);
        assertEquals(1, task.type);

        RequestBody request = retrofit.<Map<String, String>>requestBodyConverter(Map.class, new Annotation[0], new Annotation[0])
                .convert(Collections.singletonMap("url", "https://example.com/ä"));
        Buffer written = new Buffer();
        request.writeTo(written);
        // The charset is part of the expected header, and the non-ASCII character must come back
        // unescaped as UTF-8.
        assertEquals("application/json; charset=UTF-8", request.contentType().toString());
        assertEquals("{\"url\":\"https://example.com/ä\"}", written.readUtf8());
    }
}
