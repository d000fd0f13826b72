/*
 * Builds the networking objects for two back ends, a cellular middleware and a NetStream identity
 * broker. It provides an on-disk HTTP cache, one OkHttpClient per back end, a Retrofit API on top
 * of each client, and the repositories and country-check store built from them. The constructor
 * fixes both base URLs and whether header logging is on. The small Factory classes call the create
 * methods with dependencies taken from their providers. Each method returns a new object per call
 * and keeps no state besides the three final fields.
 */
package ch.sunrise.sunrisetv.di.network;

import android.content.Context;

import ch.sunrise.sunrisetv.network.country.CountryCheckRepository;
import ch.sunrise.sunrisetv.network.country.CountryCheckRepositoryImpl;
import ch.sunrise.sunrisetv.network.interceptor.ErrorInterceptor;
import ch.sunrise.sunrisetv.network.interceptor.HeaderInterceptor;
import ch.sunrise.sunrisetv.network.interceptor.HeaderInterceptor2;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularMiddlewareAPI;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerAPI;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class NetworkModule {

    private final String cellularBaseUrl;
    private final String netStreamBaseUrl;
    /**
     * True only when the constructor was told this is a debug build; it switches HTTP logging
     * between headers and nothing.
     */
    private final boolean loggingEnabled;

    public NetworkModule(String cellularBaseUrl, String netStreamBaseUrl, boolean isDebugBuild) {
        this.cellularBaseUrl = cellularBaseUrl;
        this.netStreamBaseUrl = netStreamBaseUrl;
        this.loggingEnabled = isDebugBuild;
    }

    Cache createHttpCache(Context context) {
        // The cache sits in a subdirectory of the app's cache directory, which Android may clear
        // when storage runs low.
        File cacheFile = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");
        // 10 * 1024 * 1024 is 10,485,760 bytes, the size OkHttp lets this cache reach before
        // evicting entries.
        return new Cache(cacheFile, 10 * 1024 * 1024); // 10 MB
    }

    OkHttpClient createNetStreamClient(Cache cache, Context context) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(loggingEnabled ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);
        // OkHttp runs application interceptors first, once per call: HeaderInterceptor in
        // NET_STREAM mode, then ErrorInterceptor. Network interceptors run later, per actual
        // network request, in the order added. HeaderInterceptor2 therefore changes the request
        // before the logger records its headers, and a cache hit skips both. Connect, read and
        // write each time out after 20 seconds.
        return new OkHttpClient.Builder()
                .cache(cache)
                .addNetworkInterceptor(new HeaderInterceptor2(context))
                .addNetworkInterceptor(logging)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor(HeaderInterceptor.RequestMode.NET_STREAM))
                .addInterceptor(new ErrorInterceptor(context))
                .build();
    }

    OkHttpClient createCellularClient(Cache cache, Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(loggingEnabled ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);
        // Line for line the same chain and timeouts as createNetStreamClient; only the
        // HeaderInterceptor mode differs, here CELLULAR.
        return new OkHttpClient.Builder()
                .cache(cache)
                .addNetworkInterceptor(new HeaderInterceptor2(context))
                .addNetworkInterceptor(logging)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor(HeaderInterceptor.RequestMode.CELLULAR))
                .addInterceptor(new ErrorInterceptor(context))
                .build();
    }

    NetStreamIdentityBrokerAPI createNetStreamApi(OkHttpClient client) {
        // Gson decodes response bodies, and the RxJava adapter subscribes each call on
        // Schedulers.io(), so callers get Observables that do the network work off the calling
        // thread. Retrofit requires the base URL to end in a slash, or build() throws
        // IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(netStreamBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(
                        RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
                .build().create(NetStreamIdentityBrokerAPI.class);
    }

    CellularMiddlewareAPI createCellularApi(OkHttpClient client) {
        // Built exactly like createNetStreamApi but against cellularBaseUrl; a new Retrofit and
        // service proxy is created on each call.
        return new Retrofit.Builder()
                .baseUrl(cellularBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(
                        RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
                .build().create(CellularMiddlewareAPI.class);
    }

    /**
     * Returns a new CountryCheckRepositoryImpl for the given context, typed as its
     * CountryCheckRepository interface.
     */
    CountryCheckRepository createSettingsStore(Context context) {
        return new CountryCheckRepositoryImpl(context);
    }

    CellularRepository createCellularRepository(Prefs prefs, CellularMiddlewareAPI api) {
        return new CellularRepository(prefs, api);
    }

    /**
     * Wraps the given repository in a new CellularChannelRepository; nothing else is configured
     * here.
     */
    CellularChannelRepository createCellularUseCase(CellularRepository cellularRepository) {
        return new CellularChannelRepository(cellularRepository);
    }
}
