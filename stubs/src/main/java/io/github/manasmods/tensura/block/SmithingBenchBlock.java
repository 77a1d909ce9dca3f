// Stand-in for Tensura (stubs/): the smithing bench (only its menu title is used).
package io.github.manasmods.tensura.block;

import net.minecraft.network.chat.Component;

public class SmithingBenchBlock {
    public static final Component TITLE = Component.translatableWithFallback("tensura.smithing_bench.title", "Smithing Bench");
}
