// Stand-in for Minecraft (stubs/): en_us translations, loaded from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.packs.ClasspathPacks;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> storage;

    protected Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        // This reads the en_us.json of every namespace and keeps the first value seen for a
        // duplicate key. Minecraft's default language on a server reads only its own file.
        for (Path root : ClasspathPacks.roots("assets")) {
            for (Path ns : ClasspathPacks.list(root.resolve("assets"))) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (!Files.isRegularFile(file)) continue;
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) map.putIfAbsent(e.getKey(), e.getValue().getAsString());
                } catch (Exception e) {
                    System.err.println("Language file " + file + " could not be read: " + e);
                }
            }
        }
        return new Language(map);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }
}
