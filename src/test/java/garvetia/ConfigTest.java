/*
 * Writes garvetia.properties into the loader's config directory, calls GarvetiaConfig.load, and
 * checks the static fields it sets; after each test Hosted.resetConfig restores the defaults and
 * removes the file.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;

/** Job 2: the config file is read, clamped and written when missing. */
class ConfigTest {
    static { Hosted.HOST.getClass(); }
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("garvetia.properties");

    @AfterEach
    void defaults() throws Exception {
        Hosted.resetConfig();
    }

    @Test
    void valuesAreClampedAndTruncated() throws Exception {
        // maxTons 5 is raised to 1000, crushSpeed 2 is lowered to 0.40, cellsPerBlock 8.9 is cut
        // to 8, and enabled=yes reads as false.
        Files.writeString(file, "maxTons=5\ncrushSpeed=2\ncellsPerBlock=8.9\nenabled=yes\n");
        GarvetiaConfig.load();
        assertEquals(1000f, GarvetiaConfig.maxTons);
        assertEquals(0.40f, GarvetiaConfig.crushSpeed);
        assertEquals(8, GarvetiaConfig.cellsPerBlock);
        assertFalse(GarvetiaConfig.enabled);
    }

    @Test
    void aBadNumberWarnsAndKeepsTheDefault() throws Exception {
        // A maxTons value that is not a number keeps the default 80000 and logs "bad value for
        // maxTons" to target/test-run/latest.log.
        Files.writeString(file, "maxTons=heavy\n");
        GarvetiaConfig.load();
        assertEquals(80_000f, GarvetiaConfig.maxTons);
        assertTrue(Files.readString(Path.of("target/test-run/latest.log")).contains("bad value for maxTons"));
    }

    @Test
    void aMissingFileIsWrittenWithComments() throws Exception {
        // resetConfig leaves no file behind, so load must write a new one with the header comment
        // and the default values.
        Hosted.resetConfig();
        GarvetiaConfig.load();
        String text = Files.readString(file);
        assertTrue(text.startsWith("# Garvetia"));
        assertTrue(text.contains("maxTons=80000"));
        assertTrue(text.contains("cellsPerBlock=8"));
    }
}
