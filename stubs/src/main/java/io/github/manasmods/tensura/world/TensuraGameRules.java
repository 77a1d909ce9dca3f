// Stand-in for Tensura (stubs/): Tensura's game rules.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    /** Character resets a skill lock costs. */
    public static final GameRules.Key<GameRules.IntegerValue> RESET_PER_SKILL_LOCK =
            GameRules.register("tensura:resetPerSkillLock", GameRules.Category.PLAYER, GameRules.IntegerValue.create(1));

    private TensuraGameRules() {
    }

    public static void init() {
    }
}
