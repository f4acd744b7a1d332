/*
 * Builds an OkHttp client whose TLS trust comes only from the certificates in the bundled asset
 * srca.cer. The constructor reads that asset, turns it into one X509TrustManager through
 * trustManagerForCertificates and newEmptyKeyStore, and installs it with a 30 s read timeout and
 * 10 s write and connect timeouts. httpGET sends a blocking GET on that client and returns the
 * body as text. If the asset cannot be opened, the exception is only printed and client stays null
 * until setClient supplies one.
 */
package com.sm.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class OkHttpUtil {
    public Context mContext;
    private OkHttpClient client;

    public OkHttpUtil(Context context) {
        this.mContext = context;
        try {
            InputStream stream = context.getAssets().open("srca.cer");
            SSLSocketFactory socketFactory = null;
            try {
                X509TrustManager trustManager = trustManagerForCertificates(stream);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Only the trust manager is given; null key managers and a null random source
                // leave those to the provider defaults.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                socketFactory = sslContext.getSocketFactory();
                this.client = new OkHttpClient.Builder().sslSocketFactory(socketFactory, trustManager).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).connectTimeout(10L, TimeUnit.SECONDS).build();
            } catch (GeneralSecurityException e) {
                // Certificate or TLS setup failures surface as unchecked exceptions from the
                // constructor, while failing to open the asset does not.
                throw new RuntimeException(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private X509TrustManager trustManagerForCertificates(InputStream inputStream) throws GeneralSecurityException {
        // generateCertificates reads every certificate in the stream, so the asset may hold one
        // certificate or several.
        Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(inputStream);
        if (!certificates.isEmpty()) {
            char[] password = "password".toCharArray();
            KeyStore keyStore = newEmptyKeyStore(password);
            int i = 0;
            for (Certificate certificate : certificates) {
                // Each certificate becomes a trusted entry under the alias "0", "1", and so on, in
                // the order they appear in the stream.
                keyStore.setCertificateEntry(Integer.toString(i), certificate);
                i++;
            }
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The default factory is expected to yield exactly one X509TrustManager; any other
            // result throws IllegalStateException out of the constructor.
            if (trustManagers.length == 1 && (trustManagers[0] instanceof X509TrustManager)) {
                return (X509TrustManager) trustManagers[0];
            }
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        // An asset with no certificates fails here instead of producing a trust manager that
        // accepts nothing.
        throw new IllegalArgumentException("expected non-empty set of trusted certificates");
    }

    private KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream initialises an empty store; an IOException is treated as
            // impossible and rethrown as AssertionError.
            keyStore.load(null, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Null when the asset could not be opened and setClient has not been called.
     */
    public OkHttpClient getClient() {
        return this.client;
    }

    /**
     * httpGET uses whatever client is set here, including that client's own TLS and timeout
     * settings.
     */
    public void setClient(OkHttpClient okHttpClient) {
        this.client = okHttpClient;
    }

    public String httpGET(String url) throws Exception {
        // execute blocks the calling thread, so Android forbids calling this on the main thread.
        // OkHttp returns error statuses as normal responses, so a 404 page comes back as text.
        // string() reads the whole body and closes it.
        return getClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
