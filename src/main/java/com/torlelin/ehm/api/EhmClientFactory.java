/*
 * Builds Spring HTTP invoker proxies for remote facades on a given host. create targets the
 * EhmFacade endpoint, and createExecutionPlanFacade targets an execution plan endpoint chosen by
 * device OS. Both use configureTimeout, which gives each proxy its own pooled Apache HttpClient
 * with a 30 second connect timeout and the caller's read timeout. Both then call
 * afterPropertiesSet before getObject.
 */
package com.torlelin.ehm.api;

import com.torlelin.cloudagent.api.ExecutionPlanFacade;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public class EhmClientFactory {

    public static final String IOS = "Ios";
    public static final String ANDROID = "Android";

    public static EhmFacade create(final String host, final int port, final int soTimeout, boolean secured) {

        HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        String scheme = secured ? "https" : "http";
        factory.setServiceUrl(scheme + "://" + host + ":" + port + "/remoting/EhmFacade");
        factory.setServiceInterface(EhmFacade.class);
        configureTimeout(soTimeout, factory);
        // Builds the proxy that getObject returns, so it must come after the URL, interface and
        // executor are set.
        factory.afterPropertiesSet();
        return (EhmFacade) factory.getObject();
    }

    private static void configureTimeout(int soTimeout, HttpInvokerProxyFactoryBean factory) {
        HttpComponentsHttpInvokerRequestExecutor httpInvokerRequestExecutor =
                new HttpComponentsHttpInvokerRequestExecutor(createDefaultHttpClient());
        httpInvokerRequestExecutor.setConnectTimeout(30000);
        // soTimeout is in milliseconds and becomes the read timeout; the connect timeout stays
        // fixed at 30000.
        httpInvokerRequestExecutor.setReadTimeout(soTimeout);

        factory.setHttpInvokerRequestExecutor(httpInvokerRequestExecutor);
    }

    /**
     * HTTPS uses the JVM-wide default SSL socket factory and hostname verifier taken from
     * HttpsURLConnection, so whatever is installed there applies to these clients too.
     */
    private static HttpClient createDefaultHttpClient() {
        final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        final SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();


        Registry<ConnectionSocketFactory> schemeRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new SSLConnectionSocketFactory(sslSocketFactory, hostnameVerifier))
                .build();

        final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(schemeRegistry);
        // Allows at most 100 connections in total and 5 per route. A new pool is made for every
        // proxy, so these limits hold per proxy, not across them.
        connectionManager.setMaxTotal(100);
        connectionManager.setDefaultMaxPerRoute(5);
        return HttpClientBuilder.create().setConnectionManager(connectionManager).build();
    }

    public static ExecutionPlanFacade createExecutionPlanFacade(final String host, final int port, final int soTimeout,
                                                                boolean secured, final String deviceOs) {

        HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        String scheme = secured ? "https" : "http";
        // deviceOs is inserted as given before ExecutionPlanFacade. For example, ANDROID yields
        // /remoting/AndroidExecutionPlanFacade.
        factory.setServiceUrl(scheme + "://" + host + ":" + port + "/remoting/" + deviceOs + "ExecutionPlanFacade");
        factory.setServiceInterface(ExecutionPlanFacade.class);
        configureTimeout(soTimeout, factory);
        factory.afterPropertiesSet();
        return (ExecutionPlanFacade) factory.getObject();
    }
}
