/*
 * Keeps up to two elemental souls for one holder, along with a confirmed flag and a dirty flag
 * that marks unsaved changes. addElementalSoul enforces the list rules: a BATTLE soul replaces all
 * others and blocks further adds, and otherwise types must be distinct with at most two souls.
 * setElementalSouls, fromNbt and copyFrom all rebuild the list through addElementalSoul, so loaded
 * data obeys the same rules. Mutators set dirty only on a real change, while fromNbt, writeNbt and
 * readNbt leave the storage clean.
 */
package org.dorlanor.stextras.storage.elementalSouls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;

//generates the read and write functionality for elemental souls data
public class STExtrasElementalSoulStorage {

    private static final int DATA_VERSION = 1;
    private static final String ROOT_KEY = "stextras:elemental_souls";

    private final List<ElementalSoulEntry> elementalSouls = new ArrayList<>();
    private boolean confirmed;
    /**
     * Raised by changes to the souls or to confirmation, and cleared by fromNbt, writeNbt, readNbt
     * and clearDirty.
     */
    private boolean dirty;

    public List<ElementalSoulEntry> getElementalSouls() {
        return Collections.unmodifiableList(elementalSouls);
    }

    public ElementalSoulEntry getFirstElementalSoul() {
        // Requires at least one soul, otherwise getFirst throws NoSuchElementException; check
        // hasElementalSouls first.
        return Collections.unmodifiableList(elementalSouls)
                .getFirst();
    }

    public ElementalSoulEntry getSecondElementalSoul() {
        // Requires two souls; with fewer, get(1) throws IndexOutOfBoundsException.
        return Collections.unmodifiableList(elementalSouls)
                .get(1);
    }

    public boolean hasElementalSouls() {
        return !elementalSouls.isEmpty();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        if (this.confirmed != confirmed) {
            this.confirmed = confirmed;
            dirty = true;
        }
    }

    public Optional<ElementalSoulEntry> getElementalSoul(ElementalSoulType type) {
        if (type == null) {
            return Optional.empty();
        }

        // Returns the first match, and addElementalSoul keeps types unique, so at most one entry
        // can match.
        for (ElementalSoulEntry soul : elementalSouls) {
            if (soul.isType(type)) {
                return Optional.of(soul);
            }
        }

        return Optional.empty();
    }

    public boolean hasElementalSoul(ElementalSoulType type) {
        return getElementalSoul(type).isPresent();
    }

    public ElementalSoulTier getTier(ElementalSoulType type) {
        return getElementalSoul(type)
                .map(ElementalSoulEntry::getTier)
                .orElse(ElementalSoulTier.NONE);
    }

    public boolean addElementalSoul(ElementalSoulEntry entry) {
        // Rejects null entries, null types and the NONE tier, returning false without marking
        // dirty.
        if (entry == null || entry.getType() == null || entry.getTier() == ElementalSoulTier.NONE) {
            return false;
        }

        // A BATTLE soul always wins: it clears whatever is held, including an earlier BATTLE soul,
        // and becomes the only entry.
        if (entry.getType() == ElementalSoulType.BATTLE) {
            elementalSouls.clear();
            elementalSouls.add(entry);
            dirty = true;
            return true;
        }

        // The checks run in this order: BATTLE lock, then the two-soul limit, then duplicate type.
        // With two non-BATTLE souls held, a third is refused by the size check even if its type is
        // new.
        if (hasElementalSoul(ElementalSoulType.BATTLE)) {
            return false;
        }

        if (elementalSouls.size() >= 2) {
            return false;
        }

        if (hasElementalSoul(entry.getType())) {
            return false;
        }

        elementalSouls.add(entry);
        dirty = true;
        return true;
    }

    /**
     * Entries pass through addElementalSoul in list order, so a BATTLE entry discards the earlier
     * ones and any later non-BATTLE entry is refused. Dirty is set even if nothing is added, and
     * confirmed is left as it was.
     */
    public void setElementalSouls(List<ElementalSoulEntry> souls) {
        elementalSouls.clear();

        if (souls != null) {
            for (ElementalSoulEntry soul : souls) {
                addElementalSoul(soul);
            }
        }

        dirty = true;
    }

    public void clearElementalSouls() {
        // Marks dirty only when there was something to clear, and also drops the confirmed flag.
        if (!elementalSouls.isEmpty() || confirmed) {
            elementalSouls.clear();
            confirmed = false;
            dirty = true;
        }
    }

    public void clearUnconfirmedElementalSouls() {
        // Confirmed souls are kept; only an unconfirmed selection is wiped.
        if (!confirmed) {
            clearElementalSouls();
        }
    }

