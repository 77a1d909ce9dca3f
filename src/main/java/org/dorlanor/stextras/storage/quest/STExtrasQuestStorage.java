/*
 * Keeps one player's quest state: active and completed quest IDs and progress counters per
 * QuestCategory, plus cooldown deadlines, keys already counted per quest, completed races, races
 * whose start message was shown, daily and weekly reroll salts and the last applied schedule codes
 * and nonces. Every mutator sets the dirty flag only when data actually changes; callers poll
 * isDirty and clearDirty, and writeNbt and readNbt reset it. A quest's category comes from
 * QuestRegistry, falling back to whichever container already holds the ID and finally to DAILY.
 * writeNbt/readNbt store everything under the "stextras:quests" compound, while toNet/fromNet and
 * the category variants build and apply sync payloads. writeNbt, readNbt (after loading), toNet
 * and categoryToNet first drop IDs the registry no longer defines.
 */
package org.dorlanor.stextras.storage.quest;

import java.time.Instant;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;

public class STExtrasQuestStorage {
    /**
     * The constructor gives every QuestCategory constant its own container in these three maps, so
     * get(c) never returns null for a valid constant, and every method here relies on that.
     */
    private final EnumMap<QuestCategory, Set<ResourceLocation>> activeByCat = new EnumMap<>(QuestCategory.class);
    private final EnumMap<QuestCategory, Set<ResourceLocation>> completedByCat = new EnumMap<>(QuestCategory.class);
    private final EnumMap<QuestCategory, Map<ResourceLocation, Integer>> progressByCat = new EnumMap<>(QuestCategory.class);

    /** Repeatable (and any quest) cooldown timestamps: questId -> epochSeconds when it becomes available (not on cooldown if <= now). */
    private final Map<ResourceLocation, Long> cooldownUntil = new HashMap<>();

    /** Per-quest counted unique keys to prevent double counting. */
    private final Map<ResourceLocation, Set<String>> countedItems = new HashMap<>();

    /**
     * Returns a copy, so changes to the returned map do not reach this storage or its dirty flag.
     */
    public Map<ResourceLocation, Long> getCooldownsSnapshot() {
        return new HashMap<>(cooldownUntil);
    }

    /** Daily/weekly reroll salts. */
    private int dailyRerollSalt;
    private int weeklyRerollSalt;

    /** Record of completed race IDs. */
    private final Set<ResourceLocation> completedRaces = new HashSet<>();
    /** Record of races for which the "started" message has already been shown. */
    private final Set<ResourceLocation> startedRaceMessages = new HashSet<>();
    /**
     * The returned set is a read-only view that still reflects later additions and removals.
     */
    public Set<ResourceLocation> getCompletedRaces() { return Collections.unmodifiableSet(completedRaces); }
    public boolean hasCompletedRace(ResourceLocation raceId) { return completedRaces.contains(raceId); }
    /**
     * Set.add returns true only for a new ID, so re-adding an existing race leaves dirty
     * untouched.
     */
    public boolean addCompletedRace(ResourceLocation raceId) { boolean changed = completedRaces.add(raceId); if (changed) dirty = true; return changed; }
    /** Remove a completed race so it can be attempted again. */
    public boolean removeCompletedRace(ResourceLocation raceId) { boolean changed = completedRaces.remove(raceId); if (changed) dirty = true; return changed; }

    public Set<ResourceLocation> getStartedRaceMessages() { return Collections.unmodifiableSet(startedRaceMessages); }
    public boolean hasStartedRaceMessage(ResourceLocation raceId) { return startedRaceMessages.contains(raceId); }
    /**
     * Same pattern as the race methods above: dirty is set only when the set really gains or loses
     * the ID.
     */
    public boolean markStartedRaceMessage(ResourceLocation raceId) { boolean changed = startedRaceMessages.add(raceId); if (changed) dirty = true; return changed; }
    public boolean clearStartedRaceMessage(ResourceLocation raceId) { boolean changed = startedRaceMessages.remove(raceId); if (changed) dirty = true; return changed; }

    /**
     * Set by mutators on a real change; cleared by clearDirty, writeNbt and readNbt, although
     * readNbt's final prune can set it again.
     */
    private boolean dirty;

    /**
     * Pre-filling each category means later code can add to or read from any category without null
     * checks.
     */
    public STExtrasQuestStorage() {
        for (QuestCategory c : QuestCategory.values()) {
            activeByCat.put(c, new HashSet<>());
            completedByCat.put(c, new HashSet<>());
            progressByCat.put(c, new HashMap<>());
        }
    }

