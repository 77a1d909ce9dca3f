/*
 * Startup calls for the mod are grouped into three entry points: common setup, a second pass for
 * game objects, and client setup. Each method is a flat sequence of static calls into registries,
 * handlers and integrations. No state is kept here, so the callers decide when each method runs
 * and whether it runs more than once.
 */
package org.dorlanor.stextras.registary;

import dev.architectury.platform.Platform;

import org.dorlanor.stextras.ability.skill.extra.KeenNoseOutlines;
import org.dorlanor.stextras.effect.skill.WispModeEffect;
import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulCombatHandler;
import org.dorlanor.stextras.handler.ElementalSoulProgressionHandler;
import org.dorlanor.stextras.handler.ElementalSoulsHandler;
import org.dorlanor.stextras.handler.HandlePrestigeListeners;
import org.dorlanor.stextras.handler.HandleSkillLock;
import org.dorlanor.stextras.handler.ServerHooks;
import org.dorlanor.stextras.handler.SpiritHandler;
import org.dorlanor.stextras.integration.FTB.Quests.FTBQuestsIntegration;
import org.dorlanor.stextras.integration.lootr.LootrIntegration;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.registary.item.STExtrasItems;
import org.dorlanor.stextras.registary.menu.STExtrasMenuTypes;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.registary.skill.STExtrasExtraSkills;
import org.dorlanor.stextras.registary.skill.STExtrasIntrinsicSkills;
import org.dorlanor.stextras.registary.skill.STExtrasUniqueSkills;
import org.dorlanor.stextras.registary.sounds.STExtrasSoundEvents;
import org.dorlanor.stextras.registary.stat.STExtrasStats;

/**
 * Setup entry points: init for common setup, injectInit for effects, items, races and skills, and
 * clientInit for client-only network receivers and, on NeoForge, the Keen Nose outlines.
 */
public class STExtraRegistry {
    /**
     * Networking is set up before sounds, loot tables, quest reload, the spirit, prestige and
     * skill-lock handlers, menus, quest schedule hooks and stats. The integrations come last.
     */
    public static void init() {
        STExtrasCommands.init();
        ServerHooks.register();
        STExtrasNet.init();
        STExtrasSoundEvents.init();

        STExtrasLootTables.init();
        QuestRegistry.registerReloadListener();

        SpiritHandler.init();
        HandlePrestigeListeners.init();

        // The feature flag is read once, when init runs. If the feature is off at that moment,
        // none of the three elemental soul handlers are registered.
        if (ElementalSoulsFeature.isEnabled()) {
            ElementalSoulsHandler.init();
            ElementalSoulProgressionHandler.init();
            ElementalSoulCombatHandler.init();
        }

        HandleSkillLock.init();
        STExtrasMenuTypes.init();
        QuestScheduleService.initServerHooks();
        STExtrasStats.init();

        // Integrations
        LootrIntegration.init();
        // FTB Quests classes are reached only when that mod is loaded. LootrIntegration.init above
        // is called without any such check.
        if (Platform.isModLoaded("ftbquests")) {
            FTBQuestsIntegration.init();
        }

    }
    /**
     * Mob effects are registered before the wisp-mode server hooks, and items before races and
     * skills. The skill init calls make their classes initialize, and those static fields perform
     * the skill registrations.
     */
    public static void injectInit() {
        STExtrasMobEffects.init();
        WispModeEffect.initServerHooks();
        STExtrasItems.init();
        STExtrasRaces.init();
        STExtrasIntrinsicSkills.init();
        STExtrasExtraSkills.init();
        STExtrasUniqueSkills.init();
    }

    /**
     * Client receivers for the sync packets are added here. The Keen Nose outlines are set up only
     * when running on NeoForge.
     */
    public static void clientInit() {
        STExtrasNet.initClient();
        if (Platform.isNeoForge()) {
            KeenNoseOutlines.init();
        }
    }
}
