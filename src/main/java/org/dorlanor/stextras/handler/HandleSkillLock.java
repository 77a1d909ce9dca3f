package org.dorlanor.stextras.handler;

import dev.architectury.event.events.common.PlayerEvent;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;

/**
 * Keeps locked skills: on join the operator's locks (ServerHooks gives the player's own back), and
 * after a full character reset (which removes skills before PRESTIGE_LEVEL fires) every locked
 * skill the player no longer has is given back without magicule cost.
 */
public class HandleSkillLock {

    public static void init() {
        PlayerEvent.PLAYER_JOIN.register(player -> restore(player, ((ISTExtrasPlayer) player).getAdminLockedSkills()));
        STPlayerEvents.PRESTIGE_LEVEL.register((player, level) -> {
            ISTExtrasPlayer data = (ISTExtrasPlayer) player;
            Set<ResourceLocation> locked = new LinkedHashSet<>(data.getAdminLockedSkills());
            locked.addAll(data.getLockedSkills());
            restore(player, locked);
        });
    }

    /**
     * Ids missing from the skill registry and skills the player still has are skipped, so this can
     * run any number of times.
     */
    private static void restore(ServerPlayer player, Collection<ResourceLocation> locked) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (ResourceLocation skillId : locked) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
            if (skill == null) continue;
            if (skills.getSkill(skillId).isPresent()) continue;

            // Tagged the same way ServerHooks tags re-granted skills.
            ManasSkillInstance instance = skill.createDefaultInstance();
            instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            instance.markDirty();

            SkillHelper.learnSkill(player, instance);
        }
    }

    private HandleSkillLock() {}
}
