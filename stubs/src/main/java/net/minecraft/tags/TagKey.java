// Stand-in for Minecraft (stubs/): a tag of a registry; its members are read from data/<ns>/tags/<registry>/<path>.json on the class path (plus any bound in code).
package net.minecraft.tags;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Minecraft's TagKey holds no members, since tag contents are bound to registry entries after
     * data loading; here each tag is read from the class path on first use and cached for the rest
     * of the run.
     */
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) { return registry.equals(other); }

    /** Whether the registry entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        return id != null && members().contains(id);
    }

    /** The ids in this tag (nested "#tag" references resolved). */
    public Set<ResourceLocation> members() {
        return MEMBERS.computeIfAbsent(this, k -> load(k, new HashSet<>()));
    }

    /** Adds entries to a tag (the host's built-in tag data). */
    public static void bind(TagKey<?> tag, ResourceLocation... ids) {
        tag.members().addAll(java.util.List.of(ids));
    }

    private static Set<ResourceLocation> load(TagKey<?> tag, Set<TagKey<?>> seen) {
        Set<ResourceLocation> out = ConcurrentHashMap.newKeySet();
        if (!seen.add(tag)) return out;
        ResourceLocation reg = tag.registry().location();
        String dir = reg.getNamespace().equals("minecraft") ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + dir + "/" + tag.location().getPath() + ".json";
        try {
            java.util.Enumeration<java.net.URL> urls = TagKey.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) {
                            out.addAll(load(new TagKey<>(tag.registry(), ResourceLocation.parse(id.substring(1))), seen));
                        } else {
                            out.add(ResourceLocation.parse(id));
                        }
                    }
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            System.err.println("Tag " + tag.location() + " could not be read from " + path + ": " + e);
        }
        return out;
    }

    @Override
    public String toString() { return "#" + location + " (" + registry.location() + ")"; }
}
