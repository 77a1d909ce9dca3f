/*
 * Loads quest definitions from the JSON files under the st_quests data folder on each server data
 * reload, and keeps them indexed by id and by category. A second pair of maps serves the client
 * and is filled by sync calls. apply clears the server maps and the race prestige metadata, parses
 * each file, passes every definition through validation, then sorts each category by rarity and
 * id. Client lookups read the synced maps once setQuestsOnClient or mergeQuestsOnClient has run,
 * and fall back to the server maps before that. registerReloadListener hooks the single INSTANCE
 * into server data reloads, which then call apply.
 */
package org.dorlanor.stextras.quest.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mojang.logging.LogUtils;

import dev.architectury.registry.ReloadListenerRegistry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.quest.codec.QuestDefinitionJsonParser;
import org.dorlanor.stextras.quest.codec.QuestDefinitionValidator;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.slf4j.Logger;

public class QuestRegistry extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The adapter lets Gson read and write a ResourceLocation as its plain "namespace:path"
     * string.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, new ResourceLocationAdapter())
            .create();

    private static final ResourceLocation LISTENER_ID =
            ResourceLocation.fromNamespaceAndPath("stextras", "st_quests_reload");

    /**
     * Single shared instance, since the constructor is private.
     */
    public static final QuestRegistry INSTANCE = new QuestRegistry();

    private final Map<ResourceLocation, QuestDefinition> byId = new HashMap<>();
    /**
     * resetCategoryMap gives every category its own list, so after a reset get(category) returns a
     * list rather than null.
     */
    private final Map<QuestCategory, List<QuestDefinition>> byCategory = new EnumMap<>(QuestCategory.class);

    // Client-side cache (synced from server)
    private final Map<ResourceLocation, QuestDefinition> clientById = new HashMap<>();
    private final Map<QuestCategory, List<QuestDefinition>> clientByCategory = new EnumMap<>(QuestCategory.class);

    /**
     * Starts false and is only ever set to true here, so once the client has been synced its
     * lookups keep using the client maps.
     */
    private boolean clientCacheInitialized;

    private QuestRegistry() {
        // "st_quests" is the data folder the parent listener scans; the keys it passes to apply
        // are the file paths inside that folder without the .json extension.
        super(GSON, "st_quests");
    }

    public static void registerReloadListener() {
        ReloadListenerRegistry.register(PackType.SERVER_DATA, INSTANCE, LISTENER_ID);
    }

    /* ----------------------------------------------------------------------------
     * Reload Pipeline
     * ---------------------------------------------------------------------------- */

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonMap,
                         ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Both maps are rebuilt from scratch, so a quest removed from the data packs is gone after
        // the reload.
        byId.clear();
        resetCategoryMap(byCategory);

        try {
            // Any Throwable thrown while clearing race prestige metadata is swallowed so that
            // quest loading still goes ahead.
            RacePrestigeMetadataRegistry.INSTANCE.clear();
        } catch (Throwable t) {
            // ignored
        }

        for (Map.Entry<ResourceLocation, JsonElement> e : jsonMap.entrySet()) {
            ResourceLocation virtualPath = e.getKey();
            // The first path segment picks the parser: a key like "race_prestige/elves" is a race
            // pack that may produce several definitions, and any other key produces one quest.
            String[] parts = virtualPath.getPath().split("/");
            boolean isRacePack = parts.length >= 1 && "race_prestige".equals(parts[0]);

            try {
                if (isRacePack) {
                    List<QuestDefinition> produced = QuestDefinitionJsonParser.parseRacePack(virtualPath, e.getValue().getAsJsonObject());

                    for (QuestDefinition def : produced) {
                        registerIfValid(def);
                    }
                } else {
                    // getAsJsonObject throws when the file is not a JSON object; the catch below
                    // logs that and moves on to the next file.
                    QuestDefinition def = QuestDefinitionJsonParser.parseQuest(virtualPath, e.getValue().getAsJsonObject());
                    registerIfValid(def);
                }

            } catch (Exception ex) {
                // A failure skips only the rest of that file; definitions from a race pack that
                // were registered before the exception stay registered.
                LOGGER.error("Failed to load QuestDefinition {}: {}", virtualPath, ex.toString());
            }
        }

        // Sorting happens once after all files, because registerIfValid appends in the map's
        // iteration order.
        sortCategoryMap(byCategory);

        // Counts race prestige quests per race for the log; three quests with race a and two with
        // race b give the lines "a -> 3" and "b -> 2".
        Map<ResourceLocation, Long> perRace = byCategory.getOrDefault(QuestCategory.RACE_PRESTIGE, List.of()).stream().collect(Collectors.groupingBy(q -> q.race, Collectors.counting()));

        if (perRace.isEmpty()) {
            LOGGER.info("[STExtras] Race Prestige: no quests loaded.");
        } else {
            perRace.forEach((race, count) -> LOGGER.info("[STExtras] Race Prestige: {} -> {} quests", race, count));
        }
        // The summary names every category, including empty ones, because the reset put a list in
        // place for each.
        LOGGER.info("[STExtras] Loaded {} quests (by category: {})", byId.size(), byCategory.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue().size()).collect(Collectors.joining(", ")));
    }

    private void registerIfValid(QuestDefinition def) {
        // Definitions that fail validation are dropped here. With a repeated id, the later
        // definition replaces the earlier one in byId and in its category.
        if (!QuestDefinitionValidator.validate(def)) return;
        QuestDefinition previous = byId.put(def.id, def);
        if (previous != null) byCategory.get(previous.category).remove(previous);
        byCategory.get(def.category).add(def);
    }

    /* ----------------------------------------------------------------------------
     * Sync
     * ---------------------------------------------------------------------------- */

    /**
     * Replaces all client caches with the given quests.
     */
    public void setQuestsOnClient(List<QuestDefinition> quests) {
        // The flag is set first, so client lookups switch to the client maps even when the list is
        // empty.
        clientCacheInitialized = true;
        clientById.clear();
        resetCategoryMap(clientByCategory);
        // Null entries and entries without an id or category are skipped; when an id repeats, the
        // later entry wins.
        storeInto(clientById, clientByCategory, quests);
        LOGGER.info("[STExtras Client] Replaced synced quest cache with {} quests.", clientById.size());
    }

    /**
     * Merges the given quests into the existing client caches.
     * If the cache hasn't been initialized yet, this will create an empty snapshot and then merge.
     */
    public void mergeQuestsOnClient(List<QuestDefinition> quests) {
        clientCacheInitialized = true;

        // Ensure maps are ready
        if (clientByCategory.isEmpty()) {
            resetCategoryMap(clientByCategory);
        }

        // Upsert into by-id
        for (QuestDefinition def : quests) {
            if (def == null || def.id == null || def.category == null) continue;
            // Upsert: an id already in the cache has its entry replaced, and cached quests missing
            // from this list are kept.
            clientById.put(def.id, def);
        }

        // Rebuild category buckets from the full byId map
        rebuildCategoryMap(clientByCategory, clientById.values());

        // The first count is the size of the input list, including any entries that were skipped.
        LOGGER.info("[STExtras Client] Merged {} synced quests into client cache ({} total).",
                quests.size(), clientById.size());
    }

    /* ----------------------------------------------------------------------------
     * Lookup - Server
     * ---------------------------------------------------------------------------- */

    public QuestDefinition byId(ResourceLocation id) {
        return byId.get(id);
    }

    public Collection<QuestDefinition> all() {
        // Returns the map's live values view, not a copy, so it changes when a reload clears and
        // refills the map.
        return byId.values();
    }

    public List<QuestDefinition> byCategory(QuestCategory category) {
        // Returns the stored list itself; a reload swaps in new lists, so a result kept from
        // before still holds the old quests.
        return byCategory.getOrDefault(category, List.of());
    }

    public List<QuestDefinition> requiredForPrestige(int prestige) {
        // Filters the REQUIRED list by prestige, keeping its rarity-then-id order, and returns an
        // unmodifiable list.
        return byCategory.getOrDefault(QuestCategory.REQUIRED, List.of()).stream().filter(q -> q.prestige == prestige).toList();
    }

    public List<QuestDefinition> elementalFor(ElementalSoulType elementType) {
        // A null element type gives an empty list instead of matching quests whose elementType is
        // null.
        if (elementType == null) return List.of();
        return byCategory.getOrDefault(QuestCategory.ELEMENTAL_SOULS, List.of()).stream().filter(q -> q.elementType == elementType).toList();
    }

    /* ----------------------------------------------------------------------------
     * Lookup - Client cache versions
     * ---------------------------------------------------------------------------- */

    /**
     * Client-side lookups use the synced cache.
     * If the cache has not been initialized, fall back to the server registry values.
     */
    public QuestDefinition byIdClient(ResourceLocation id) {
        // Until the first sync, client lookups return the server registry's data.
        if (!clientCacheInitialized) {
            return byId(id);
        }
        return clientById.get(id);
    }

    public Collection<QuestDefinition> allClient() {
        if (!clientCacheInitialized) {
            return all();
        }
        return clientById.values();
    }

    public List<QuestDefinition> byCategoryClient(QuestCategory category) {
        if (!clientCacheInitialized) {
            return byCategory(category);
        }
        // mergeQuestsOnClient clears and refills this same list in place, so a held result changes
        // with it, while setQuestsOnClient swaps in new lists.
        return clientByCategory.getOrDefault(category, List.of());
    }

    /* ----------------------------------------------------------------------------
     * Adapter
     * ---------------------------------------------------------------------------- */

    private static class ResourceLocationAdapter
            implements JsonSerializer<ResourceLocation>, JsonDeserializer<ResourceLocation> {

        @Override
        public ResourceLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // ResourceLocation.parse puts a string without a colon in the minecraft namespace and
            // throws on characters not allowed in an id.
            return ResourceLocation.parse(json.getAsString());
        }

        @Override
        public JsonElement serialize(ResourceLocation src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Clearing first and then adding a new list for each constant leaves every category mapped to
     * its own empty, mutable list.
     */
    private void resetCategoryMap(Map<QuestCategory, List<QuestDefinition>> target) {
        target.clear();
        for (QuestCategory c : QuestCategory.values()) {
            target.put(c, new ArrayList<>());
        }
    }

    /**
     * targetById is not cleared here; setQuestsOnClient clears it before calling, so the quests
     * are merged into whatever it already holds.
     */
    private void storeInto(Map<ResourceLocation, QuestDefinition> targetById, Map<QuestCategory, List<QuestDefinition>> targetByCategory, Collection<QuestDefinition> quests) {

        for (QuestDefinition def : quests) {
            if (def == null || def.id == null || def.category == null) continue;
            targetById.put(def.id, def);
        }

        // Assign into categories
        rebuildCategoryMap(targetByCategory, targetById.values());
    }

    private void rebuildCategoryMap(Map<QuestCategory, List<QuestDefinition>> targetByCategory,
                                    Collection<QuestDefinition> quests) {
        // An empty map has no lists yet, so it gets a full set; otherwise the existing lists are
        // emptied in place, keeping every category key.
        if (targetByCategory.isEmpty()) {
            resetCategoryMap(targetByCategory);
        } else {
            targetByCategory.values().forEach(List::clear);
        }

        for (QuestDefinition def : quests) {
            // Callers pass only definitions with a category, since storeInto and
            // mergeQuestsOnClient skip those without one.
            targetByCategory.get(def.category).add(def);
        }

        sortCategoryMap(targetByCategory);
    }

    private void sortCategoryMap(Map<QuestCategory, List<QuestDefinition>> target) {
        for (Map.Entry<QuestCategory, List<QuestDefinition>> entry : target.entrySet()) {
            // Orders by the rarity enum's declaration order, then by id string; two quests of
            // equal rarity, a:x and a:b, end up as a:b before a:x.
            entry.getValue().sort(Comparator.<QuestDefinition, Integer>comparing(q -> q.rarity.ordinal())
                    .thenComparing(q -> q.id.toString()));
        }
    }
}
