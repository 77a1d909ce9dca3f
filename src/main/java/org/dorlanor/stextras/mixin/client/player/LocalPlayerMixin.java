/*
 * Holds the local client player's copy of the mod's per-player values (reincarnation essence, soul
 * grade and two skill-lock lists) as extra fields on LocalPlayer. It also holds its own quest
 * storage and elemental-soul storage objects. Nothing here tracks dirtiness or saves to disk;
 * values are replaced wholesale through the setters.
 */
package org.dorlanor.stextras.mixin.client.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.storage.quest.client.ClientSTExtrasQuests;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LocalPlayer.class)
public class LocalPlayerMixin implements ClientSTExtrasPlayerStorage, ClientSTExtrasQuests {

    @Unique private int stextras$re;
    @Unique private int stextras$soulGrade;
    /**
     * Final, so a read-only view handed out by getLockedSkills stays tied to this list and shows
     * later replacements made by setLockedSkills.
     */
    @Unique private final List<ResourceLocation> stextras$lockedSkills = new ArrayList<>();
    @Unique private final List<ResourceLocation> stextras$adminLockedSkills = new ArrayList<>();
    @Unique private final STExtrasQuestStorage stextras$clientQuests = new STExtrasQuestStorage();
    @Unique private final STExtrasElementalSoulStorage stextras$elementalSouls = new STExtrasElementalSoulStorage();

    @Override
    public int getReincarnationEssence() {
        return stextras$re;
    }

    @Override
    public void setReincarnationEssence(int amount) {
        // Negative input is clamped, so setReincarnationEssence(-5) stores 0; zero and positive
        // amounts are stored as given.
        stextras$re = Math.max(0, amount);
    }

    @Override
    public int getSoulGrade() {
        return stextras$soulGrade;
    }

    @Override
    public void setSoulGrade(int value) {
        // Same clamp as the essence setter: a soul grade below zero becomes 0.
        stextras$soulGrade = Math.max(0, value);
    }

    @Override
    public List<ResourceLocation> getLockedSkills() {
        return Collections.unmodifiableList(stextras$lockedSkills);
    }

    @Override
    public void setLockedSkills(List<ResourceLocation> list) {
        // Clearing first makes the call replace rather than append; passing null leaves the list
        // empty.
        stextras$lockedSkills.clear();
        if (list != null) {
            stextras$lockedSkills.addAll(list);
        }
    }

    @Override
    public List<ResourceLocation> getAdminLockedSkills() {
        return Collections.unmodifiableList(stextras$adminLockedSkills);
    }

    @Override
    public void setAdminLockedSkills(List<ResourceLocation> list) {
        // Same replace-not-append rule as setLockedSkills, applied to the admin list.
        stextras$adminLockedSkills.clear();
        if (list != null) {
            stextras$adminLockedSkills.addAll(list);
        }
    }

    @Override
    public STExtrasQuestStorage stextras$clientQuests() {
        // Returns the same instance on every call, so changes callers make to it persist on this
        // player.
        return stextras$clientQuests;
    }

    @Override
    public STExtrasElementalSoulStorage getElementalSouls() {
        return stextras$elementalSouls;
    }
}
