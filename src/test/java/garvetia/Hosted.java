package garvetia;

import java.nio.file.Path;

import host.Host;

/** The one host every test shares; it starts the mod through its loader on first use. */
public final class Hosted {
    public static final Host HOST = Host.start(Path.of("target/test-run"));

    private Hosted() {}
}
