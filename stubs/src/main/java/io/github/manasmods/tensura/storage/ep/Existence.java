// Stand-in for Tensura (stubs/): plain field storage behind IExistence.
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.tensura.storage.Alignment;

import java.util.UUID;

public class Existence implements IExistence {
    private double magicule;
    private double aura;
    private int soulPoints;
    private Alignment alignment = Alignment.NEUTRAL;
    private boolean trueHero;
    private boolean trueDemonLord;
    private UUID permanentOwner;
    private double severance;
    private boolean dirty;

    public double getMagicule() { return magicule; }

    public void setMagicule(double magicule) { this.magicule = Math.max(0, magicule); markDirty(); }

    public double getAura() { return aura; }

    public void setAura(double aura) { this.aura = Math.max(0, aura); markDirty(); }

    public int getSoulPoints() { return soulPoints; }

    public void setSoulPoints(int soulPoints) { this.soulPoints = soulPoints; markDirty(); }

    public Alignment getAlignment() { return alignment; }

    public void setAlignment(Alignment alignment) { this.alignment = alignment; markDirty(); }

    public boolean isTrueHero() { return trueHero; }

    public void setTrueHero(boolean trueHero) { this.trueHero = trueHero; markDirty(); }

    public boolean isTrueDemonLord() { return trueDemonLord; }

    public void setTrueDemonLord(boolean trueDemonLord) { this.trueDemonLord = trueDemonLord; markDirty(); }

    public UUID getPermanentOwner() { return permanentOwner; }

    public void setPermanentOwner(UUID owner) { this.permanentOwner = owner; markDirty(); }

    public double getSeverance() { return severance; }

    public void setSeverance(double severance) { this.severance = Math.max(0, severance); markDirty(); }

    public void markDirty() { dirty = true; }

    public boolean isDirty() { return dirty; }
}
