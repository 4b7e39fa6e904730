package com.torlelin.cloudagent.api;

import com.torlelin.cloudagent.api.wp.WPDevicesService;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public class AgentManagementClientFactory {
	/** the java.net read timeout of the socket to connect to cloud agent */
	public static int defaultReadTimeout = 60000;
	
	/**
	 * Maps each proxy to the HttpClient built for it. Weak keys let an entry vanish once its proxy
	 * is no longer strongly reachable, after which closeClient can no longer find that client.
	 */
	private static WeakHashMap<Object,Closeable> createdClients = new WeakHashMap<Object,Closeable>();
	
	public static AgentManagementService create(String remoteHost, int remotePort, boolean secured) {
		return create(remoteHost, remotePort, defaultReadTimeout, secured);
	}
	
	public static AgentManagementService create(String remoteHost, int remotePort, int soTimeout, boolean secured) {
		return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "AgentService", AgentManagementService.class);
	}
	
	public static AndroidMinicapService createMinicap(String remoteHost, int remotePort, int soTimeout, boolean secured) {
		return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "MinicapService", AndroidMinicapService.class);
	}
	
	public static AndroidDevicesService createAndroidService(String remoteHost, int remotePort, int soTimeout, boolean secured) {
		return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "AndroidServices", AndroidDevicesService.class);
    }
	
	public static AndroidEmulatorService createAndroidEmulatorService(String remoteHost, int remotePort, int soTimeout, boolean secured) {
		return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "AndroidEmulatorServices", AndroidEmulatorService.class);
	}
	
	private static <T> T createServiceProxy(String remoteHost, int remotePort, int soTimeout, boolean secured, String serviceName, Class<T> interfaceClass) {
        HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        String scheme = secured ? "https" : "http";
        factory.setServiceUrl(scheme+"://" + remoteHost + ":" + remotePort + "/remoting/"+serviceName);

        factory.setServiceInterface(interfaceClass);
        // Must run after the URL and interface are set, because configureService calls
        // afterPropertiesSet, which builds the proxy from them.
        configureService(soTimeout, factory);

        return (T)factory.getObject();
	}
	
	public static IosDevicesService createIosService(String remoteHost, int remotePort, int soTimeout, boolean secured){
		return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "IosServices", IosDevicesService.class); 
    }

	/**
	 * Splits "host:port" at colons, so "dev1:8080" gives host "dev1" and port 8080. Segments after
	 * the second are ignored. Input without a colon throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric port throws NumberFormatException.
	 */
	public static IosDevicesService createIosService(String remoteHostWithPort, int soTimeout, boolean secured) {
		String[] tokens = remoteHostWithPort.split(":");
		int remotePort = Integer.parseInt(tokens[1]);
		return createIosService(tokens[0], remotePort, soTimeout, secured);
	}
	
	/**
	 * Same steps as createServiceProxy, written out with the fixed service name
	 * IosAutomationService.
	 */
	public static IosAutomationService createIosAutomationService(String remoteHost, int remotePort, int soTimeout, boolean secured){
		HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        String scheme = secured ? "https" : "http";
        factory.setServiceUrl(scheme+"://" + remoteHost + ":" + remotePort + "/remoting/IosAutomationService");
        factory.setServiceInterface(IosAutomationService.class);
        configureService(soTimeout, factory);
        return (IosAutomationService)factory.getObject();
	}
	
	public static DeviceControlService createDeviceControlService(String remoteHost, int remotePort, int soTimeout, boolean secured){
		return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "DeviceControlService", DeviceControlService.class);
    }

    public static WPDevicesService createWPService(String remoteHost, int remotePort, int soTimeout, boolean secured){
        return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "WPServices", WPDevicesService.class);
    }
    
    public static IosScreenStreamService createIosScreenStreamService(String remoteHost, int remotePort, int soTimeout, boolean secured) {
        return createServiceProxy(remoteHost, remotePort, soTimeout, secured, "IosScreenService", IosScreenStreamService.class);
    }

	/**
	 * Installs the HTTP executor, builds the proxy with afterPropertiesSet, then registers the
	 * client under that proxy. Without the registration, closeClient could not release the pool
	 * for this proxy.
	 */
	private static void configureService(int soTimeout, HttpInvokerProxyFactoryBean factory) {
		CloseableHttpClient client = configureTimeout(soTimeout, factory);
		factory.afterPropertiesSet();
		Object object = factory.getObject();
		createdClients.put(object, client);
	}

	/**
	 * The connect timeout is fixed at 30000 ms. Only the read (SO) timeout comes from the caller.
	 */
	private static CloseableHttpClient configureTimeout(int soTimeout, HttpInvokerProxyFactoryBean factory) {
		CloseableHttpClient defaultHttpClient = createDefaultHttpClient(30000, soTimeout);
        HttpComponentsHttpInvokerRequestExecutor httpInvokerRequestExecutor = new HttpComponentsHttpInvokerRequestExecutor(defaultHttpClient);
        factory.setHttpInvokerRequestExecutor(httpInvokerRequestExecutor);
		return defaultHttpClient;
	}
    
    /**
     * HTTPS trust and hostname checks come from the JVM-wide HttpsURLConnection defaults, so
     * whatever the process installed there applies. The pool allows 100 connections in total and
     * 15 per route. soTimeout limits socket reads, and connectionTimeout limits connection setup.
     */
    private static CloseableHttpClient createDefaultHttpClient(int connectionTimeout, int soTimeout) {
		HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    	SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    	Registry<ConnectionSocketFactory> schemeRegistry = 
    	     RegistryBuilder.<ConnectionSocketFactory>create()
    	        .register("http", PlainConnectionSocketFactory.getSocketFactory())
    	         .register("https", new SSLConnectionSocketFactory(sslSocketFactory, hostnameVerifier))
    	        .build();

    	SocketConfig sc = SocketConfig.custom().setSoTimeout(soTimeout).build();
    	    	
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(schemeRegistry);
        connectionManager.setMaxTotal(100);
        connectionManager.setDefaultMaxPerRoute(15);
        connectionManager.setDefaultSocketConfig(sc);
        
        RequestConfig rc = RequestConfig.custom().setConnectTimeout(connectionTimeout).build();
                
		return HttpClientBuilder.create().setConnectionManager(connectionManager).setDefaultRequestConfig(rc).build();
	}

	public static WPDevicesService createWPService(String remoteHostWithPort, int soTimeout, boolean secured) {
		String[] tokens = remoteHostWithPort.split(":");
		int remotePort = Integer.parseInt(tokens[1]);
		return createWPService(tokens[0], remotePort, soTimeout, secured);
	}

	/**
	 * Removes and closes the client for this proxy. An unknown proxy, or a second call for the
	 * same proxy, does nothing. An IOException raised on close is ignored.
	 */
	public static void closeClient(Object service) {
		Closeable removedClient = createdClients.remove(service);
		if (removedClient != null) {
			try {
				removedClient.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Connects through the default SSL socket factory when secured, otherwise through a plain
	 * socket, then writes the header. ByteBuffer writes big-endian, so port 5037 gives bytes 46 57
	 * 00 00 13 AD. If the write fails the socket is closed and the exception rethrown. A failed
	 * connect throws before any socket is returned.
	 */
	public static Socket createForwarderSocket(String serverHost, int serverPort, int forwardedPort, boolean secured) throws IOException {
		Socket result;
		if (secured) {
			SocketFactory sf = SSLSocketFactory.getDefault();
			result = sf.createSocket(serverHost, serverPort);
		} else {
			result =  new Socket(serverHost, serverPort);
		}
		ByteBuffer buff = ByteBuffer.allocate(6);
		buff.put((byte) 'F');
		buff.put((byte) 'W');
		buff.putInt(forwardedPort);
		try {
			result.getOutputStream().write(buff.array());
		} catch (IOException e) {
			try {result.close();} catch (Exception e1) {}
			throw e;
		}
		return result;
	}
	
	
	/**
	 * Writes the same 6-byte header to a socket that is already connected. This method does not
	 * close the socket when the write fails, so the caller must do so.
	 */
	public static Socket configureForwarderSocket(Socket connectedSocket, int forwardedPort) throws IOException {
		ByteBuffer buff = ByteBuffer.allocate(6);
		buff.put((byte) 'F');
		buff.put((byte) 'W');
		buff.putInt(forwardedPort);
		connectedSocket.getOutputStream().write(buff.array());
		return connectedSocket;
	}
	
	/**
	 * Returns the same 6-byte header without doing any I/O, for callers that write it themselves.
	 */
	public static byte[] composeForwarderTrigger(int forwardedPort) throws IOException {
		ByteBuffer buff = ByteBuffer.allocate(6);
		buff.put((byte) 'F');
		buff.put((byte) 'W');
		buff.putInt(forwardedPort);
		return buff.array();
	}

}
