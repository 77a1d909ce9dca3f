/*
 * Declares the per-player data contract: reincarnation essence, soul grade, a locked skill list
 * and a separate admin locked skill list, plus dirty-flag tracking and a full reset. The elemental
 * soul storage is reached through IElementalSouls.
 */
package org.dorlanor.stextras.storage.player;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.storage.elementalSouls.IElementalSouls;

public interface ISTExtrasPlayer extends IElementalSouls {
    int getReincarnationEssence();
    void setReincarnationEssence(int amount);

    int getSoulGrade();
    void setSoulGrade(int value);

    List<ResourceLocation> getLockedSkills();
    boolean addLockedSkill(ResourceLocation id);
    boolean removeLockedSkill(ResourceLocation id);
    void clearLockedSkills();

    List<ResourceLocation> getAdminLockedSkills();
    boolean addAdminLockedSkill(ResourceLocation id);
    boolean removeAdminLockedSkill(ResourceLocation id);
    void clearAdminLockedSkills();

    boolean stextras$isDirty();
    void stextras$clearDirty();
    void stextras$clearAllData();
}
