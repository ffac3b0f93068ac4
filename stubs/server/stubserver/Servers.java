// Starts the stand-in servers together, as the start command and the tests use them.
package stubserver;

import java.io.IOException;
import java.net.URI;

public final class Servers {
    private Servers() {
    }

    /** Starts every stand-in server's paths on the port of the given base URL (the build's server setting). */
    public static StubServer start(String serverUrl) throws IOException {
        return StubServer.start(URI.create(serverUrl).getPort(), new BoosterRoutes(), new AccountRoutes());
    }
}
