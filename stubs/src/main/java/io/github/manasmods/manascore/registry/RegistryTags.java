// Stand-in for ManasCore (stubs/): tag membership for the skill and race registries, read from data/<ns>/tags/<registry ns>/<registry path>/<tag>.json on the class path.
package io.github.manasmods.manascore.registry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.architectury.registry.registries.Registrar;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class RegistryTags {
    private static final Map<String, Set<ResourceLocation>> CACHE = new HashMap<>();

    private RegistryTags() {
    }

    public static <T> boolean isIn(Registrar<T> registrar, TagKey<T> tag, T value) {
        ResourceLocation id = registrar.getId(value);
        return id != null && values(registrar.key().location(), tag.location(), new HashSet<>()).contains(id);
    }

    private static Set<ResourceLocation> values(ResourceLocation registry, ResourceLocation tag, Set<ResourceLocation> visiting) {
        String path = "data/" + tag.getNamespace() + "/tags/" + registry.getNamespace() + "/" + registry.getPath() + "/" + tag.getPath() + ".json";
        Set<ResourceLocation> cached = CACHE.get(path);
        if (cached != null) return cached;
        Set<ResourceLocation> values = new HashSet<>();
        if (!visiting.add(tag)) return values;
        try {
            Enumeration<URL> files = RegistryTags.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    for (JsonElement entry : json.getAsJsonArray("values")) {
                        // Object entries count by "id" alone here, while Minecraft also reads
                        // "required" and skips an unregistered id marked false.
                        String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                        if (ref.startsWith("#")) values.addAll(values(registry, ResourceLocation.parse(ref.substring(1)), visiting));
                        else values.add(ResourceLocation.parse(ref));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger("ManasCore").error("Could not read tag file {}: {}", path, e.toString());
        }
        // The set is kept for the whole run, while Minecraft reads tags from data packs and loads
        // them again on /reload.
        CACHE.put(path, values);
        return values;
    }
}
