/*
 * Registers each of the mod's eleven config objects with ManasCore's ConfigRegistry, creating a
 * fresh instance for each, and only then starts TensuraConfigPatcher.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.ConfigRegistry;

import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.dorlanor.stextras.config.ability.skill.STExtrasIntrinsicSkillConfig;
import org.dorlanor.stextras.config.ability.skill.STExtrasUniqueSkillConfig;
import org.dorlanor.stextras.config.race.KoboldConfig;
import org.dorlanor.stextras.config.race.MysticFoxConfig;
import org.dorlanor.stextras.config.race.WispfolkConfig;

public class STExtarsConfigs {

    public static void init(){
        ConfigRegistry.registerConfig(new STGeneralConfig());
        ConfigRegistry.registerConfig(new STPrestigeConfig());
        ConfigRegistry.registerConfig(new STSkillLockConfig());
        ConfigRegistry.registerConfig(new STElementalSoulsConfig());
        ConfigRegistry.registerConfig(new TensuraConfigPatcherStateConfig());

        // Skill configs from the ability.skill package follow the general ones, and race configs
        // from the race package come last.
        ConfigRegistry.registerConfig(new STExtrasIntrinsicSkillConfig());
        ConfigRegistry.registerConfig(new STExtrasExtraSkillConfig());
        ConfigRegistry.registerConfig(new STExtrasUniqueSkillConfig());

        ConfigRegistry.registerConfig(new KoboldConfig());
        ConfigRegistry.registerConfig(new MysticFoxConfig());
        ConfigRegistry.registerConfig(new WispfolkConfig());


        // Runs after every registration above, including TensuraConfigPatcherStateConfig, so all
        // eleven configs have already been handed to the registry.
        TensuraConfigPatcher.init();
    }
}
