// Stand-in for the host app's network service (service 5): hands encoded requests to the template server stand-in.
package tcs;

import java.io.IOException;

public class NetworkService {

    public NetworkService() {
    }

    /** Sends an encoded SceneData request and returns the server's encoded SceneListResponse. */
    public byte[] send(byte[] request) throws IOException {
        if (!NetworkUtil.isConnected()) {
            throw new IOException("no network connection");
        }
        return TemplateServer.getInstance().handle(request);
    }
}
