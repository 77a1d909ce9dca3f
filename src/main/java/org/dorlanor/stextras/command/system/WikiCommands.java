package org.dorlanor.stextras.command.system;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Builds the "wiki" literal. No existing operation of the mod belongs to it, so it has no
 * subcommands and typing it alone is an incomplete command.
 */
public final class WikiCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("wiki");
    }

    private WikiCommands() {
    }
}
