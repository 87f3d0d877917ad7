/*
 * Builds a Retrofit implementation of ApiService whose base address is read from the Mydata
 * preferences each time, so a changed base_url takes effect on the next call.
 */
package com.gardanex.ingenium.tca495.Activity.Backend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardanex.ingenium.tca495.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClient {

    public ApiService getApiService(Context context) {
        // Falls back to the base_url string resource when none is stored; Retrofit rejects a base
        // URL that does not end in a slash.
        String baseUrl = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE)
                .getString("base_url", context.getString(R.string.base_url));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }
}
