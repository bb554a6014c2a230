/*
 * Performs an HTTP GET for JavaScript that bypasses caching, and settles a promise with the
 * result. Each call validates the URL, builds a request with no-cache headers plus the caller's
 * headers, and sends it asynchronously with a fresh OkHttpClient. The response body is wrapped as
 * the value of a "data" key and resolved as a string. Bad input, network errors and missing bodies
 * reject with distinct codes instead.
 */
package com.zalmetix.NoCacheHttp;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NoCacheHttpModule extends ReactContextBaseJavaModule {
    public NoCacheHttpModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NoCacheHttp";
    }

    @ReactMethod
    public void getRequest(final String url, final ReadableMap headers, final Promise promise) {

        // A new client is built for each call. With cache(null) no response is stored, and
        // connect, read and write each get a 100-second timeout.
        final OkHttpClient client = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .build();

        // A missing or malformed URL rejects before any request is built.
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            promise.reject("INVALID_URL", "Invalid URL " + url);
            return;
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(httpUrl)
                .get()
                .addHeader("Cache-Control", "no-cache")
                .addHeader("Pragma", "no-cache")
                .addHeader("Content-Type", "application/json");

        // Keys with null values are skipped. A non-string value makes getString throw, and so does
        // an illegal header name or value in addHeader. Either case rejects with INVALID_HEADER
        // and returns, so the promise is settled only once.
        if (headers != null) {
            ReadableMapKeySetIterator iterator = headers.keySetIterator();
            while (iterator.hasNextKey()) {
                String headerName = iterator.nextKey();
                if (!headers.isNull(headerName)) {
                    try {
                        requestBuilder.addHeader(headerName, headers.getString(headerName));
                    } catch (Exception e) {
                        promise.reject(
                                "INVALID_HEADER", "Header value for key '" + headerName + "' is not a string " + url);
                        return;
                    }
                }
            }
        }

        Request request = requestBuilder.build();
        // enqueue runs the call on OkHttp's dispatcher, so both callbacks run off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts, also while the body is read, reject with
                // HTTP_ERROR. Any HTTP status that comes with a body resolves.
                promise.reject("HTTP_ERROR", e.getMessage(), e);
            }

            @Override
            public void onResponse(
                    Call call,
                    Response response) throws IOException {
                if (response.body() != null) {
                    String strResponse;
                    try {
                        strResponse = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    // The body is inserted as text, not parsed. For example, the body [1,2]
                    // resolves as {"data":[1,2]}.
                    promise.resolve("{\"data\":" + strResponse + "}");
                } else {
                    promise.reject("EMPTY_RESPONSE", "Empty response body");
                }
            }
        });
    }
}