    public int getDailyRerollSalt() { return dailyRerollSalt; }

    /**
     * Marks dirty only when the value changes, so writing the same salt twice causes no extra
     * save.
     */
    public void setDailyRerollSalt(int salt) {
        if (this.dailyRerollSalt != salt) {
            this.dailyRerollSalt = salt;
            this.dirty = true;
        }
    }

    public int getWeeklyRerollSalt() { return weeklyRerollSalt; }

    public void setWeeklyRerollSalt(int salt) {
        if (this.weeklyRerollSalt != salt) {
            this.weeklyRerollSalt = salt;
            this.dirty = true;
        }
    }

    /** Returns the epoch-seconds timestamp when the quest becomes available again. 0 if never set. */
    public long getCooldownUntil(ResourceLocation id) { return cooldownUntil.getOrDefault(id, 0L); }

    /** Seconds remaining on cooldown, clamped to >= 0. */
    public long cooldownRemaining(ResourceLocation id) {
        // Uses wall-clock epoch seconds, so cooldowns keep running while the server is offline.
        // Example: until 1000 and now 940 gives 60; now 1200 gives 0; an ID with no entry has
        // until 0 and also gives 0.
        long now = Instant.now().getEpochSecond();
        long until = getCooldownUntil(id);
        return Math.max(0L, until - now);
    }

    /**
     * Strictly greater than zero, so a quest is available again in the very second its deadline
     * equals now.
     */
    public boolean isOnCooldown(ResourceLocation id) { return cooldownRemaining(id) > 0L; }

    public void setCooldownUntil(ResourceLocation id, long epochSeconds) {
        // A non-positive deadline removes the entry instead of storing it, which matches the 0
        // default of getCooldownUntil.
        if (epochSeconds <= 0L) {
            if (cooldownUntil.remove(id) != null) dirty = true;
        } else {
            Long prev = cooldownUntil.put(id, epochSeconds);
            // epochSeconds is boxed to a Long here, so equals compares values; dirty is set only
            // for a new or different deadline.
            if (prev == null || !prev.equals(epochSeconds)) dirty = true;
        }
    }

    public void clearCooldown(ResourceLocation id) {
        if (cooldownUntil.remove(id) != null) dirty = true;
    }

    /**
     * These return the live internal containers, not copies; changes made through them are not
     * tracked by the dirty flag.
     */
    public Set<ResourceLocation> active(QuestCategory c) { return activeByCat.get(c); }
    public Set<ResourceLocation> completed(QuestCategory c) { return completedByCat.get(c); }
    public Map<ResourceLocation, Integer> progressMap(QuestCategory c) { return progressByCat.get(c); }

    /** Returns all active quest IDs across all categories. */
    public Set<ResourceLocation> activeAll() {
        // Builds a fresh union, so an ID present in two categories appears once, and changes to
        // the result do not reach storage.
        Set<ResourceLocation> out = new HashSet<>();
        for (Set<ResourceLocation> s : activeByCat.values()) {
            out.addAll(s);
        }
        return out;
    }

    /** Returns all completed quest IDs across all categories. */
    public Set<ResourceLocation> completedAll() {
        Set<ResourceLocation> out = new HashSet<>();
        for (Set<ResourceLocation> s : completedByCat.values()) {
            out.addAll(s);
        }
        return out;
    }

    public boolean isDirty() { return dirty; }
    public void clearDirty() { this.dirty = false; }

    // ===== Schedule tracking (per player) =====
    private long lastDailyApplied;
    private long lastWeeklyApplied;
    private int lastDailyNonce;
    private int lastWeeklyNonce;

    public long getLastDailyApplied() { return lastDailyApplied; }
    public long getLastWeeklyApplied() { return lastWeeklyApplied; }
    public int getLastDailyNonce() { return lastDailyNonce; }
    public int getLastWeeklyNonce() { return lastWeeklyNonce; }

    /**
     * Compares all four values at once and writes all four if any differs, so dirty is set only on
     * a real schedule change.
     */
    public void setLastApplied(long dailyCode, long weeklyCode, int dailyNonce, int weeklyNonce) {
        if (this.lastDailyApplied != dailyCode || this.lastWeeklyApplied != weeklyCode ||
                this.lastDailyNonce != dailyNonce || this.lastWeeklyNonce != weeklyNonce) {
            this.lastDailyApplied = dailyCode;
            this.lastWeeklyApplied = weeklyCode;
            this.lastDailyNonce = dailyNonce;
            this.lastWeeklyNonce = weeklyNonce;
            this.dirty = true;
        }
    }

    // ===== Internals =====

