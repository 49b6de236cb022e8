package com.telvebex.galleryvideophotomaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.galleryvideophotomaker.Rest.ApiInterface;
import com.telvebex.galleryvideophotomaker.model.wallpaper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The online sticker catalogue. Its base URL is the setting STICKER_URL in MyApp's "GalleryApp"
 * preferences (ending in "/"), read at each fetch; the catalogue is the JSON array at
 * "emojilist" under it, one object per category: {"category": title, "images": text of a JSON
 * array of {"url": absolute image URL}}.
 */
public class Constant {

    public static final String STICKER_URL = "sticker_url";

    public static ArrayList<wallpaper> emojilist = new ArrayList<>();

    public interface MyCallback {
        /**
         * Called on the main thread once the fetch ends: false when emojilist now holds the
         * catalogue, true when the fetch failed and emojilist is left as it was.
         */
        void callbackCall(boolean enable);
    }

    public static void getemoji(final MyCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        String baseUrl = MyApp.getInstance().getSharedPreferences("GalleryApp", Context.MODE_PRIVATE)
                .getString(STICKER_URL, "");
        ApiInterface api;
        try {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build()
                    .create(ApiInterface.class);
        } catch (IllegalArgumentException e) {
            // No base URL set, or not a usable one.
            main.post(() -> callback.callbackCall(true));
            return;
        }
        // The catalogue takes no credentials: null headers are left out of the request.
        api.getemojilist("emojilist", null, null).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    callback.callbackCall(true);
                    return;
                }
                ArrayList<wallpaper> list;
                try {
                    Gson gson = new Gson();
                    list = gson.fromJson(gson.toJsonTree(response.body()), new TypeToken<ArrayList<wallpaper>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    callback.callbackCall(true);
                    return;
                }
                emojilist.clear();
                emojilist.addAll(list);
                callback.callbackCall(false);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.callbackCall(true);
            }
        });
    }
}
