// Stand-in for Minecraft (stubs/): an entity/player target argument (see EntitySelector for the forms and options).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = error("No matching entity");
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = error("No matching player");
    private static final SimpleCommandExceptionType ERROR_INVALID = error("Not a player name, UUID or selector");

    private final boolean playersOnly;

    protected EntityArgument(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    private static SimpleCommandExceptionType error(String message) {
        return new SimpleCommandExceptionType(Component.literal(message));
    }

    public static EntityArgument entity() {
        return new EntityArgument(false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSingleEntity(ctx.getSource());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead() || "sprae".indexOf(reader.peek()) < 0) {
                reader.setCursor(start);
                throw ERROR_INVALID.createWithContext(reader);
            }
            text = "@" + reader.read();
            if (reader.canRead() && reader.peek() == '[') {
                int close = reader.getString().indexOf(']', reader.getCursor());
                if (close < 0) throw CommandSyntaxException.at(reader, "Selector options need a closing ]");
                // The options are kept as raw text up to the first ] and are neither parsed nor
                // checked, unlike Minecraft's selector parser.
                text += reader.getString().substring(reader.getCursor(), close + 1);
                reader.setCursor(close + 1);
            }
        } else {
            text = reader.readUnquotedString();
            if (text.isEmpty()) {
                reader.setCursor(start);
                throw ERROR_INVALID.createWithContext(reader);
            }
        }
        // Whether a selector can match several is judged only from its text, by looking for
        // limit=1; Minecraft checks the limit its parser read.
        boolean multi = (text.startsWith("@a") || text.startsWith("@e")) && !text.matches(".*limit=1[],].*");
        if (multi) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "This needs one " + (playersOnly ? "player" : "entity")
                    + ", but the selector can match several");
        }
        if (playersOnly && text.startsWith("@e")) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "This takes players only, but the selector can match other entities");
        }
        return new EntitySelector(text);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        // Selectors are offered to every source, whereas Minecraft offers them only to sources
        // with permission level 2.
        List<String> options = new ArrayList<>(List.of("@s", "@p", "@r", "@a"));
        if (!playersOnly) options.add("@e");
        if (ctx.getSource() instanceof SharedSuggestionProvider p) options.addAll(p.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(options, builder);
    }
}
