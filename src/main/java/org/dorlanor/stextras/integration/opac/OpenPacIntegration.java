/*
 * Decides whether a server player may phase at their current block. It looks up the Open Parties
 * and Claims claim covering that position in the player's dimension and, if there is one, asks the
 * mod's chunk protection whether that claim's config grants the player chunk access.
 */
package org.dorlanor.stextras.integration.opac;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI;
import xaero.pac.common.server.player.config.api.IPlayerConfigAPI;

public final class OpenPacIntegration {
    public static final String MOD_ID = "openpartiesandclaims";

    private OpenPacIntegration() {
    }

    public static boolean canPhaseAt(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // Without a server there is no claim data to consult, so phasing is allowed.
        if (server == null) {
            return true;
        }

        OpenPACServerAPI api = OpenPACServerAPI.get(server);
        IPlayerChunkClaimAPI claim = api.getServerClaimsManager().get(
                player.serverLevel().dimension().location(),
                player.blockPosition()
        );
        // An unclaimed position imposes no restriction.
        if (claim == null) {
            return true;
        }

        IChunkProtectionAPI protection = api.getChunkProtection();
        IPlayerConfigAPI claimConfig = protection.getClaimConfig(claim);
        return protection.hasChunkAccess(claimConfig, player);
    }
}
