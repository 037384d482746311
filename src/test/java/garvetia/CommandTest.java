/*
 * Runs /press subcommands through HOST.command, which returns the lines sent back, and checks
 * those lines together with their effect on presses, bodies and bursts. A successful start returns
 * an empty list, while any position without a press gets the line "no press at" with that
 * position. The last test looks up the press item in two creative tabs.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2338;

import host.Host;

/** Jobs 14 to 19: the /press commands, their permission, and the creative tabs. */
class CommandTest {
    private static final Host HOST = Hosted.HOST;

    @Test
    void startStartsAPressOrSaysThereIsNone() {
        PressBlockEntity press = Hosted.press(new class_2338(1100, 64, 0), null);
        assertEquals(List.of(), HOST.command("press start 1100 64 0"));
        assertEquals(PressBlockEntity.Phase.DOWN, press.phase());
        assertEquals(List.of("Garvetia: no press at 1101, 64, 0"), HOST.command("press start 1101 64 0"));
        // Waits for this press to come back to IDLE, for at most 400 ticks, before the test ends.
        Hosted.untilIdle(press, 400);
    }

    @Test
    void infoPrintsThePressState() {
        Hosted.press(new class_2338(1120, 64, 0), null);
        HOST.command("press start 1120 64 0");
        HOST.tick(10);
        // After 10 ticks of a stroke, the info line must match exactly, with ext and stroke
        // printed to three decimals and tons and peak as whole numbers.
        assertEquals(List.of("Garvetia 1120, 64, 0: phase=DOWN ext=0.300 stroke=2.000 tons=0 peak=0"),
                HOST.command("press info 1120 64 0"));
        assertEquals(List.of("Garvetia: no press at 1121, 64, 0"), HOST.command("press info 1121 64 0"));
    }

    @Test
    void bodiesListsEachBody() {
        CrushBody body = Hosted.body(new class_2338(1140, 64, 0), "white_wool");
        HOST.tick(1);
        // Finds this body's line by its position; the line must start with the source block's
        // translation key and end with n equal to particleCount and sleeping=false, since only one
        // tick has run.
        String line = HOST.command("press bodies").stream().filter(l -> l.contains(" at 1140 64 0:")).findFirst().orElseThrow();
        assertTrue(line.startsWith("[Garvetia] body block.minecraft.white_wool at 1140 64 0: x "));
        assertTrue(line.endsWith(" n=" + body.particleCount() + " sleeping=false"));
    }

    @Test
    void statsReportTheLastSimulationTick() {
        Hosted.body(new class_2338(1160, 64, 0), "white_wool");
        HOST.tick(1);
        String line = HOST.command("press stats").get(0);
        assertTrue(line.matches("Garvetia: \\d+ active, \\d+ resting, \\d+ particles, \\d+ substeps, \\d+\\.\\d\\d ms last tick"), line);
        // Splitting on ", " makes the third field "N particles", and its number must equal
        // CrushWorld.lastParticles.
        assertEquals(CrushWorld.lastParticles, Integer.parseInt(line.split(", ")[2].split(" ")[0]));
    }

    @Test
    void clearRemovesBodiesAndBursts() {
        CrushBody body = Hosted.body(new class_2338(1180, 64, 0), "white_wool");
        // n counts every CrushBody and ShardBurst in the world before clear runs, including ones
        // left by earlier tests, and the reply must report exactly that number.
        long n = HOST.world.entityList().stream().filter(e -> e instanceof CrushBody || e instanceof ShardBurst).count();
        assertEquals(List.of("Garvetia: removed " + n), HOST.command("press clear"));
        assertTrue(body.method_31481());
    }

    @Test
    void pressNeedsPermissionTwo() {
        Hosted.press(new class_2338(1200, 64, 0), null);
        // The extra argument 0 runs the command at that permission level: some reply line comes
        // back and the press stays IDLE.
        assertNotEquals(List.of(), HOST.command("press start 1200 64 0", 0));
        assertEquals(PressBlockEntity.Phase.IDLE, ((PressBlockEntity) HOST.world.method_8321(new class_2338(1200, 64, 0))).phase());
    }

    @Test
    void thePressIsInTheRedstoneAndFunctionalTabs() {
        assertTrue(HOST.creativeTab("redstone_blocks").contains(GarvetiaMod.PRESS_ITEM));
        assertTrue(HOST.creativeTab("functional_blocks").contains(GarvetiaMod.PRESS_ITEM));
    }
}
