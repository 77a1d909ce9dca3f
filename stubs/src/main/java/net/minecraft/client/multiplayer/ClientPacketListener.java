// Stand-in for Minecraft's client connection (stubs/): chat lines and commands the player sends go to a sink the host wires to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private Consumer<String> sender = text -> {
    };

    /** Host side: where sent chat lines and commands go (commands arrive with their leading '/'). */
    public void setSender(Consumer<String> sender) {
        this.sender = sender;
    }

    public void sendChat(String message) {
        sender.accept(message);
    }

    public void sendCommand(String command) {
        sender.accept("/" + command);
    }
}
