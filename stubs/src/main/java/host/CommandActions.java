// Stand-in for the mod's host program (stubs/): host actions for the command tree (console, completions, open menu).
package host;

import static host.ExampleHost.ACTIONS;

import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.commands.CommandSourceStack;

final class CommandActions {
    private CommandActions() {
    }

    static void register() {
        ACTIONS.put("console", (h, a) -> h.server.getCommands().performPrefixedCommand(
                h.server.createCommandSourceStack(), ExampleHost.rest(a, 1)));
        // A last word "?" stands for an empty word, to list everything that may follow.
        ACTIONS.put("suggest", (h, a) -> {
            String text = ExampleHost.rest(a, 1).replaceFirst("\\?$", "");
            String input = text.startsWith("/") ? text.substring(1) : text;
            CommandSourceStack source = h.player.createCommandSourceStack();
            var parse = h.server.getCommands().getDispatcher().parse(input, source);
            var found = h.server.getCommands().getDispatcher().getCompletionSuggestions(parse).join().getList();
            Host.print("host", "suggestions: " + String.join(" ", found.stream().map(Suggestion::getText).toList()));
        });
        ACTIONS.put("menu", (h, a) -> Host.print("host", "open menu: "
                + (h.player.containerMenu == null ? "none" : h.player.containerMenu.getClass().getSimpleName())));
    }
}
