// Stand-in for Minecraft (stubs/): finds resources of one pack type (ids are "namespace:path/file.ext").
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}
