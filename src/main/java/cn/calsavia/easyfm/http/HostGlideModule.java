/*
 * Plugs an OkHttp client that carries HostInterceptor into Glide, so image loads follow the same
 * host redirection as the other requests.
 */
package cn.calsavia.easyfm.http;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide's module, named in the manifest: pictures are fetched through OkHttp with the host
 * setting (HostInterceptor), as the API calls are.
 */
public class HostGlideModule implements GlideModule {
    /**
     * No builder options are changed, so Glide's defaults stay in effect.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace swaps out Glide's default loader for GlideUrl, so every GlideUrl load goes
        // through this client, which is built once per registration.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).build()));
    }
}
