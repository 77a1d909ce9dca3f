/*
 * One custom statistic counts uses of the reset scroll. init attaches the deferred register and
 * adds a join listener. The read, award and set helpers all resolve the Stat object afresh through
 * Stats.CUSTOM.
 */
package org.dorlanor.stextras.registary.stat;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.stats.StatsCounter;

/**
 * Registers vanilla-compatible custom statistics via Architectury's {@link DeferredRegister}
 * on {@link Registries#CUSTOM_STAT}. Values are also pushed via {@link PlayerEvent#PLAYER_JOIN}
 * so internal counters stay aligned with vanilla's sent stat map on join.
 */
public final class STExtrasStats {
    private static final DeferredRegister<ResourceLocation> CUSTOM_STATS =
            DeferredRegister.create("stextras", Registries.CUSTOM_STAT);

    /**
     * This flag guards only the join listener, so repeated init calls add it once.
     * CUSTOM_STATS.register() runs before the check, so it executes on every call.
     */
    private static boolean initialized;

    /**
     * A custom stat's registry value is its own id, here "stextras:elemental_reset_scroll_uses".
     */
    public static final RegistrySupplier<ResourceLocation> ELEMENT_RESET_SCROLL_USES =
            CUSTOM_STATS.register("elemental_reset_scroll_uses", () -> id("elemental_reset_scroll_uses"));

    private STExtrasStats() {}

    public static void init() {
        CUSTOM_STATS.register();
        if (initialized) {
            return;
        }
        initialized = true;
        PlayerEvent.PLAYER_JOIN.register(STExtrasStats::syncElementResetScrollUses);
    }

    public static int getElementResetScrollUses(ServerPlayer player) {
        return getElementResetScrollUses(player.getStats());
    }

    public static int getElementResetScrollUses(StatsCounter stats) {
        return stats.getValue(elementResetScrollUsesStat());
    }

    /**
     * Vanilla awardStat adds 1 to the counter. The counter is then sent to the player immediately.
     */
    public static void awardElementResetScrollUse(ServerPlayer player) {
        player.awardStat(elementResetScrollUsesStat());
        player.getStats().sendStats(player);
    }

    /** Overrides the tracked scroll use count and notifies the client. */
    public static void setElementResetScrollUses(ServerPlayer player, int uses) {
        // The value replaces the count outright rather than adding to it, so passing 0 clears it.
        player.getStats().setValue(player, elementResetScrollUsesStat(), uses);
        player.getStats().sendStats(player);
    }

    /**
     * The stored value is written back unchanged. In vanilla's server counter, setValue marks the
     * stat as changed, so the following sendStats includes it.
     */
    private static void syncElementResetScrollUses(ServerPlayer player) {
        Stat<ResourceLocation> stat = elementResetScrollUsesStat();
        int value = player.getStats().getValue(stat);
        player.getStats().setValue(player, stat, value);
        player.getStats().sendStats(player);
    }

    private static Stat<ResourceLocation> elementResetScrollUsesStat() {
        // The supplier's get() needs the deferred register from init to have fired already.
        // Because of that, this lookup is done on each call instead of being cached in a static
        // field.
        return Stats.CUSTOM.get(ELEMENT_RESET_SCROLL_USES.get());
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("stextras", path);
    }
}
