/*
 * Holds a player's extra progression data: reincarnation essence, soul grade, two lists of locked
 * skill ids and a nested elemental soul storage. Setters and list mutators clamp or reject
 * duplicates, and they raise a dirty flag only on a change. isDirty reports true if either this
 * object or the soul storage is dirty. writeNbt and readNbt save and load everything under the
 * "stextras:player" compound, while toNet and fromNet build and read the same keys in a standalone
 * tag.
 */
package org.dorlanor.stextras.storage.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;

public class STExtrasPlayerStorage implements ISTExtrasPlayer{
    private static final int DATA_VERSION = 3;
    private int reincarnationEssence = 0;
    private int soulGrade = 0;
    private final List<ResourceLocation> lockedSkills = new ArrayList<>();
    private final List<ResourceLocation> adminLockedSkills = new ArrayList<>();
    /**
     * Owned for the object's whole life and never replaced; its own dirty flag is combined into
     * isDirty.
     */
    private final STExtrasElementalSoulStorage elementalSouls = new STExtrasElementalSoulStorage();

    /**
     * Tracks changes to this object's own fields only; changes to souls are tracked by
     * elementalSouls.
     */
    private boolean dirty;

    public int getReincarnationEssence(){
        return this.reincarnationEssence;
    }

    public STExtrasElementalSoulStorage getElementalSouls(){return this.elementalSouls;}

    public void setReincarnationEssence(int amount){
        // Negative values become 0, and an unchanged value leaves dirty unset; for example,
        // setting -5 when the value is already 0 does nothing.
        int clamped = Math.max(0, amount);
        if (clamped != this.reincarnationEssence){
            this.reincarnationEssence = clamped;
            this.dirty = true;
        }
    }

    public int getSoulGrade(){
        return this.soulGrade;
    }

    public void setSoulGrade(int value){
        int clamped = Math.max(0, value);
        if (clamped != this.soulGrade){
            this.soulGrade = clamped;
            this.dirty = true;
        }
    }

    // skills
    public List<ResourceLocation> getLockedSkills(){
        return Collections.unmodifiableList(this.lockedSkills);
    }

    public boolean addLockedSkill(ResourceLocation id) {
        // A null id throws NullPointerException, and a duplicate returns false without a change,
        // so each id is stored at most once.
        Objects.requireNonNull(id, "locked skill id");
        if (!this.lockedSkills.contains(id)) {
            boolean ok = this.lockedSkills.add(id);
            if (ok){
                this.dirty = true;
            }
            return ok;
        }
        return false;
    }

    public boolean removeLockedSkill(ResourceLocation id){
        // Removes the first equal id; returns false and leaves dirty unset if the id was absent.
        boolean ok = this.lockedSkills.remove(id);
        if (ok){
            this.dirty = true;
        }
        return ok;
    }

    public void clearLockedSkills() {
        if (!this.lockedSkills.isEmpty()){
            this.lockedSkills.clear();
            this.dirty = true;
        }
    }

    // admin skills
    public List<ResourceLocation> getAdminLockedSkills(){
        return Collections.unmodifiableList(this.adminLockedSkills);
    }

    public boolean addAdminLockedSkill(ResourceLocation id) {
        Objects.requireNonNull(id, "admin locked skill id");
        if (!this.adminLockedSkills.contains(id)) {
            boolean ok = this.adminLockedSkills.add(id);
            if (ok) {
                this.dirty = true;
            }
            return ok;
        }
        return false;
    }

    public boolean removeAdminLockedSkill(ResourceLocation id) {
        boolean ok = this.adminLockedSkills.remove(id);
        if (ok) {
            this.dirty = true;
        }
        return ok;
    }

    public void clearAdminLockedSkills() {
        if (!this.adminLockedSkills.isEmpty()) {
            this.adminLockedSkills.clear();
            this.dirty = true;
        }
    }

    /**
     * Resets every field and sets dirty even if everything was already empty; clearElementalSouls
     * also drops the soul storage's confirmed flag.
     */
    public void stextras$clearAllData(){
        this.reincarnationEssence = 0;
        this.soulGrade = 0;
        this.lockedSkills.clear();
        this.adminLockedSkills.clear();
        this.elementalSouls.clearElementalSouls();
        this.dirty = true;
    }

    // dirty flags
    public boolean stextras$isDirty(){
        return this.isDirty();
    }

    public void stextras$clearDirty(){
        this.clearDirty();
    }

    public boolean isDirty(){
        return this.dirty  || this.elementalSouls.isDirty();
    }

    public void clearDirty(){
        // Clears both flags, so one save or sync marks everything clean.
        this.dirty = false;
        this.elementalSouls.clearDirty();
    }