    private QuestCategory categoryOf(ResourceLocation id) {
        // Registry lookup comes first; for an unregistered ID the categories are scanned in enum
        // order and the first one holding it in any container wins. An ID found nowhere defaults
        // to DAILY.
        QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
        if (quest != null) return quest.category;
        for (QuestCategory c : QuestCategory.values()) {
            if (activeByCat.get(c).contains(id) || completedByCat.get(c).contains(id) || progressByCat.get(c).containsKey(id)) {
                return c;
            }
        }
        return QuestCategory.DAILY;
    }

    /** Removes quest IDs that no longer exist in the loaded definition registries. Returns true if storage changed. */
    public boolean pruneUnavailableQuestIds() {
        // Only non-null definitions with non-null IDs count as valid; everything else is stripped
        // below.
        Set<ResourceLocation> validQuestIds = new HashSet<>();
        for (QuestDefinition quest : QuestRegistry.INSTANCE.all()) {
            if (quest != null && quest.id != null) {
                validQuestIds.add(quest.id);
            }
        }

        boolean changed = false;
        for (QuestCategory c : QuestCategory.values()) {
            // removeIf returns true when it removed anything, and OR-ing accumulates whether any
            // container changed. The race sets are not pruned.
            changed |= activeByCat.get(c).removeIf(id -> !validQuestIds.contains(id));
            changed |= completedByCat.get(c).removeIf(id -> !validQuestIds.contains(id));
            changed |= progressByCat.get(c).keySet().removeIf(id -> !validQuestIds.contains(id));
        }

        changed |= cooldownUntil.keySet().removeIf(id -> !validQuestIds.contains(id));
        changed |= countedItems.keySet().removeIf(id -> !validQuestIds.contains(id));

        if (changed) {
            dirty = true;
        }
        return changed;
    }

    /** Clears all data for a given category: active, completed, progress and counted items (and started race messages for race prestige). */
    public void clearCategory(QuestCategory c) {
        // Cooldown deadlines and completed races are kept; only the category's sets, progress and
        // counted keys are removed.
        boolean changed = false;
        if (!activeByCat.get(c).isEmpty()) { activeByCat.get(c).clear(); changed = true; }
        if (!completedByCat.get(c).isEmpty()) { completedByCat.get(c).clear(); changed = true; }
        if (!progressByCat.get(c).isEmpty()) { progressByCat.get(c).clear(); changed = true; }
        // countedItems is keyed by quest ID, not category, so each key's category is resolved
        // through categoryOf. This runs after the three containers are cleared, so an unregistered
        // ID no longer matches c through the fallback scan and resolves to another category still
        // holding it or to DAILY.
        if (countedItems.entrySet().removeIf(entry -> categoryOf(entry.getKey()) == c)) {
            changed = true;
        }
        // startedRaceMessages has no per-category split, so clearing RACE_PRESTIGE empties the
        // whole set.
        if (c == QuestCategory.RACE_PRESTIGE && !startedRaceMessages.isEmpty()) {
            startedRaceMessages.clear();
            changed = true;
        }
        if (changed) dirty = true;
    }

    /** Clears elemental quest state for a specific element set only. */
    public void clearElementalCategory(ElementalSoulType elementType) {
        // A null element type returns without touching anything.
        if (elementType == null) return;

        QuestCategory category = QuestCategory.ELEMENTAL_SOULS;
        boolean changed = false;

        // Matching goes through the registry only, so IDs no longer registered are never matched
        // and stay. Unlike clearCategory, this also removes cooldown deadlines.
        changed |= activeByCat.get(category).removeIf(id -> matchesElementalQuest(id, elementType));
        changed |= completedByCat.get(category).removeIf(id -> matchesElementalQuest(id, elementType));
        changed |= progressByCat.get(category).keySet().removeIf(id -> matchesElementalQuest(id, elementType));
        changed |= countedItems.keySet().removeIf(id -> matchesElementalQuest(id, elementType));
        changed |= cooldownUntil.keySet().removeIf(id -> matchesElementalQuest(id, elementType));

        if (changed) dirty = true;
    }

    /**
     * For REPEATABLE quests, activation is refused while the cooldown runs; otherwise the quest
     * leaves completed and its counted keys are dropped so a new run counts items afresh. Stored
     * progress is not reset here. Other categories are simply added to active.
     */
    public void addActive(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        if (c == QuestCategory.REPEATABLE) {
            if (isOnCooldown(id)) return;
            if (completedByCat.get(c).remove(id)) dirty = true;
            if (countedItems.remove(id) != null) dirty = true;
        }
        if (activeByCat.get(c).add(id)) dirty = true;
    }

