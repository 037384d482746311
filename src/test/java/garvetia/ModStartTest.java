/*
 * Uses the shared host, whose start has already run the mod through its loader, to check the
 * results of start-up. The config file holds its comment lines, seven press ids resolve in
 * class_7923.field_41172, the press block, its item, its block entity type, and BODY and SHARDS
 * are registered under their ids. A codec exists for BodyStatePayload, the press stats command
 * answers, and the start-up line appears in the log.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_7923;

import host.Host;

/** Job 1: the loader's start registers everything and writes the config. */
class ModStartTest {
    @Test
    void startRegistersTheModAndWritesItsConfig() throws Exception {
        Host host = Hosted.HOST;
        Path file = FabricLoader.getInstance().getConfigDir().resolve("garvetia.properties");
        assertTrue(Files.readString(file).contains("# force limit in tonnes-force"));
        // Each of the seven press ids must resolve to something; the name is passed as the failure
        // message, so a failure shows which one is missing.
        for (String s : new String[] {"motor_start", "pump", "strain", "clunk", "hiss", "relief", "snap"})
            assertNotNull(class_7923.field_41172.get(GarvetiaMod.id("press." + s)), s);
        assertSame(GarvetiaMod.PRESS, class_7923.field_41175.get(GarvetiaMod.id("hydraulic_press")));
        assertSame(GarvetiaMod.PRESS_ITEM, GarvetiaMod.PRESS.method_8389());
        assertSame(GarvetiaMod.PRESS_BE, class_7923.field_41181.get(GarvetiaMod.id("hydraulic_press")));
        assertSame(GarvetiaMod.BODY, class_7923.field_41177.get(GarvetiaMod.id("crushed_block")));
        assertSame(GarvetiaMod.SHARDS, class_7923.field_41177.get(GarvetiaMod.id("shards")));
        // Only a codec lookup by BodyStatePayload's id in the play server-to-client registry is
        // checked here.
        assertNotNull(PayloadTypeRegistry.playS2C().codec(BodyStatePayload.TYPE.id()));
        assertTrue(host.command("press stats").get(0).startsWith("Garvetia: "));
        // The log line fixes the defaults reported at start: 80000 t, 0.12 m/s and 8 cells per
        // block.
        assertTrue(Files.readString(Path.of("target/test-run/latest.log"))
                .contains("Garvetia: hydraulic press ready (max 80000 t, 0.12 m/s, 8 cells per block)"));
    }
}
