// Stand-in for Minecraft (stubs/): the factory of damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key), null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity causing) {
        return new DamageSource(holder(key), causing, causing);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }

    /**
     * This stub wraps a type that is made on first use in a direct holder, whereas Minecraft looks
     * the key up in the damage-type registry.
     */
    public static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return Holder.direct(DamageTypes.get(key));
    }
}
