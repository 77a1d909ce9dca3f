// Stand-in for ManasCore (stubs/): a nested section of a ManasConfig, stored as a JSON object.
package io.github.manasmods.manascore.config.api;

public abstract class ManasSubConfig {
}
