/*
 * Persists the one global quest schedule in the overworld's saved-data storage under a single key,
 * so daily and weekly roll state survives restarts. Callers that change the returned schedule must
 * call setDirty for the change to be written.
 */
package org.dorlanor.stextras.quest.schedule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class QuestScheduleSavedData extends SavedData {

    private static final String KEY = "stextras_global_quests";

    private QuestSchedule schedule = new QuestSchedule();

    public QuestSchedule schedule() {
        return schedule;
    }

    public static QuestScheduleSavedData get(MinecraftServer server) {
        DimensionDataStorage ds = server.overworld().getDataStorage();
        // Returns the cached instance for the key, loading it through load on first access or
        // creating an empty one. The registries argument is ignored.
        return ds.computeIfAbsent(
                new SavedData.Factory<>(QuestScheduleSavedData::new,
                        (tag, registries) -> load(tag),
                        DataFixTypes.LEVEL),
                KEY
        );
    }

    public static QuestScheduleSavedData load(CompoundTag tag) {
        QuestScheduleSavedData data = new QuestScheduleSavedData();
        // Without a "schedule" compound the default schedule stays, and its -1 codes force a fresh
        // roll.
        if (tag.contains("schedule")) {
            data.schedule = QuestSchedule.fromNbt(tag.getCompound("schedule"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("schedule", schedule.toNbt());
        return tag;
    }
}
