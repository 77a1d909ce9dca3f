// Stand-in for Tensura (stubs/): Tensura's sound events the mod plays.
package io.github.manasmods.tensura.registry.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import java.util.function.Supplier;

public final class TensuraSoundEvents {
    public static final Supplier<SoundEvent> CAST_DARK = create("cast_dark");
    public static final Supplier<SoundEvent> CAST_LIGHT = create("cast_light");
    public static final Supplier<SoundEvent> MEGIDDO_SHOOT = create("megiddo_shoot");

    private TensuraSoundEvents() {
    }

    private static Supplier<SoundEvent> create(String name) {
        // The event is only built here and never entered in the sound event registry, unlike
        // Tensura, which registers its sounds.
        SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura", name));
        return () -> sound;
    }
}
