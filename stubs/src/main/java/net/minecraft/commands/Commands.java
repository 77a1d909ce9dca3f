// Stand-in for Minecraft (stubs/): the server's command dispatcher; construction fires Architectury's CommandRegistrationEvent.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import net.minecraft.network.chat.Component;

public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only the Architectury event fills the dispatcher; Minecraft's constructor also registers all
     * vanilla commands.
     */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, context, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line as typed (a leading "/" is dropped); syntax and run-time errors go to the source as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    /** Failures go to the source: the error's message, then for a parse error the input marked where it went wrong. */
    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null) {
                String input = e.getInput();
                // Shows the whole input with a "<here>" marker; Minecraft shows at most ten
                // characters before the cursor and uses its own marker text.
                source.sendFailure(Component.literal(input.substring(0, e.getCursor()) + "<here>" + input.substring(e.getCursor())));
            }
        } catch (Exception e) {
            source.sendFailure(Component.literal("The command failed with an internal error"));
            e.printStackTrace();
        }
    }

    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        public final boolean includeIntegrated;
        public final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }
}
