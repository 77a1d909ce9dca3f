package org.dorlanor.stextras.mixin.access;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the panel position of Tensura screens. The field names are given because the stextras$
 * prefix hides them from Mixin's name inference; they are Tensura fields, so no remapping.
 */
@Mixin(value = SimpleScreen.class, remap = false)
public interface SimpleScreenAccessor {
    @Accessor(value = "guiLeft", remap = false)
    int stextras$getGuiLeft();

    @Accessor(value = "guiTop", remap = false)
    int stextras$getGuiTop();
}
