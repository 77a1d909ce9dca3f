// Stand-in for Architectury (stubs/): a loaded mod's metadata.
package dev.architectury.platform;

public interface Mod {
    String getModId();

    String getVersion();

    String getName();
}