    // save
    public void writeNbt(CompoundTag root){
        // getCompound returns an empty tag when the key is missing, so other keys already under
        // "stextras:player" are kept while these are overwritten.
        CompoundTag tag = root.getCompound("stextras:player");

        tag.putInt("data_version", DATA_VERSION);

        tag.putInt("reincarnation_essence", this.reincarnationEssence);
        tag.putInt("soul_grade", this.soulGrade);

        ListTag list = new ListTag();
        for (ResourceLocation rl : this.lockedSkills) {
            list.add(StringTag.valueOf(rl.toString()));
        }
        tag.put("locked_skills", list);

        ListTag adminList = new ListTag();
        for (ResourceLocation rl : this.adminLockedSkills) {
            adminList.add(StringTag.valueOf(rl.toString()));
        }
        tag.put("admin_locked_skills", adminList);

        // Embeds the soul storage's tag directly rather than under its ROOT_KEY; toNbt does not
        // touch that storage's dirty flag.
        tag.put("elemental_souls", this.elementalSouls.toNbt());

        root.put("stextras:player", tag);

        // Only this object's flag is cleared here; the soul storage's flag stays as it was, so
        // isDirty can still return true afterwards.
        this.dirty = false;
    }

    // load
    public void readNbt(CompoundTag root){
        // When the key is missing, every field is left as it is rather than reset.
        if (!root.contains("stextras:player")) {
            return;
        }

        CompoundTag tag = root.getCompound("stextras:player");

        // Values are read as stored, without the setters' clamping, and a missing key reads as 0.
        this.reincarnationEssence = tag.getInt("reincarnation_essence");
        this.soulGrade = tag.getInt("soul_grade");

        this.lockedSkills.clear();
        if (tag.contains("locked_skills")) {
            // tryParse returns null for a malformed id, which is skipped instead of failing the
            // whole load. Ids are added directly, so duplicates in the tag are kept.
            ListTag list = tag.getList("locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) {
                        this.lockedSkills.add(rl);
                    }
                } catch (Exception ignored) {}
            }
        }

        this.adminLockedSkills.clear();
        if (tag.contains("admin_locked_skills")) {
            ListTag list = tag.getList("admin_locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) {
                        this.adminLockedSkills.add(rl);
                    }
                } catch (Exception ignored) {}
            }
        }

        if (tag.contains("elemental_souls")) {
            this.elementalSouls.fromNbt(tag.getCompound("elemental_souls"));
        } else {
            // A save without a souls compound gets an empty, unconfirmed soul storage. Its flag is
            // cleared afterwards because clearElementalSouls may have set it.
            this.elementalSouls.clearElementalSouls();
            this.elementalSouls.clearDirty();
        }

        // Loaded state counts as saved, so the flags of both this object and the soul storage are
        // cleared.
        this.clearDirty();
    }

    // net
    public CompoundTag toNet(){
        // Uses the same keys and layout as writeNbt, but builds a fresh tag and leaves the dirty
        // flags untouched.
        CompoundTag tag = new CompoundTag();
        tag.putInt("data_version", DATA_VERSION);
        tag.putInt("reincarnation_essence", this.reincarnationEssence);
        tag.putInt("soul_grade", this.soulGrade);

        ListTag list = new ListTag();
        for (ResourceLocation rl : this.lockedSkills) {
            list.add(StringTag.valueOf(rl.toString()));
        }
        tag.put("locked_skills", list);

        ListTag adminList = new ListTag();
        for (ResourceLocation rl : this.adminLockedSkills) {
            adminList.add(StringTag.valueOf(rl.toString()));
        }
        tag.put("admin_locked_skills", adminList);

        tag.put("elemental_souls", this.elementalSouls.toNet());

        return tag;
    }

    /**
     * Reads a tag built by toNet directly, with no "stextras:player" wrapper and no presence
     * check. Unlike readNbt, it leaves this object's dirty flag as it was; the soul storage's flag
     * is cleared by its own fromNbt.
     */
    public void fromNet(CompoundTag tag){
        this.reincarnationEssence = tag.getInt("reincarnation_essence");
        this.soulGrade = tag.getInt("soul_grade");

        this.lockedSkills.clear();
        if (tag.contains("locked_skills")) {
            ListTag list = tag.getList("locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) {
                        this.lockedSkills.add(rl);
                    }
                } catch (Exception ignored) {}
            }
        }

        this.adminLockedSkills.clear();
        if (tag.contains("admin_locked_skills")) {
            ListTag list = tag.getList("admin_locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) {
                        this.adminLockedSkills.add(rl);
                    }
                } catch (Exception ignored) {}
            }
        }

        if (tag.contains("elemental_souls")) {
            this.elementalSouls.fromNet(tag.getCompound("elemental_souls"));
        } else {
            // The flag is cleared after the clear, because clearElementalSouls may have set it.
            this.elementalSouls.clearElementalSouls();
            this.elementalSouls.clearDirty();
        }
    }
}
