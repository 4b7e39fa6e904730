package org.springframework.remoting.httpinvoker;

import org.apache.http.client.HttpClient;

/**
 * The HttpComponents request executor over the HTTP client that AgentManagementClientFactory
 * configured.
 */
public class MyHttpComponentsHttpInvokerRequestExecutor extends HttpComponentsHttpInvokerRequestExecutor {

    public MyHttpComponentsHttpInvokerRequestExecutor(HttpClient httpClient) {
        super(httpClient);
    }
}
