/*
 * Holds general settings: a proxy mode switch, a client version check with its timeout, and three
 * command strings bound to configurable keys, stored under stextras/general_config. Unlike
 * STElementalSoulsConfig it carries no SyncToClient annotation.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * This config is used for miscellaneous and generic data for the mod
 */
public class STGeneralConfig extends ManasConfig {
    @Comment("This enables proxy support don't turn this on unless you are a server owner and know what your doing")
    public boolean NetworkMode = false;

    @Comment("If true, dedicated servers require clients to report the same STExtras version before joining.")
    public boolean versionControl = true;

    /**
     * The default of 30000 milliseconds gives clients 30 seconds to reply. Because the field is a
     * long, values beyond the int range are allowed.
     */
    @Comment("How long the server waits for a client-initiated version reply before disconnecting them, in milliseconds.")
    public long versionCheckTimeOut = 30000;

    /**
     * All three key commands default to the empty string, which the comment defines as disabled.
     * This comment is a Java text block, so its shared leading indentation is stripped, and it
     * ends with a newline because the closing quotes sit on their own line.
     */
    @Comment("""
            Command for configurable key 1.
            Leave empty to disable.

            Executor types:
            c: = Execute with server console permissions
            p: = Execute with the player's permissions

            Available variables:
            {p} = Player name
            {uuid} = Player UUID

            Example:
            c:/gamemode creative {p}
            """)
    public String keyOneCommand = "";

    /**
     * Keys two and three document the same prefixes and variables as key one, but give no example
     * line.
     */
    @Comment("""
            Command for configurable key 2.
            Leave empty to disable.

            Executor types:
            c: = Execute with server console permissions
            p: = Execute with the player's permissions

            Available variables:
            {p} = Player name
            {uuid} = Player UUID
            """)
    public String keyTwoCommand = "";

    @Comment("""
            Command for configurable key 3.
            Leave empty to disable.

            Executor types:
            c: = Execute with server console permissions
            p: = Execute with the player's permissions

            Available variables:
            {p} = Player name
            {uuid} = Player UUID
            """)
    public String keyThreeCommand = "";

    @Override
    public String getFileName() {
        return "stextras/general_config";
    }

}