    /**
     * Drops the active entry, progress and counted keys in the quest's category; the completed set
     * and cooldown stay.
     */
    public void removeActive(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        boolean changed = false;
        changed |= activeByCat.get(c).remove(id);
        changed |= (progressByCat.get(c).remove(id) != null);
        if (countedItems.remove(id) != null) changed = true;
        if (changed) dirty = true;
    }

    /** Check if a specific key for this quest has already been counted */
    public boolean hasCounted(ResourceLocation questId, String uniqueKey) {
        // Returns false when the quest has no counted set yet.
        return countedItems.containsKey(questId) && countedItems.get(questId).contains(uniqueKey);
    }

    /** Mark a key as counted for this quest to prevent double counting */
    public void addCounted(ResourceLocation questId, String uniqueKey) {
        // A null key is ignored. Otherwise the key set is created on first use and dirty is set on
        // every call, even when the key was already present.
        if (uniqueKey == null) return;
        countedItems.computeIfAbsent(questId, k -> new HashSet<>()).add(uniqueKey);
        dirty = true;
    }

    /** Reset a quest to its initial state */
    public void resetQuest(ResourceLocation id) {
        // Clears active, completed, progress and counted keys, but keeps any cooldown deadline, so
        // a reset repeatable quest can still be blocked by isOnCooldown.
        QuestCategory c = categoryOf(id);
        boolean changed = false;
        changed |= activeByCat.get(c).remove(id);
        changed |= completedByCat.get(c).remove(id);
        changed |= (progressByCat.get(c).remove(id) != null);
        if (countedItems.remove(id) != null) changed = true;
        if (changed) dirty = true;
    }

    public void markCompleted(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        if (c == QuestCategory.REPEATABLE) {
            QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
            // A repeatable quest with no registry definition gets -1 and is handled as having no
            // cooldown.
            int cd = quest != null ? quest.cooldownSeconds : -1;
            // With no cooldown, the quest restarts immediately: progress is stored as 0 rather
            // than removed, the deadline and counted keys are cleared, and the ID stays or becomes
            // active without ever entering completed. dirty is set unconditionally in this branch.
            if (cd <= 0) {
                setProgress(id, 0);
                clearCooldown(id);
                countedItems.remove(id);
                if (!activeByCat.get(c).contains(id)) {
                    activeByCat.get(c).add(id);
                }
                dirty = true;
                return;
            }
            boolean changed = false;
            changed |= completedByCat.get(c).add(id);
            changed |= activeByCat.get(c).remove(id);
            changed |= (progressByCat.get(c).remove(id) != null);
            if (countedItems.remove(id) != null) changed = true;

            long now = Instant.now().getEpochSecond();
            // Example: cooldownSeconds 3600 at now 1000 stores deadline 4600; addActive refuses
            // the quest until the clock reaches 4600.
            setCooldownUntil(id, now + cd);

            // setCooldownUntil already set dirty for the deadline, so changed covers only the set
            // and map edits above.
            if (changed) dirty = true;
            return;
        }

        // Non-repeatable quests move from active to completed, losing progress and counted keys,
        // with no cooldown.
        boolean changed = false;
        changed |= completedByCat.get(c).add(id);
        changed |= activeByCat.get(c).remove(id);
        changed |= (progressByCat.get(c).remove(id) != null);
        if (countedItems.remove(id) != null) changed = true;
        if (changed) dirty = true;
    }

    public void setProgress(ResourceLocation id, int progress) {
        QuestCategory c = categoryOf(id);
        // Negative progress is clamped to 0, so stored counters are never negative.
        int clamped = Math.max(0, progress);
        Integer before = progressByCat.get(c).put(id, clamped);
        // before is unboxed for the comparison, so equal values do not mark dirty.
        if (before == null || before != clamped) dirty = true;
    }

    public int getProgress(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        return progressByCat.get(c).getOrDefault(id, 0);
    }

    public boolean addProgressAndMaybeComplete(ResourceLocation id, int delta, int req) {
        QuestCategory c = categoryOf(id);
        // A negative delta counts as 0. Example: progress 7, delta 5, req 10 gives 12 and
        // completes via markCompleted; progress 3, delta 2 stores 5 and returns false. A req of 0
        // or less completes even with delta 0.
        int progress = getProgress(id) + Math.max(0, delta);
        if (progress >= req) {
            markCompleted(id);
            return true;
        } else {
            setProgress(id, progress);
            return false;
        }
    }

