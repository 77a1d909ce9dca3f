// Stand-in for Minecraft (stubs/): chat text; getString() is the plain text, translatable keys resolve through Language.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

public interface Component extends Message {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), new java.util.ArrayList<>(getSiblings()), getStyle());
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(new ComponentContents.Literal(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new ComponentContents.Translatable(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new ComponentContents.Translatable(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new ComponentContents.Translatable(key, fallback, new Object[0]));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new ComponentContents.Translatable(key, fallback, args));
    }
}
