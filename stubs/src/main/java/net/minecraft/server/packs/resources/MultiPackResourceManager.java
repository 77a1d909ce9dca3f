// Stand-in for Minecraft (stubs/): a resource manager over the class path (data/ or assets/ of every root).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.ClasspathPacks;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;

    /**
     * Unlike Minecraft, which is given the list of packs to read, this reads every class-path root
     * that holds the type's folder.
     */
    public MultiPackResourceManager(PackType type) {
        this.type = type;
    }

    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (Path root : ClasspathPacks.roots(type.getDirectory())) {
            for (Path ns : ClasspathPacks.list(root.resolve(type.getDirectory()))) out.add(ns.getFileName().toString().replace("/", ""));
        }
        return out;
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        for (Path root : ClasspathPacks.roots(type.getDirectory())) {
            Path f = root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(f)) return Optional.of(new Resource(root.toString(), f));
        }
        return Optional.empty();
    }

    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path root : ClasspathPacks.roots(type.getDirectory())) {
            for (Path nsDir : ClasspathPacks.list(root.resolve(type.getDirectory()))) {
                String ns = nsDir.getFileName().toString().replace("/", "");
                Path base = nsDir.resolve(directory);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                        String rel = nsDir.relativize(f).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.tryBuild(ns, rel);
                        // On a repeated id the first root in class-path order wins, whereas in
                        // Minecraft a pack listed later overrides earlier ones.
                        if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(root.toString(), f));
                    }
                } catch (IOException e) {
                    System.err.println("Skipped unreadable folder " + base + ": " + e);
                }
            }
        }
        return out;
    }
}
