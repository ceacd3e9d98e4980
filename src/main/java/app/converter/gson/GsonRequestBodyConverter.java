/*
 * Turns a value into a JSON request body: the type adapter writes it through a Gson JsonWriter
 * into an in-memory okio Buffer as UTF-8, and the buffered bytes become a body labelled
 * application/json with charset UTF-8.
 */
package app.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
	private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
	private static final Charset utf8 = Charset.forName("UTF-8");

	private final Gson gson;
	private final TypeAdapter<T> adapter;

	GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override
	public RequestBody convert(T value) throws IOException {
		Buffer buffer = new Buffer();
		OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), utf8);
		JsonWriter jsonWriter = gson.newJsonWriter(writer);
		adapter.write(jsonWriter, value);
		// Closing flushes the OutputStreamWriter into the buffer; reading the bytes before this
		// could miss characters still held by the writer.
		jsonWriter.close();
		return RequestBody.create(mediaType, buffer.readByteString());
	}
}