    public void copyFrom(STExtrasQuestStorage other) {
        // A null source leaves this storage unchanged.
        if (other == null) return;
        boolean changed = false;
        for (QuestCategory c : QuestCategory.values()) {
            Set<ResourceLocation> active = activeByCat.get(c);
            Set<ResourceLocation> completed = completedByCat.get(c);
            Map<ResourceLocation, Integer> progress = progressByCat.get(c);

            // Each part is compared first and replaced only when it differs, so changed reports
            // real differences; the source always has every category because of its constructor.
            if (!active.equals(other.activeByCat.get(c))) { active.clear(); active.addAll(other.activeByCat.get(c)); changed = true; }
            if (!completed.equals(other.completedByCat.get(c))) { completed.clear(); completed.addAll(other.completedByCat.get(c)); changed = true; }
            if (!progress.equals(other.progressByCat.get(c))) { progress.clear(); progress.putAll(other.progressByCat.get(c)); changed = true; }
        }
        if (!cooldownUntil.equals(other.cooldownUntil)) { cooldownUntil.clear(); cooldownUntil.putAll(other.cooldownUntil); changed = true; }
        // Counted key sets are copied into new HashSets, so the two storages do not share mutable
        // inner sets afterwards.
        if (!countedItems.equals(other.countedItems)) {
            countedItems.clear();
            for (Map.Entry<ResourceLocation, Set<String>> entry : other.countedItems.entrySet()) {
                countedItems.put(entry.getKey(), new HashSet<>(entry.getValue()));
            }
            changed = true;
        }

        if (!this.completedRaces.equals(other.completedRaces)) { this.completedRaces.clear(); this.completedRaces.addAll(other.completedRaces); changed = true; }

        if (!this.startedRaceMessages.equals(other.startedRaceMessages)) { this.startedRaceMessages.clear(); this.startedRaceMessages.addAll(other.startedRaceMessages); changed = true; }

        // Schedule and salt values are compared before being overwritten so the difference still
        // counts toward changed.
        if (lastDailyApplied != other.lastDailyApplied || lastWeeklyApplied != other.lastWeeklyApplied ||
            lastDailyNonce != other.lastDailyNonce || lastWeeklyNonce != other.lastWeeklyNonce ||
            dailyRerollSalt != other.dailyRerollSalt || weeklyRerollSalt != other.weeklyRerollSalt) {
            changed = true;
        }
        this.lastDailyApplied = other.lastDailyApplied;
        this.lastWeeklyApplied = other.lastWeeklyApplied;
        this.lastDailyNonce = other.lastDailyNonce;
        this.lastWeeklyNonce = other.lastWeeklyNonce;
        this.dailyRerollSalt = other.dailyRerollSalt;
        this.weeklyRerollSalt = other.weeklyRerollSalt;
        // OR-ed in, so copying never clears a dirty flag that was already set.
        this.dirty = this.dirty || changed;
    }

    // ===== Persistence =====

    public void writeNbt(CompoundTag root) {
        // Pruning first keeps IDs that are no longer defined out of the saved data.
        pruneUnavailableQuestIds();

        // Reuses any existing compound under this key, so other keys already inside it survive the
        // write.
        CompoundTag tag = root.getCompound("stextras:quests");
        tag.putLong("last_daily_code", lastDailyApplied);
        tag.putLong("last_weekly_code", lastWeeklyApplied);
        tag.putInt("last_daily_nonce", lastDailyNonce);
        tag.putInt("last_weekly_nonce", lastWeeklyNonce);
        tag.putInt("daily_reroll_salt", dailyRerollSalt);
        tag.putInt("weekly_reroll_salt", weeklyRerollSalt);

        CompoundTag cd = new CompoundTag();
        for (Map.Entry<ResourceLocation, Long> e : cooldownUntil.entrySet()) {
            // IDs are written as their "namespace:path" string and parsed back with
            // ResourceLocation.parse on read.
            cd.putLong(e.getKey().toString(), e.getValue());
        }
        tag.put("cooldowns", cd);

        ListTag cr = new ListTag();
        for (ResourceLocation race : completedRaces) cr.add(StringTag.valueOf(race.toString()));
        tag.put("completed_races", cr);

        ListTag srm = new ListTag();
        for (ResourceLocation race : startedRaceMessages) srm.add(StringTag.valueOf(race.toString()));
        tag.put("started_race_messages", srm);

        for (QuestCategory c : QuestCategory.values()) {
            CompoundTag ct = new CompoundTag();

            ListTag act = new ListTag();
            for (ResourceLocation id : activeByCat.get(c)) act.add(StringTag.valueOf(id.toString()));
            ct.put("active", act);

            ListTag comp = new ListTag();
            for (ResourceLocation id : completedByCat.get(c)) comp.add(StringTag.valueOf(id.toString()));
            ct.put("completed", comp);

            CompoundTag prog = new CompoundTag();
            for (Map.Entry<ResourceLocation, Integer> e : progressByCat.get(c).entrySet())
                prog.putInt(e.getKey().toString(), e.getValue());
            ct.put("progress", prog);

            // Each category gets its own compound named by categoryKey, e.g. REPEATABLE is stored
            // under "repeatable".
            tag.put(categoryKey(c), ct);
        }

        CompoundTag countedTag = new CompoundTag();
        for (Map.Entry<ResourceLocation, Set<String>> entry : countedItems.entrySet()) {
            ListTag list = new ListTag();
            for (String s : entry.getValue()) {
                list.add(StringTag.valueOf(s));
            }
            countedTag.put(entry.getKey().toString(), list);
        }
        tag.put("counted_items", countedTag);

        root.put("stextras:quests", tag);
        // The state now matches what was written, so nothing is pending a save.
        dirty = false;
    }

