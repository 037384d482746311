/*
 * Checks that resources named in code are on the test classpath. For each of seven press sounds,
 * the first file listed under its id in assets/garvetia/sounds.json must exist as an .ogg. The
 * plate, rod, press block, gel and glass-tint textures must also exist, along with the press
 * blockstate and its block and item models.
 */
package garvetia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.class_2960;

import garvetia.GarvetiaMod;
import garvetia.Hosted;

/** The client's resources: every press sound has its file, and every texture the code names exists. */
class ResourcesTest {
    private static boolean exists(String path) { return ResourcesTest.class.getClassLoader().getResource(path) != null; }

    @Test
    void soundsAndTexturesShipWithTheMod() throws Exception {
        // Touching HOST forces Hosted's static initialisation before GarvetiaMod's fields are
        // read.
        Hosted.HOST.getClass();
        JsonObject sounds = new Gson().fromJson(new InputStreamReader(
                ResourcesTest.class.getClassLoader().getResourceAsStream("assets/garvetia/sounds.json")), JsonObject.class);
        for (class_2960 id : new class_2960[] {GarvetiaMod.MOTOR_START.id(), GarvetiaMod.PUMP.id(), GarvetiaMod.STRAIN.id(),
                GarvetiaMod.CLUNK.id(), GarvetiaMod.HISS.id(), GarvetiaMod.RELIEF.id(), GarvetiaMod.SNAP.id()}) {
            // Entries are namespaced as garvetia:name; the prefix is cut off to build the path
            // under sounds/.
            String file = sounds.getAsJsonObject(id.method_12832()).getAsJsonArray("sounds").get(0).getAsString();
            assertTrue(exists("assets/garvetia/sounds/" + file.substring("garvetia:".length()) + ".ogg"), file);
        }
        // These ids are paths under textures/ without the .png suffix, while the renderer's entity
        // texture ids below are full paths, so the two loops build their paths differently.
        for (class_2960 t : new class_2960[] {PressRenderer.PLATE, PressRenderer.ROD, GarvetiaMod.id("block/hydraulic_press")})
            assertTrue(exists("assets/garvetia/textures/" + t.method_12832() + ".png"), t.toString());
        for (class_2960 t : new class_2960[] {BodyRenderer.SLIME, BodyRenderer.HONEY, GarvetiaMod.id("textures/entity/glass_tint.png")})
            assertTrue(exists("assets/garvetia/" + t.method_12832()), t.toString());
        for (String path : new String[] {"blockstates/hydraulic_press.json", "models/block/hydraulic_press.json", "models/item/hydraulic_press.json"})
            assertTrue(exists("assets/garvetia/" + path), path);
    }
}
