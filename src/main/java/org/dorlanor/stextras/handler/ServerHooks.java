/*
 * Hooks server lifecycle, tick and player events to keep one Tensura game rule pinned at zero and
 * to keep each player's extra storage, quests and locked skills in step with the client. Join,
 * clone and dimension-change handlers all end by pushing a full storage snapshot plus the
 * boss-kill count through syncAllToClient. Clone also carries every stored value from the old
 * player object to the new one before that push.
 */
package org.dorlanor.stextras.handler;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

public class ServerHooks {

    public static void register(){
        // The rule is enforced at server start and again after every server tick, so a change to
        // it by command or config lasts at most one tick.
        LifecycleEvent.SERVER_STARTED.register(ServerHooks::enforceFixedTensuraGameRules);

        TickEvent.SERVER_POST.register(ServerHooks::enforceFixedTensuraGameRules);

        // Player join
        PlayerEvent.PLAYER_JOIN.register(sp -> {
            STExtrasNetwork.queueQuestRefresh(sp);
            MinecraftServer server = sp.server;
            enforceFixedTensuraGameRules(server);
            // Quests are assigned before the storage and quest syncs below, so the first snapshot
            // the client receives already includes this join's assignments.
            PlayerQuestAssignmentService.setupQuests(server, sp);
            syncLockedSkills(sp);
            syncAllToClient(sp);
            ((ISTExtrasQuests) sp).stextras$getQuests().syncAllTo(sp);
        });

        // Cloning
        PlayerEvent.PLAYER_CLONE.register((oldP, newP, wonGame) -> {
            ISTExtrasPlayer oldData = (ISTExtrasPlayer) oldP;
            ISTExtrasPlayer newData = (ISTExtrasPlayer) newP;

            // Copy resources
            newData.setReincarnationEssence(oldData.getReincarnationEssence());
            newData.setSoulGrade(oldData.getSoulGrade());

            // Copy locked skills (rebuild list from old)
            newData.clearLockedSkills();
            // Clearing first makes the new list an exact copy of the old one rather than a merge
            // with whatever the fresh player object already held. The admin-locked list below
            // follows the same pattern.
            for (ResourceLocation rl : oldData.getLockedSkills()) newData.addLockedSkill(rl);

            // Copy admin locked skills
            newData.clearAdminLockedSkills();
            for (ResourceLocation rl : oldData.getAdminLockedSkills()) newData.addAdminLockedSkill(rl);

            // Copy elemental souls
            newData.getElementalSouls().copyFrom(oldData.getElementalSouls());

            STExtrasQuestStorage oldStore = ((ISTExtrasQuests) oldP).stextras$getQuests();
            STExtrasQuestStorage newStore = ((ISTExtrasQuests) newP).stextras$getQuests();

            newStore.copyFrom(oldStore);

            // The schedule check reads the copied quest store, so it has to run after copyFrom.
            PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(newP.server, newP);
            syncAllToClient(newP);
        });

        PlayerEvent.CHANGE_DIMENSION.register((player, oldLevel, newLevel) -> {
            // re-enforce permanent rules on the server
            enforceFixedTensuraGameRules(player.server);
            // A dimension change re-runs the schedule check and resends both storage and quests,
            // as a join does.
            PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(player.server, player);
            syncAllToClient(player);
            ((ISTExtrasQuests) player).stextras$getQuests().syncAllTo(player);
        });
    }

    public static void syncAllToClient(ServerPlayer sp) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) sp;
        // full tag so the client has EVERYTHING
        CompoundTag full = STExtrasPlayerStorageSync.buildTagFrom(data);
        STExtrasPlayerStorageSync.sendTo(sp, full);
        // mark clean after we pushed the full snapshot
        data.stextras$clearDirty();
        // Boss kills travel in a separate packet, counted from the player when this is sent.
        STExtrasBossKillsSync.sendTo(sp, PrestigeUtils.getBossKillCount(sp));
    }

    private ServerHooks() {}

    private static void enforceFixedTensuraGameRules(MinecraftServer server) {
        GameRules.IntegerValue resetPerSkillLock = server.getGameRules().getRule(TensuraGameRules.RESET_PER_SKILL_LOCK);
        // The rule is written only when it differs from 0, so the per-tick call does nothing once
        // the value is already 0.
        if (resetPerSkillLock.get() != 0) {
            resetPerSkillLock.set(0, server);
        }
    }

    /**
     * Grants each locked skill the player does not yet own. Ids missing from the registry and
     * skills already learned are skipped, so repeated joins neither relearn nor overwrite existing
     * instances.
     */
    private static void syncLockedSkills(ServerPlayer player){
        List<ResourceLocation> lockedSkills = STExtarsStorage.Player.getLockedSkills(player);

        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        for (ResourceLocation skillId : lockedSkills){
            ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
            if(skill == null) continue;
            Optional<ManasSkillInstance> existingSkill = skills.getSkill(skillId);
            if(existingSkill.isPresent()) continue;

            ManasSkillInstance newSkill = skill.createDefaultInstance();
            // Only newly created instances get the NoMagiculeCost flag; skills the player already
            // had keep their own tag.
            newSkill.getOrCreateTag().putBoolean("NoMagiculeCost", true);

            newSkill.markDirty();

            SkillHelper.learnSkill(player, newSkill);
        }
    }
}
