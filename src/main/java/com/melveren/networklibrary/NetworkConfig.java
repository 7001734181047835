/*
 * Subclasses supply the base URL that BaseHttpClient gives Retrofit, plus a version name.
 */
package com.melveren.networklibrary;

public abstract class NetworkConfig {
    public abstract String getBaseURL();

    public abstract String getVersionName();
}
