/*
 * Each test class gets a fresh server, port and data.
 */
package stubserver;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;

/**
 * Runs the stub server for a test class (as a @ClassRule): started, with the app's hosts pointed
 * at it, before the class's tests, and stopped, with the setting cleared, after them.
 */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Exception {
        server = StubServer.startForApp();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("easyfm.server");
    }

    public JsonObject data() {
        return server.data();
    }

    public String baseUrl() {
        return server.baseUrl();
    }
}
