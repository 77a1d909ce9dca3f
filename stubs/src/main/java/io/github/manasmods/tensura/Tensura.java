// Stand-in for Tensura (stubs/): Tensura's start; the host calls init() before the mod's own init.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.SkillConfig;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraItems;
import io.github.manasmods.tensura.registry.race.TensuraRaces;
import io.github.manasmods.tensura.registry.skill.Battlewills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.world.TensuraGameRules;

public final class Tensura {
    public static final String MOD_ID = "tensura";
    private static boolean initialized;

    private Tensura() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        if (ConfigRegistry.getConfig(SkillConfig.class) == null) ConfigRegistry.registerConfig(new SkillConfig());
        TensuraAttributes.init();
        TensuraGameRules.init();
        TensuraMobEffects.init();
        TensuraEntityTypes.init();
        TensuraItems.init();
        ExtraSkills.init();
        ResistanceSkills.init();
        Battlewills.init();
        TensuraRaces.init();
    }
}
