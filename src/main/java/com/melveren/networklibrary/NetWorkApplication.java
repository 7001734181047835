/*
 * At startup, creates the subclass's API service proxy through its BaseHttpClient and passes it to
 * httpClientInitialized. getHttpClient and getApiClass are called right after super.onCreate().
 */
package com.melveren.networklibrary;

import com.melveren.utillibrary.base.BaseApplication;

public abstract class NetWorkApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        BaseHttpClient httpClient = getHttpClient();
        httpClientInitialized(httpClient.createRetrofitClient(getApiClass()));
    }

    public abstract BaseHttpClient getHttpClient();

    public abstract Class<?> getApiClass();

    public abstract void httpClientInitialized(Object apiClazz);
}
