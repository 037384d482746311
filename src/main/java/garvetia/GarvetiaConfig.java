package garvetia;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Tunables in config/garvetia.properties, no external library needed. The same keys
 * are editable in game through Options > Garvetia.
 */
public final class GarvetiaConfig {

    /** Global switch. */
    public static boolean enabled = true;
    /** Force limit in tonnes-force. 80000 is the largest forging press in the world. */
    public static float maxTons = 80_000f;
    /** Plate speed while crushing in m/s. */
    public static float crushSpeed = 0.12f;
    /** Show the force on the player's action bar while a press works nearby. */
    public static boolean gauge = true;
    /** Let a block the press cannot beat (obsidian, netherite, bedrock) break it. */
    public static boolean pressBreaks = true;
    /** Simulation grid resolution. 6 is fast, 8 is the default, 10 is fine. */
    public static int cellsPerBlock = 8;

    private GarvetiaConfig() {
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("garvetia.properties");
    }

    /** Reads the file (writing defaults if missing) and clamps every value. */
    public static void load() {
        Path file = file();
        Properties p = new Properties();
        try {
            if (Files.exists(file)) {
                try (BufferedReader r = Files.newBufferedReader(file)) {
                    p.load(r);
                }
            } else {
                // A missing file is written from the current fields, which hold the defaults on
                // first load; p stays empty, so every key below takes its default.
                save();
            }
        } catch (IOException | IllegalArgumentException e) {
            GarvetiaMod.LOG.warn("Garvetia: cannot read {}: {}", file, e.toString());
        }
        // Boolean.parseBoolean gives false for anything but "true" in any case, so a misspelt
        // value turns the switch off instead of keeping the default.
        enabled = Boolean.parseBoolean(p.getProperty("enabled", "true").trim());
        maxTons = (float) num(p, "maxTons", 80_000, 1_000, 1_000_000);
        crushSpeed = (float) num(p, "crushSpeed", 0.12, 0.03, 0.40);
        gauge = Boolean.parseBoolean(p.getProperty("gauge", "true").trim());
        pressBreaks = Boolean.parseBoolean(p.getProperty("pressBreaks", "true").trim());
        // Clamped first, then truncated by the cast: 8.9 in the file becomes 8.
        cellsPerBlock = (int) num(p, "cellsPerBlock", 8, 6, 10);
    }

    public static void save() {
        try {
            Files.writeString(file(), String.join(System.lineSeparator(),
                    "# Garvetia - hydraulic press (also editable in game: Options > Garvetia...)",
                    "enabled=" + enabled,
                    "# force limit in tonnes-force (80000 = the largest forging press in the world)",
                    "maxTons=" + fmt(maxTons),
                    "# plate speed while crushing, m/s (0.03..0.4)",
                    "crushSpeed=" + fmt(crushSpeed),
                    "# show the force on the action bar of players near a working press",
                    "gauge=" + gauge,
                    "# a block the press cannot beat (obsidian, netherite, bedrock) breaks it",
                    "pressBreaks=" + pressBreaks,
                    "# simulation detail: grid cells per block (6 = fast, 8 = default, 10 = fine)",
                    "cellsPerBlock=" + cellsPerBlock,
                    ""));
        } catch (IOException e) {
            GarvetiaMod.LOG.warn("Garvetia: cannot write {}: {}", file(), e.toString());
        }
    }

    private static String fmt(float v) {
        // Whole values are written without a decimal part: 80000.0f becomes "80000", while 0.12f
        // stays "0.12".
        return v == Math.rint(v) ? Long.toString((long) v) : Float.toString(v);
    }

    private static double num(Properties p, String key, double def, double lo, double hi) {
        try {
            // Out-of-range values are clamped, not rejected: maxTons=5 loads as 1000 and
            // crushSpeed=2 loads as 0.40.
            return Math.clamp(Double.parseDouble(p.getProperty(key, Double.toString(def)).trim()), lo, hi);
        } catch (NumberFormatException e) {
            GarvetiaMod.LOG.warn("Garvetia: bad value for {}, using {}", key, def);
            return def;
        }
    }
}
