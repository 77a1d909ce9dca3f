// Stand-in for ManasCore (stubs/): a config whose public fields are stored as JSON under config/<getFileName()>.json.
package io.github.manasmods.manascore.config.api;

public abstract class ManasConfig {
    public abstract String getFileName();
}
