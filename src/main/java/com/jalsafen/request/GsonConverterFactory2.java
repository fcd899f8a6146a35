/*
 * Retrofit converter factory that turns request objects into UTF-8 JSON bodies and reads JSON
 * response bodies back into objects, both through Gson type adapters. When a service method
 * carries an AccessTokenJsonField annotation, the annotation's value names a property that is
 * added to the serialized JSON object, holding the fixed token placeholder string. The JSON walk
 * of the token injector replaces that same string with the real access token. Response conversion
 * is plain Gson reading with no placeholder handling.
 */
package com.jalsafen.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalsafen.request.auth.annotation.AccessTokenJsonField;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * This class is responsible to add access token placeholder in Json body if access token key is provided.
 */
public class GsonConverterFactory2 extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory2 createDefault() {
        // Uses a Gson with default settings, so no custom type adapters or naming policies apply.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory2 create(Gson gson) {
        return new GsonConverterFactory2(gson);
    }

    /**
     * One Gson instance is shared by every request and response converter this factory creates.
     */
    private final Gson gson;

    /**
     * Private, so instances come only through create or createDefault.
     */
    private GsonConverterFactory2(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {

        // Stays null when the method has no AccessTokenJsonField annotation, and the request
        // converter then writes the body unchanged.
        String tokenField = null;
        if (methodAnnotations != null) {
            for (Annotation annotation : methodAnnotations) {
                if (annotation instanceof AccessTokenJsonField) {
                    tokenField = ((AccessTokenJsonField) annotation).value();
                }
            }
        }

        // The adapter for the declared body type is looked up here and handed to the converter
        // together with the optional token property name.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter, tokenField);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    private static final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        private GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // The body is closed in the finally block even when reading throws, so a malformed
            // response still releases the connection.
            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            try {
                return adapter.read(jsonReader);
            } finally {
                value.close();
            }
        }
    }

    private static final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

        private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;
        /**
         * Name of the JSON property that receives the placeholder; null or empty means the adapter
         * writes the value directly.
         */
        private final String tokenField;

        private GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter, String tokenField) {
            this.gson = gson;
            this.adapter = adapter;
            this.tokenField = tokenField;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // The body is serialized into an in-memory okio Buffer and later read out whole as the
            // request bytes.
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            if (!TextUtils.isEmpty(tokenField)) {
                // A token field needs the value as a JsonElement tree so a property can be added
                // before writing. For example, tokenField "access_token" and value {"id":5} give
                // {"id":5,"access_token":"___perk___access___token___"}, and an existing property
                // of that name is overwritten.
                JsonElement tree = adapter.toJsonTree(value);
                // Arrays, primitives and JSON null are written without the placeholder, because
                // only an object can take a property.
                if (tree.isJsonObject()) {
                    tree.getAsJsonObject().addProperty(tokenField, "___perk___access___token___");
                }
                gson.toJson(tree, jsonWriter);

                jsonWriter.flush();
            } else {
                adapter.write(jsonWriter, value);
            }
            // Closing flushes the OutputStreamWriter's buffered bytes into the Buffer; reading the
            // buffer before this could miss the tail of the JSON.
            jsonWriter.close();

            // readByteString drains the buffer, so the body bytes are captured exactly once.
            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }
}
