/*
 * Holds one elemental soul's type, tier and mastery, and keeps mastery between zero and the tier's
 * cap whenever it changes. A null tier becomes NONE, and mastery only grows on a real tier. evolve
 * moves the soul to the next tier and resets mastery; toNbt and fromNbt convert the entry to and
 * from a tag holding two names and an int.
 */
package org.dorlanor.stextras.storage.elementalSouls;

import net.minecraft.nbt.CompoundTag;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;

public class ElementalSoulEntry {
    private ElementalSoulType type;
    private ElementalSoulTier tier;
    private int mastery;

    public ElementalSoulEntry(ElementalSoulType type, ElementalSoulTier tier, int mastery) {
        this.type = type;
        // Tier must be assigned before clamping, because clampMastery reads it to find the cap.
        this.tier = tier == null ? ElementalSoulTier.NONE : tier;
        this.mastery = clampMastery(mastery);
    }

    public ElementalSoulType getType() {
        return type;
    }

    public ElementalSoulTier getTier() {
        return tier;
    }

    public void setTier(ElementalSoulTier tier) {
        this.tier = tier == null ? ElementalSoulTier.NONE : tier;
        // Re-clamps the existing mastery against the new tier; for example, 150 mastery under a
        // tier capped at 100 becomes 100.
        this.mastery = clampMastery(this.mastery);
    }

    public int getMastery() {
        return mastery;
    }

    public void setMastery(int mastery) {
        this.mastery = clampMastery(mastery);
    }

    public void addMastery(int amount) {
        // Non-positive amounts and the NONE tier leave mastery unchanged, so callers can compare
        // before and after to detect a real change.
        if (amount <= 0 || tier == ElementalSoulTier.NONE) {
            return;
        }
        this.mastery = clampMastery(this.mastery + amount);
    }

    public int getMaxMastery() {
        return tier.maxMastery();
    }

    public boolean hasMaxMastery() {
        return tier.hasMaxMastery();
    }

    public boolean isMasteryMaxed() {
        return tier.isMasteryMaxed(mastery);
    }

    public boolean canEvolve() {
        return tier.canEvolve(mastery);
    }

    public ElementalSoulTier getNextTier() {
        return tier.nextTier();
    }

    public boolean isType(ElementalSoulType type) {
        return this.type == type;
    }

    public boolean evolve() {
        if (!canEvolve()) {
            return false;
        }
        tier = tier.nextTier();
        // After a successful evolve, mastery starts again at zero in the new tier.
        mastery = 0;
        return true;
    }

    private int clampMastery(int value) {
        int safeValue = Math.max(0, value);
        // Negative values become 0, and the upper bound applies only when the tier reports a cap;
        // otherwise mastery has no upper limit.
        if (tier != null && tier.hasMaxMastery()) {
            return Math.min(safeValue, tier.maxMastery());
        }
        return safeValue;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.name());
        tag.putString("tier", tier.name());
        tag.putInt("mastery", mastery);
        return tag;
    }

    public static ElementalSoulEntry fromNbt(CompoundTag tag) {
        // valueOf throws IllegalArgumentException for a name that matches no constant; the
        // storage's fromNbt catches this and skips the entry.
        ElementalSoulType type = ElementalSoulType.valueOf(tag.getString("type"));
        ElementalSoulTier tier = ElementalSoulTier.valueOf(tag.getString("tier"));
        int mastery = tag.getInt("mastery");
        return new ElementalSoulEntry(type, tier, mastery);
    }
}
