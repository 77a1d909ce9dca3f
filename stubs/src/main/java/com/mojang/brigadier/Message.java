// Stand-in for Brigadier (stubs/): a text shown to the user (Minecraft's Component implements it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
