// Stand-in for Tensura (stubs/): an entity's energy and existence data (magicule, aura, souls, alignment, awakening, owner).
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.tensura.storage.Alignment;

import java.util.UUID;

public interface IExistence {
    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    int getSoulPoints();

    void setSoulPoints(int soulPoints);

    Alignment getAlignment();

    void setAlignment(Alignment alignment);

    boolean isTrueHero();

    void setTrueHero(boolean trueHero);

    boolean isTrueDemonLord();

    void setTrueDemonLord(boolean trueDemonLord);

    UUID getPermanentOwner();

    void setPermanentOwner(UUID owner);

    double getSeverance();

    void setSeverance(double severance);

    void markDirty();
}
