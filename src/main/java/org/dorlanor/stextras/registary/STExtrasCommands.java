package org.dorlanor.stextras.registary;

import org.dorlanor.stextras.command.BaseCommands;

/**
 * Registers the "/stextras" command tree with the server's command registration.
 */
public class STExtrasCommands {
    public static void init() {
        BaseCommands.register();
    }
}