    public boolean addMastery(ElementalSoulType type, int amount) {
        if (amount <= 0) {
            return false;
        }

        Optional<ElementalSoulEntry> optionalSoul = getElementalSoul(type);
        if (optionalSoul.isEmpty()) {
            return false;
        }

        ElementalSoulEntry soul = optionalSoul.get();
        int before = soul.getMastery();
        soul.addMastery(amount);

        // Returns true only when mastery actually moved; a soul already at its tier's cap gives
        // false and leaves dirty unset.
        if (soul.getMastery() != before) {
            dirty = true;
            return true;
        }

        return false;
    }

    public boolean setMastery(ElementalSoulType type, int mastery) {
        Optional<ElementalSoulEntry> optionalSoul = getElementalSoul(type);
        if (optionalSoul.isEmpty()) {
            return false;
        }

        ElementalSoulEntry soul = optionalSoul.get();
        int before = soul.getMastery();
        // Because the entry clamps the value, a value beyond the cap or below zero can leave
        // mastery unchanged and return false.
        soul.setMastery(mastery);

        if (soul.getMastery() != before) {
            dirty = true;
            return true;
        }

        return false;
    }

    public boolean isMasteryMaxed(ElementalSoulType type) {
        return getElementalSoul(type)
                .map(ElementalSoulEntry::isMasteryMaxed)
                .orElse(false);
    }

    public boolean canEvolve(ElementalSoulType type) {
        return getElementalSoul(type)
                .map(ElementalSoulEntry::canEvolve)
                .orElse(false);
    }

    public boolean evolve(ElementalSoulType type) {
        Optional<ElementalSoulEntry> optionalSoul = getElementalSoul(type);
        if (optionalSoul.isEmpty()) {
            return false;
        }

        // The entry returns false when its tier does not allow evolving, and then nothing changes.
        boolean evolved = optionalSoul.get().evolve();

        if (evolved) {
            dirty = true;
        }

        return evolved;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public void copyFrom(STExtrasElementalSoulStorage other) {
        if (other == null) {
            // A null source empties this storage, unconfirms it and marks it changed.
            elementalSouls.clear();
            confirmed = false;
            dirty = true;
            return;
        }

        // Round-trips through NBT so this storage gets fresh entry objects instead of sharing the
        // other's. fromNbt clears dirty, so the flag is set again afterwards.
        this.fromNbt(other.toNbt());
        this.dirty = true;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("data_version", DATA_VERSION);
        tag.putBoolean("confirmed", confirmed);

        ListTag list = new ListTag();
        for (ElementalSoulEntry entry : elementalSouls) {
            list.add(entry.toNbt());
        }

        tag.put("souls", list);
        return tag;
    }

    public void fromNbt(CompoundTag tag) {
        elementalSouls.clear();

        // A null or empty tag resets the storage to no souls, unconfirmed and clean.
        if (tag == null || tag.isEmpty()) {
            confirmed = false;
            dirty = false;
            return;
        }

        confirmed = tag.getBoolean("confirmed");

        if (tag.contains("souls")) {
            ListTag list = tag.getList("souls", Tag.TAG_COMPOUND);

            for (int i = 0; i < list.size(); i++) {
                // Each element is parsed and added on its own. An unknown name throws and is
                // skipped, and entries that break the add rules are dropped, so one bad element
                // does not lose the rest.
                try {
                    ElementalSoulEntry entry = ElementalSoulEntry.fromNbt(list.getCompound(i));
                    addElementalSoul(entry);
                } catch (Exception ignored) {
                }
            }
        }

        // Loaded state counts as saved, so dirty is cleared even though addElementalSoul set it
        // during the rebuild.
        dirty = false;
    }

    public CompoundTag toNet() {
        // The network form is the same tag as the saved form.
        return toNbt();
    }

    public void fromNet(CompoundTag tag) {
        fromNbt(tag);
    }

    public void writeNbt(CompoundTag root) {
        // Stores the data under ROOT_KEY, replacing any previous value there, and marks the
        // storage clean.
        root.put(ROOT_KEY, toNbt());
        dirty = false;
    }

    public void readNbt(CompoundTag root) {
        // A root without ROOT_KEY resets the storage to empty, unconfirmed and clean instead of
        // keeping the earlier state.
        if (root.contains(ROOT_KEY)) {
            fromNbt(root.getCompound(ROOT_KEY));
        } else {
            elementalSouls.clear();
            confirmed = false;
            dirty = false;
        }
    }
}
