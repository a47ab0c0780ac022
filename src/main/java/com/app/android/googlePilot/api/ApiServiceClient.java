/*
 * Keeps one lazily created client per process and uses it to build GA4Service proxies. The
 * constructor builds a Gson with a fixed date format and one OkHttpClient, and both are kept for
 * the life of the process. Each call to setEndPoint builds a new Retrofit on that shared Gson and
 * OkHttpClient, so every base URL gets its own proxy but they all share one connection pool and
 * one set of timeouts. Callers get the instance through getInstance, then call setEndPoint.
 */
package com.app.android.googlePilot.api;

import com.app.android.BuildConfig;
import com.app.android.utils.AppConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceClient {
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile ApiServiceClient mInstance;
    private final Gson gson;
    private OkHttpClient mOkHttpClient;

    private ApiServiceClient() {
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        mOkHttpClient = getOkHttpClient();
    }
    /**
     * Builds a new Retrofit and proxy on every call, so callers should keep the result rather than
     * call this per request. Retrofit rejects a base URL that does not end in "/", and relative
     * paths such as "mp/collect" resolve against it.
     */
    public GA4Service setEndPoint(String endPoint) {
        return new Retrofit.Builder()
                .baseUrl(endPoint)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(mOkHttpClient)
                .build().create(GA4Service.class);
    }

    public static ApiServiceClient getInstance() {

        if (mInstance == null) {
            synchronized (ApiServiceClient.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (mInstance == null) {
                    mInstance = new ApiServiceClient();
                }
            }
        }
        return mInstance;
    }

    private OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs the full URL (with the API secret), headers and bodies, so only debug builds log.
        httpLoggingInterceptor.level(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // The timeouts are in seconds. Retrying on connection failure lets OkHttp silently try
        // again on another route or after a dropped connection.
        return new OkHttpClient.Builder()
                .connectTimeout(AppConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(AppConstants.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(AppConstants.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .retryOnConnectionFailure(true)
                .build();
    }



}
