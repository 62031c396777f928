/*
 * Sends every Glide URL image load through one OkHttp client whose interceptor rewrites response
 * bodies from two host patterns before Glide decodes them. registerComponents builds the client
 * with 60-second connect, read and write timeouts and registers it for GlideUrl-to-InputStream
 * loading. For a matching host, the whole body is read, passed through an ImageByteDecoder routine
 * and re-wrapped with the original content type. Responses from other hosts pass through
 * unchanged.
 */
package com.talnodex.yuelai;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.talnodex.yuelai.utils.ImageByteDecoder;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@GlideModule
public class CustomGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip modules declared in the manifest, so only this
        // annotated module configures the registry.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                // Image bodies from these hosts are encoded and get decoded before Glide reads them
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl httpUrl = request.url();
                    String host = httpUrl.host();
                    // The request goes out unchanged; only the response is altered, chosen by the
                    // request's host.
                    Response response = chain.proceed(request);
                    // contains is a substring test, so any host whose name includes this text
                    // matches, and this branch is checked before the second pattern.
                    if (host.contains("bcebos.com")) {
                        ResponseBody body = response.body();
                        // bytes() reads the entire body into memory and consumes it, which is why
                        // a fresh ResponseBody must be built below instead of returning the
                        // original.
                        byte[] bytes = body.bytes();
                        byte[] resultBytes = ImageByteDecoder.decode(bytes);
                        MediaType mediaType = body.contentType();
                        // Only building the new response is guarded: if it throws, the raw
                        // undecoded bytes are served with the same media type, so Glide still
                        // receives a body.
                        try {
                            return response.newBuilder()
                                    .body(ResponseBody.create(resultBytes, mediaType))
                                    .build();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return response.newBuilder()
                                    .body(ResponseBody.create(bytes, mediaType))
                                    .build();
                        }
                    } else if (host.contains("203.0.113")) {
                        ResponseBody body = response.body();
                        byte[] bytes = body.bytes();
                        // Same flow as the branch above, but using the alternate decoding routine.
                        byte[] resultBytes = ImageByteDecoder.decodeAlternate(bytes);
                        MediaType mediaType = body.contentType();
                        try {
                            return response.newBuilder()
                                    .body(ResponseBody.create(resultBytes, mediaType))
                                    .build();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return response.newBuilder()
                                    .body(ResponseBody.create(bytes, mediaType))
                                    .build();
                        }
                    }
                    return response;
                })
                .build();
        // replace removes Glide's default URL loader, so every GlideUrl load uses this client and
        // therefore passes through the interceptor.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }


}
