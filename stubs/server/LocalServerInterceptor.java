// Stand-in for the platform's servers (stubs/server, test and development only): see PlatformServer.
package server;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test/dev setting for the stand-in server: when the system property "barbosasm.server" holds a URL
 * (such as PlatformServer.url()), every request is sent to that scheme, host and port, keeping its
 * path and query. Unset, requests go to the URLs the code names.
 */
public class LocalServerInterceptor implements Interceptor {
    public static final String PROPERTY = "barbosasm.server";

    /** Where a request to url goes under the setting (also for the app's one request outside OkHttp). */
    public static HttpUrl resolve(HttpUrl url) {
        HttpUrl server = HttpUrl.parse(System.getProperty(PROPERTY, ""));
        return server == null ? url : url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(resolve(request.url())).build());
    }
}
