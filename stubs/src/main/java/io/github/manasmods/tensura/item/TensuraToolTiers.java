// Stand-in for Tensura (stubs/): Tensura's tool materials.
package io.github.manasmods.tensura.item;

public enum TensuraToolTiers {
    PURE_MAGISTEEL(4000, 10.0F);

    private final int uses;
    private final float attackDamageBonus;

    TensuraToolTiers(int uses, float attackDamageBonus) {
        this.uses = uses;
        this.attackDamageBonus = attackDamageBonus;
    }

    public int getUses() { return uses; }

}