    public void readNbt(CompoundTag root) {
        // Without the quest compound, the current in-memory state is left as it is.
        if (!root.contains("stextras:quests")) return;
        CompoundTag tag = root.getCompound("stextras:quests");

        // Missing scalar keys read back as 0.
        this.lastDailyApplied = tag.getLong("last_daily_code");
        this.lastWeeklyApplied = tag.getLong("last_weekly_code");
        this.lastDailyNonce = tag.getInt("last_daily_nonce");
        this.lastWeeklyNonce = tag.getInt("last_weekly_nonce");
        this.dailyRerollSalt = tag.getInt("daily_reroll_salt");
        this.weeklyRerollSalt = tag.getInt("weekly_reroll_salt");

        cooldownUntil.clear();
        if (tag.contains("cooldowns")) {
            CompoundTag cd = tag.getCompound("cooldowns");
            for (String k : cd.getAllKeys()) {
                cooldownUntil.put(ResourceLocation.parse(k), cd.getLong(k));
            }
        }

        completedRaces.clear();
        if (tag.contains("completed_races")) {
            // A list stored with any other element type reads back as empty.
            ListTag cr = tag.getList("completed_races", Tag.TAG_STRING);
            for (int i = 0; i < cr.size(); i++) completedRaces.add(ResourceLocation.parse(cr.getString(i)));
        }

        startedRaceMessages.clear();
        if (tag.contains("started_race_messages")) {
            ListTag srm = tag.getList("started_race_messages", Tag.TAG_STRING);
            for (int i = 0; i < srm.size(); i++) startedRaceMessages.add(ResourceLocation.parse(srm.getString(i)));
        }

        for (QuestCategory c : QuestCategory.values()) {
            // A missing category compound reads as empty, so that category ends up cleared rather
            // than kept.
            CompoundTag ct = tag.getCompound(categoryKey(c));
            Set<ResourceLocation> active = activeByCat.get(c);
            Set<ResourceLocation> completed = completedByCat.get(c);
            Map<ResourceLocation, Integer> progress = progressByCat.get(c);
            active.clear(); completed.clear(); progress.clear();

            ListTag act = ct.getList("active", Tag.TAG_STRING);
            for (int i = 0; i < act.size(); i++) active.add(ResourceLocation.parse(act.getString(i)));

            ListTag comp = ct.getList("completed", Tag.TAG_STRING);
            for (int i = 0; i < comp.size(); i++) completed.add(ResourceLocation.parse(comp.getString(i)));

            CompoundTag prog = ct.getCompound("progress");
            for (String k : prog.getAllKeys()) {
                progress.put(ResourceLocation.parse(k), prog.getInt(k));
            }
        }

        countedItems.clear();
        if (tag.contains("counted_items")) {
            CompoundTag ct = tag.getCompound("counted_items");
            for (String key : ct.getAllKeys()) {
                Set<String> set = new HashSet<>();
                ListTag list = ct.getList(key, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) {
                    set.add(list.getString(i));
                }
                countedItems.put(ResourceLocation.parse(key), set);
            }
        }

        // Cleared before pruning, so the storage ends dirty only if loaded IDs were dropped
        // because the registry no longer defines them.
        dirty = false;
        pruneUnavailableQuestIds();
    }

