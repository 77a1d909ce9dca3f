// Stand-in for Tensura (stubs/): Tensura's tool materials.
package io.github.manasmods.tensura.item;

public enum TensuraToolTiers {
    PURE_MAGISTEEL(4000, 12.0F, 10.0F);

    private final int uses;
    private final float speed;
    private final float attackDamageBonus;

    TensuraToolTiers(int uses, float speed, float attackDamageBonus) {
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
    }

    public int getUses() { return uses; }

    public float getSpeed() { return speed; }

    public float getAttackDamageBonus() { return attackDamageBonus; }
}
