/*
 * Builds Retrofit service proxies over an OkHttp client and runs their RxJava observables, routing
 * results to an HttpCallBack. A subclass supplies the NetworkConfig whose base URL each proxy
 * uses. Each proxy gets a fresh OkHttpClient with 5-second connect and write timeouts, the
 * platform trust manager, and full body logging in debug mode. doReq subscribes on the io
 * scheduler, delivers on the chosen scheduler (main thread by default) and hands the Disposable to
 * the callback. It splits errors into network failures, which go to the callback, and everything
 * else, which is rethrown in debug mode or sent to crash reporting.
 */
package com.melveren.networklibrary;

import com.melveren.utillibrary.Log;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class BaseHttpClient {
    /**
     * Log tag for doReq's error messages; the prefix matches the one on the OkHttp body log tag.
     */
    private final String TAG = ("DEBUG_CXD_" + BaseHttpClient.class.getSimpleName());

    /**
     * Each call builds a new Retrofit and OkHttpClient, so keep the returned proxy instead of
     * creating one per request. Retrofit uses the first converter that accepts a type: Scalars
     * comes first, so String and primitive bodies are handled as plain text, and every other type
     * falls through to Gson. The config's base URL must be one Retrofit accepts (a URL with a path
     * must end in '/'), or build() throws here.
     */
    public <T> T createRetrofitClient(Class<T> serviceClass) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(getNetWorkConfig().getBaseURL())
                .client(createOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(serviceClass);
    }

    private OkHttpClient createOkHttpClient() {

        X509TrustManager trustManager = defaultTrustManager();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(new SSL(trustManager), trustManager);

        // Body-level logging prints whole request and response bodies, so the interceptor is added
        // only in debug mode.
        if (Log.DEBUG_MODE) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.i("DEBUG_CXD_OkHttpLog", message);
                }
            });
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }

        return builder.build();
    }

    // The platform's default trust manager, validating server certificates against the system trust store
    private X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Returns the first X509 manager, since the factory may also hold trust managers of
            // other kinds.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Both failure paths throw IllegalStateException, so createRetrofitClient fails rather
            // than building a client without a trust manager.
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * Read on every createRetrofitClient call; only getBaseURL() is used in this class.
     */
    public abstract NetworkConfig getNetWorkConfig();

    /**
     * addDisposable is called from onSubscribe, which runs on the thread that calls doReq before
     * the work moves to the io scheduler. onNext, onError and onComplete run on observeOn.
     */
    public <D> void doReq(final HttpCallBack<D> callBack, Observable<D> observable, Scheduler observeOn) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(observeOn)
                .subscribe(new Observer<D>() {
                    // Kept so that onError and onComplete can dispose the subscription when it
                    // ends.
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                        callBack.addDisposable(d);
                    }

                    @Override
                    public void onNext(final D data) {
                        // A null item goes to onNetworkErr instead of onSuccess, so onSuccess only
                        // ever sees non-null data.
                        if (data == null) {
                            NullPointerException e = new NullPointerException("server return null data");
                            callBack.onNetworkErr(e);
                            return;
                        }
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String clazzName = e.getClass().getName();
                        Log.e(TAG, "onError: " + e.getMessage() + " clazzName " + clazzName, e);
                        // Errors are sorted by class name. For example,
                        // java.net.SocketTimeoutException starts with "java.net" and Retrofit's
                        // HttpException contains "HttpException", so both go to onNetworkErr. A
                        // Gson parse exception from com.google.gson does not match and falls to
                        // the else branch.
                        if (clazzName.startsWith("java.net") || clazzName.startsWith("javax.net") || clazzName.contains("HttpException")) {
                            callBack.onNetworkErr(e);
                        } else {
                            // In that branch the callback hears nothing. Debug mode throws the
                            // wrapped error out of onError; otherwise it is only reported through
                            // CrashReport.
                            if (Log.DEBUG_MODE) {
                                throw new RuntimeException(e);
                            } else {
                                CrashReport.postCatchedException(e);
                            }
                        }
                        // Runs after the callback for network errors and release-mode reports. The
                        // debug rethrow leaves onError before this point.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }
                });
    }

    /**
     * Shorthand that delivers every result on the Android main thread.
     */
    public <D> void doReq(final HttpCallBack<D> callBack, Observable<D> observable) {
        doReq(callBack, observable, AndroidSchedulers.mainThread());
    }

}