    /**
     * Builds the same keys and layout as the saved compound, but into a new tag; apart from what
     * pruning changes, the dirty flag is untouched.
     */
    public CompoundTag toNet() {
        pruneUnavailableQuestIds();

        CompoundTag tag = new CompoundTag();
        tag.putLong("last_daily_code", lastDailyApplied);
        tag.putLong("last_weekly_code", lastWeeklyApplied);
        tag.putInt("last_daily_nonce", lastDailyNonce);
        tag.putInt("last_weekly_nonce", lastWeeklyNonce);
        tag.putInt("daily_reroll_salt", dailyRerollSalt);
        tag.putInt("weekly_reroll_salt", weeklyRerollSalt);

        CompoundTag cd = new CompoundTag();
        for (Map.Entry<ResourceLocation, Long> e : cooldownUntil.entrySet()) {
            cd.putLong(e.getKey().toString(), e.getValue());
        }
        tag.put("cooldowns", cd);

        ListTag cr = new ListTag();
        for (ResourceLocation race : completedRaces) cr.add(StringTag.valueOf(race.toString()));
        tag.put("completed_races", cr);

        ListTag srm = new ListTag();
        for (ResourceLocation race : startedRaceMessages) srm.add(StringTag.valueOf(race.toString()));
        tag.put("started_race_messages", srm);

        CompoundTag countedTag = new CompoundTag();
        for (Map.Entry<ResourceLocation, Set<String>> entry : countedItems.entrySet()) {
            ListTag list = new ListTag();
            for (String s : entry.getValue()) {
                list.add(StringTag.valueOf(s));
            }
            countedTag.put(entry.getKey().toString(), list);
        }
        tag.put("counted_items", countedTag);

        for (QuestCategory c : QuestCategory.values()) {
            CompoundTag ct = new CompoundTag();

            ListTag act = new ListTag();
            for (ResourceLocation id : activeByCat.get(c)) act.add(StringTag.valueOf(id.toString()));
            ct.put("active", act);

            ListTag comp = new ListTag();
            for (ResourceLocation id : completedByCat.get(c)) comp.add(StringTag.valueOf(id.toString()));
            ct.put("completed", comp);

            CompoundTag prog = new CompoundTag();
            for (Map.Entry<ResourceLocation, Integer> e : progressByCat.get(c).entrySet())
                prog.putInt(e.getKey().toString(), e.getValue());
            ct.put("progress", prog);

            tag.put(categoryKey(c), ct);
        }
        return tag;
    }

    /** Builds a category-only network payload. */
    public CompoundTag categoryToNet(QuestCategory category) {
        // A null category gives an empty compound, which categoryFromNet then ignores because the
        // category key is missing.
        pruneUnavailableQuestIds();
        CompoundTag tag = new CompoundTag();
        if (category != null) {
            tag.put(categoryKey(category), toCategoryTag(category));
        }
        return tag;
    }

    /**
     * Fully replaces every part from the payload without pruning and without touching the dirty
     * flag; missing keys read as 0 or empty.
     */
    public void fromNet(CompoundTag tag) {
        this.lastDailyApplied = tag.getLong("last_daily_code");
        this.lastWeeklyApplied = tag.getLong("last_weekly_code");
        this.lastDailyNonce = tag.getInt("last_daily_nonce");
        this.lastWeeklyNonce = tag.getInt("last_weekly_nonce");
        this.dailyRerollSalt = tag.getInt("daily_reroll_salt");
        this.weeklyRerollSalt = tag.getInt("weekly_reroll_salt");

        cooldownUntil.clear();
        if (tag.contains("cooldowns")) {
            CompoundTag cd = tag.getCompound("cooldowns");
            for (String k : cd.getAllKeys()) {
                cooldownUntil.put(ResourceLocation.parse(k), cd.getLong(k));
            }
        }

        completedRaces.clear();
        if (tag.contains("completed_races")) {
            ListTag cr = tag.getList("completed_races", Tag.TAG_STRING);
            for (int i = 0; i < cr.size(); i++) completedRaces.add(ResourceLocation.parse(cr.getString(i)));
        }

        startedRaceMessages.clear();
        if (tag.contains("started_race_messages")) {
            ListTag srm = tag.getList("started_race_messages", Tag.TAG_STRING);
            for (int i = 0; i < srm.size(); i++) startedRaceMessages.add(ResourceLocation.parse(srm.getString(i)));
        }

        countedItems.clear();
        if (tag.contains("counted_items")) {
            CompoundTag ct = tag.getCompound("counted_items");
            for (String key : ct.getAllKeys()) {
                Set<String> set = new HashSet<>();
                ListTag list = ct.getList(key, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) {
                    set.add(list.getString(i));
                }
                countedItems.put(ResourceLocation.parse(key), set);
            }
        }

        for (QuestCategory c : QuestCategory.values()) {
            CompoundTag ct = tag.getCompound(categoryKey(c));
            Set<ResourceLocation> active = activeByCat.get(c);
            Set<ResourceLocation> completed = completedByCat.get(c);
            Map<ResourceLocation, Integer> progress = progressByCat.get(c);
            active.clear(); completed.clear(); progress.clear();

            ListTag act = ct.getList("active", Tag.TAG_STRING);
            for (int i = 0; i < act.size(); i++) active.add(ResourceLocation.parse(act.getString(i)));

            ListTag comp = ct.getList("completed", Tag.TAG_STRING);
            for (int i = 0; i < comp.size(); i++) completed.add(ResourceLocation.parse(comp.getString(i)));

            CompoundTag prog = ct.getCompound("progress");
            for (String k : prog.getAllKeys()) {
                progress.put(ResourceLocation.parse(k), prog.getInt(k));
            }
        }
    }

