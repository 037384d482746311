// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader, written for this project: reads
// every fabric.mod.json on the classpath, and constructs and calls the entrypoints named there.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run").toAbsolutePath();
    private final List<String> namespaces = new ArrayList<>(List.of("minecraft"));
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** minecraft plus the id of every mod found. */
    public List<String> namespaces() { return namespaces; }

    /** Finds the mods and creates the config folder under the game dir. */
    public void load(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
        try {
            Files.createDirectories(getConfigDir());
            Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = new Gson().fromJson(r, JsonObject.class);
                    mods.add(mod);
                    namespaces.add(mod.get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Constructs each mod's entrypoints of the given kind and hands them to the call. */
    public <T> void invokeEntrypoints(String kind, Class<T> type, Consumer<T> call) {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                try {
                    call.accept(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create entrypoint " + e.getAsString(), ex);
                }
            }
        }
    }
}
