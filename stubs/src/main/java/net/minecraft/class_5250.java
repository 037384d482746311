// Stand-in for net.minecraft.text.MutableText (Minecraft 1.21.1), written for this project: a literal
// or a translatable text resolved through the assets/<namespace>/lang/en_us.json files on the classpath.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class class_5250 implements class_2561 {
    private static Map<String, String> lang;
    private final String literal, key;
    private final Object[] args;

    class_5250(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    public String key() { return key; }

    @Override public String getString() {
        if (literal != null) return literal;
        // Built once and never reloaded, unlike the game's language, which follows resource
        // reloads.
        String pattern = language().get(key);
        if (pattern == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
        try {
            // String.format takes every Java conversion, while the game's translations accept only
            // %s, %1$s-style and %%, so other patterns fall back raw there.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String toString() { return getString(); }

    private static synchronized Map<String, String> language() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            // Every namespace's en_us.json is found through the lang folder's parent listing of
            // each mod id the loader knows, plus minecraft's own.
            for (String ns : net.fabricmc.loader.api.FabricLoader.getInstance().namespaces()) {
                Enumeration<URL> urls = class_5250.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                        if (m != null) lang.putAll(m);
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return lang;
    }
}