    /** Applies a category-only network payload. */
    public void categoryFromNet(QuestCategory category, CompoundTag tag) {
        // Null arguments are a no-op.
        if (category == null || tag == null) return;
        String key = categoryKey(category);
        // A payload without this category's compound leaves the category unchanged.
        if (!tag.contains(key, Tag.TAG_COMPOUND)) return;
        readCategoryFromTag(category, tag.getCompound(key));
    }

    // ===== Helpers =====

    private CompoundTag toCategoryTag(QuestCategory category) {
        CompoundTag tag = new CompoundTag();

        ListTag active = new ListTag();
        for (ResourceLocation id : activeByCat.get(category)) active.add(StringTag.valueOf(id.toString()));
        tag.put("active", active);

        ListTag completed = new ListTag();
        for (ResourceLocation id : completedByCat.get(category)) completed.add(StringTag.valueOf(id.toString()));
        tag.put("completed", completed);

        CompoundTag progress = new CompoundTag();
        for (Map.Entry<ResourceLocation, Integer> entry : progressByCat.get(category).entrySet()) {
            progress.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("progress", progress);

        return tag;
    }

    /**
     * Replaces only this category's sets and progress; cooldowns, counted keys, race data and
     * schedule values are left as they are.
     */
    private void readCategoryFromTag(QuestCategory category, CompoundTag tag) {
        Set<ResourceLocation> active = activeByCat.get(category);
        Set<ResourceLocation> completed = completedByCat.get(category);
        Map<ResourceLocation, Integer> progress = progressByCat.get(category);

        active.clear();
        completed.clear();
        progress.clear();

        ListTag activeTag = tag.getList("active", Tag.TAG_STRING);
        for (int i = 0; i < activeTag.size(); i++) active.add(ResourceLocation.parse(activeTag.getString(i)));

        ListTag completedTag = tag.getList("completed", Tag.TAG_STRING);
        for (int i = 0; i < completedTag.size(); i++) completed.add(ResourceLocation.parse(completedTag.getString(i)));

        CompoundTag progressTag = tag.getCompound("progress");
        for (String key : progressTag.getAllKeys()) {
            progress.put(ResourceLocation.parse(key), progressTag.getInt(key));
        }
    }

    private static String categoryKey(QuestCategory category) {
        // Locale.ROOT keeps the lowercased key independent of the server's default locale, so
        // saved and synced keys always match.
        return category.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Validates that the tracked schedule matches the provided schedule. If it differs, updates the tracking and returns true.
     */
    public boolean validateAgainst(QuestSchedule sched) {
        // A null schedule returns false and changes nothing. Example: stored daily code 5 and
        // schedule daily code 6 returns true and stores 6; a second call with the same schedule
        // returns false.
        if (sched == null) return false;
        boolean changed = (lastDailyApplied != sched.dailyCode) ||
                (lastWeeklyApplied != sched.weeklyCode) ||
                (lastDailyNonce != sched.dailyNonce) ||
                (lastWeeklyNonce != sched.weeklyNonce);
        if (changed) {
            setLastApplied(sched.dailyCode, sched.weeklyCode, sched.dailyNonce, sched.weeklyNonce);
        }
        return changed;
    }

    /** Sends a full sync to a specific player. */
    public void syncAllTo(ServerPlayer player) {
        // toNet prunes unknown IDs before building the full payload that is sent.
        STExtrasQuestSync.sendTo(player, toNet());
    }

    private boolean matchesElementalQuest(ResourceLocation id, ElementalSoulType elementType) {
        // Unregistered IDs and quests of other categories or elements never match.
        QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
        return quest != null && quest.category == QuestCategory.ELEMENTAL_SOULS && quest.elementType == elementType;
    }
}
