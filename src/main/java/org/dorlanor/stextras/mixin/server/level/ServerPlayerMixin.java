/*
 * Gives each ServerPlayer the mod's persistent state and keeps the client's copy current. Player
 * values live in one STExtrasPlayerStorage, which most interface methods forward to, while quests
 * live in a separate STExtrasQuestStorage. Injections into the vanilla save and load methods write
 * both stores into the player's save tag and read both back from it. An injection at the end of
 * each tick sends whichever store is dirty to the client and then clears its flag.
 */
package org.dorlanor.stextras.mixin.server.level;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.player.STExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public class ServerPlayerMixin implements ISTExtrasPlayer, ISTExtrasQuests {

    @Unique private final STExtrasQuestStorage stextras$quests = new STExtrasQuestStorage();
    @Unique private final STExtrasPlayerStorage stextras$storage = new STExtrasPlayerStorage();

    @Override
    public int getReincarnationEssence() {
        return stextras$storage.getReincarnationEssence();
    }

    @Override
    public void setReincarnationEssence(int amount) {
        stextras$storage.setReincarnationEssence(amount);
    }

    @Override
    public int getSoulGrade() {
        return stextras$storage.getSoulGrade();
    }

    @Override
    public void setSoulGrade(int value) {
        stextras$storage.setSoulGrade(value);
    }

    @Override
    public List<ResourceLocation> getLockedSkills() {
        return stextras$storage.getLockedSkills();
    }

    @Override
    public boolean addLockedSkill(ResourceLocation id) {
        return stextras$storage.addLockedSkill(id);
    }

    @Override
    public boolean removeLockedSkill(ResourceLocation id) {
        return stextras$storage.removeLockedSkill(id);
    }

    @Override
    public void clearLockedSkills() {
        stextras$storage.clearLockedSkills();
    }

    @Override
    public List<ResourceLocation> getAdminLockedSkills() {
        return stextras$storage.getAdminLockedSkills();
    }

    @Override
    public boolean addAdminLockedSkill(ResourceLocation id) {
        return stextras$storage.addAdminLockedSkill(id);
    }

    @Override
    public boolean removeAdminLockedSkill(ResourceLocation id) {
        return stextras$storage.removeAdminLockedSkill(id);
    }

    @Override
    public void clearAdminLockedSkills() {
        stextras$storage.clearAdminLockedSkills();
    }

    @Override
    public boolean stextras$isDirty() {
        return stextras$storage.isDirty();
    }

    @Override
    public void stextras$clearDirty() {
        stextras$storage.clearDirty();
    }

    @Override
    public void stextras$clearAllData() {
        // Delegates to the player storage only; the quest storage is not touched by this call.
        stextras$storage.stextras$clearAllData();
    }

    @Override
    public STExtrasElementalSoulStorage getElementalSouls() {
        return stextras$storage.getElementalSouls();
    }

    /**
     * Runs before vanilla writes its own data; the player values go into the same root tag that
     * the quests are later written to at RETURN.
     */
    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("HEAD"))
    private void stextras$writeExtraData(CompoundTag root, CallbackInfo ci) {
        stextras$storage.writeNbt(root);
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("HEAD"))
    private void stextras$readExtraData(CompoundTag root, CallbackInfo ci) {
        // The double cast is the usual mixin way to treat the mixin instance as its target class.
        ServerPlayer self = (ServerPlayer) (Object) this;
        // A quest refresh is queued only when this object is the one the server's player list
        // currently holds for this UUID, so any other instance queues nothing. The refresh is
        // queued before the storage itself is read.
        if (self.server.getPlayerList().getPlayer(self.getUUID()) == self) {
            STExtrasNetwork.queueQuestRefresh(self);
        }
        stextras$storage.readNbt(root);
    }

    @Override
    public STExtrasQuestStorage stextras$getQuests() {
        return stextras$quests;
    }

    /**
     * Quests are written at RETURN, after both vanilla data and the player storage have gone into
     * the tag.
     */
    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void stextras$saveQuests(CompoundTag tag, CallbackInfo ci) {
        stextras$quests.writeNbt(tag);
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void stextras$loadQuests(CompoundTag tag, CallbackInfo ci) {
        // Read at RETURN, after the HEAD hook has already loaded the player storage from the same
        // tag.
        stextras$quests.readNbt(tag);
    }

    @Inject(method = "tick()V", at = @At("RETURN"))
    private void stextras$tickSync(CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;

        // The flag is cleared only after sending, so each change goes out once; a later tick sends
        // again only if something marks the storage dirty anew.
        if (stextras$storage.isDirty()) {
            STExtrasPlayerStorageSync.sendTo(self, stextras$storage.toNet());
            stextras$storage.clearDirty();
        }

        // Quests sync independently of player values, so one tick can send neither, one, or both
        // packets.
        if (stextras$quests.isDirty()) {
            STExtrasQuestSync.sendTo(self, stextras$quests.toNet());
            stextras$quests.clearDirty();
        }
    }
}
