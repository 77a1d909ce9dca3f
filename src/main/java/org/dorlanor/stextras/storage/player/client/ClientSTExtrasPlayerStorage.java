/*
 * Declares the client-side view of a player's extra data: reincarnation essence, soul grade, and
 * two lists of locked skill ids (ordinary and admin-locked), on top of the inherited elemental
 * soul data.
 */
package org.dorlanor.stextras.storage.player.client;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.storage.elementalSouls.IElementalSouls;

public interface ClientSTExtrasPlayerStorage extends IElementalSouls {
    int getReincarnationEssence();
    void setReincarnationEssence(int value);
    int getSoulGrade();
    void setSoulGrade(int value);
    List<ResourceLocation> getLockedSkills();
    void setLockedSkills(List<ResourceLocation> lockedSkills);
    List<ResourceLocation> getAdminLockedSkills();
    void setAdminLockedSkills(List<ResourceLocation> adminLockedSkills);
}
