/*
 * Every network payload the mod uses is registered in two passes. The common pass registers the
 * proxy layer, then the server-to-client syncs, then each client-to-server packet with its server
 * receiver. The client pass adds the client receivers for the sync packets and the version check.
 * Nothing is stored in this class; it only sequences the registration calls.
 */
package org.dorlanor.stextras.registary;

import org.dorlanor.stextras.net.C2S.ConfirmElementalSoulsPacket;
import org.dorlanor.stextras.net.C2S.EvolveElementalSoulPacket;
import org.dorlanor.stextras.net.C2S.OpenElementalScreenPacket;
import org.dorlanor.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.dorlanor.stextras.net.C2S.OpenSkillLockScreenPacket;
import org.dorlanor.stextras.net.C2S.RequestElementalQuestsPacket;
import org.dorlanor.stextras.net.C2S.RunConfiguredKeyCommandPacket;
import org.dorlanor.stextras.net.C2S.SkillLockPacket;
import org.dorlanor.stextras.net.C2S.SkillUnlockPacket;
import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.S2C.SyncQuestDefinitionsPacket;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.net.proxy.NetworkPayload;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.utils.VersionControl;

public final class STExtrasNet {
    private STExtrasNet() {}

    /**
     * NetworkPayload and STExtrasNetwork are registered first, ahead of every packet type. The
     * three sync classes get only their common half here, and their client half comes from
     * initClient.
     */
    public static void init() {
        NetworkPayload.register();
        STExtrasNetwork.register();
        STExtrasQuestSync.registerCommon();
        STExtrasPlayerStorageSync.registerCommon();
        STExtrasBossKillsSync.registerCommon();

        // Each client-to-server packet registers its common side first and then its server-side
        // receiver, always as an adjacent pair.
        OpenElementalScreenPacket.registerCommon();
        OpenElementalScreenPacket.registerServer();
        ConfirmElementalSoulsPacket.registerCommon();
        ConfirmElementalSoulsPacket.registerServer();
        EvolveElementalSoulPacket.registerCommon();
        EvolveElementalSoulPacket.registerServer();
        RequestElementalQuestsPacket.registerCommon();
        RequestElementalQuestsPacket.registerServer();
        OpenPrestigeScreenPacket.registerCommon();
        OpenPrestigeScreenPacket.registerServer();
        OpenSkillLockScreenPacket.registerCommon();
        OpenSkillLockScreenPacket.registerServer();
        SkillLockPacket.registerCommon();
        SkillLockPacket.registerServer();
        SkillUnlockPacket.registerCommon();
        SkillUnlockPacket.registerServer();
        // This packet is the only one given a server registration without a matching
        // registerCommon call here.
        RunConfiguredKeyCommandPacket.registerServer();
        SyncQuestDefinitionsPacket.registerCommon();
        VersionControl.registerCommon();
    }

    /**
     * The client receivers are for the same five types whose common side init registers: quest,
     * storage, boss-kill, quest-definition sync and VersionControl.
     */
    public static void initClient() {

        STExtrasQuestSync.registerClient();
        STExtrasPlayerStorageSync.registerClient();
        STExtrasBossKillsSync.registerClient();
        SyncQuestDefinitionsPacket.registerClient();
        VersionControl.registerClient();
    }
}
