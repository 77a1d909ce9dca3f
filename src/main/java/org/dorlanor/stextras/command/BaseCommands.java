/*
 * Registers one root command, "stextras", with Brigadier and hangs each command group's subtree
 * under it. register() hooks tree building onto Architectury's command registration event, so
 * registerCommands runs each time that event fires.
 */
package org.dorlanor.stextras.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.dorlanor.stextras.command.player.PlayerCommands;
import org.dorlanor.stextras.command.quest.QuestCommands;
import org.dorlanor.stextras.command.quest.RacePrestigeCommands;
import org.dorlanor.stextras.command.quest.RequiredCommands;
import org.dorlanor.stextras.command.system.DebugCommands;
import org.dorlanor.stextras.command.system.NetworkCommands;
import org.dorlanor.stextras.command.system.ScheduleCommands;
import org.dorlanor.stextras.command.system.WikiCommands;

public final class BaseCommands {
    public static void register() {
        // The registry access and selection values from the event are ignored, so the same tree is
        // built for every environment.
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) -> registerCommands(dispatcher));
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each group's build() result becomes a direct child of the stextras literal, so its
        // commands are reached as /stextras followed by that group's own literal.
        dispatcher.register(
                Commands.literal("stextras")
                        .then(ScheduleCommands.build())
                        .then(NetworkCommands.build())
                        .then(RequiredCommands.build())
                        .then(PlayerCommands.build())
                        .then(QuestCommands.build())
                        .then(RacePrestigeCommands.build())
                        .then(DebugCommands.build())
                        .then(WikiCommands.build())
        );
    }

    /**
     * Holds only static methods, so no instance is ever needed.
     */
    private BaseCommands() {
    }
}
