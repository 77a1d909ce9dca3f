// Stand-in for the mod's host program (stubs/): host actions for network mode: the proxy stand-in's key, schedule, counts, rolls, on/off.
package host;

import static host.ExampleHost.ACTIONS;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.dorlanor.stextras.net.proxy.protocol.NetworkKey;
import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;

final class NetworkActions {
    private NetworkActions() {
    }

    static void register() {
        // proxy key copy|wrong | schedule | count daily|weekly <n> | roll daily|weekly|both | on | off
        ACTIONS.put("proxy", (h, a) -> {
            Path backendKeys = Host.runDir().resolve("config/stextras/key");
            switch (a.length > 1 ? a[1] : "") {
                case "key" -> {
                    if (ExampleHost.rest(a, 2).equals("copy")) {
                        ProxyStandIn.key();
                        Files.createDirectories(backendKeys);
                        Files.copy(ProxyStandIn.dir().resolve(NetworkKey.FILE_NAME), backendKeys.resolve(NetworkKey.FILE_NAME),
                                StandardCopyOption.REPLACE_EXISTING);
                        Host.print("proxy", "key copied to config/stextras/key/" + NetworkKey.FILE_NAME);
                    } else if (ExampleHost.rest(a, 2).equals("wrong")) {
                        // a newly generated key that is not the proxy's
                        Files.deleteIfExists(backendKeys.resolve(NetworkKey.FILE_NAME));
                        NetworkKey.load(backendKeys, true);
                        Host.print("proxy", "config/stextras/key/" + NetworkKey.FILE_NAME + " now holds a key that is not the proxy's");
                    } else {
                        usage();
                    }
                }
                case "schedule" -> {
                    Files.createDirectories(ProxyStandIn.dir());
                    Files.copy(Host.runDir().resolve("config/stextras/network-schedule-export.json"),
                            ProxyStandIn.dir().resolve("schedule.json"), StandardCopyOption.REPLACE_EXISTING);
                    print(ProxyStandIn.schedule());
                }
                case "count", "roll" -> {
                    ScheduleSnapshot s = ProxyStandIn.schedule();
                    boolean count = a[1].equals("count");
                    String which = ExampleHost.rest(a, 2).split(" ")[0];
                    boolean daily = which.equals("daily") || which.equals("both"), weekly = which.equals("weekly") || which.equals("both");
                    if (!daily && !weekly) {
                        usage();
                        return;
                    }
                    // For example, "count daily 5" on a schedule at revision 7, with daily count 3
                    // and daily nonce 2, saves revision 8 with daily count 5 and nonce 3 and
                    // leaves the weekly side as it was, while "roll" leaves both counts and only
                    // raises the chosen nonces.
                    int n = count ? Integer.parseInt(a[3]) : 0;
                    // A count change raises that side's nonce too: the backend re-picks quests only on a new code or nonce.
                    s = new ScheduleSnapshot(s.networkId(), s.revision() + 1, s.selectionSeed(),
                            s.dailyCode(), count && daily ? n : s.dailyCount(), daily ? s.dailyNonce() + 1 : s.dailyNonce(),
                            s.weeklyCode(), count && weekly ? n : s.weeklyCount(), weekly ? s.weeklyNonce() + 1 : s.weeklyNonce());
                    ProxyStandIn.save(s);
                    print(s);
                }
                case "on", "off" -> {
                    ProxyStandIn.on = a[1].equals("on");
                    Host.print("proxy", a[1]);
                }
                default -> usage();
            }
        });
    }

    private static void usage() {
        Host.print("host", "proxy key copy|wrong, schedule, count daily|weekly <n>, roll daily|weekly|both, on, off");
    }

    private static void print(ScheduleSnapshot s) {
        Host.print("proxy", "schedule " + s.networkId() + " revision " + s.revision() + ": daily count " + s.dailyCount()
                + " nonce " + s.dailyNonce() + ", weekly count " + s.weeklyCount() + " nonce " + s.weeklyNonce());
    }
}
