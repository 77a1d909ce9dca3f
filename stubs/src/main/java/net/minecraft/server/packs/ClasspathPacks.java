// Stand-in for Minecraft (stubs/): the one "pack" here is the class path; this finds its roots (folders and jars).
package net.minecraft.server.packs;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ClasspathPacks {
    private static List<Path> roots;

    private ClasspathPacks() {
    }

    /** Every class-path root (a folder, or a jar's root) that holds the given top folder ("data" or "assets"). */
    public static synchronized List<Path> roots(String top) {
        if (roots == null) roots = findRoots();
        List<Path> out = new ArrayList<>();
        for (Path r : roots) if (Files.isDirectory(r.resolve(top))) out.add(r);
        return out;
    }

    private static List<Path> findRoots() {
        Set<Path> out = new LinkedHashSet<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!e.isEmpty()) addRoot(out, Path.of(e));
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = ClasspathPacks.class.getClassLoader();
        for (String top : List.of("data", "assets")) {
            try {
                Enumeration<URL> urls = cl.getResources(top);
                while (urls.hasMoreElements()) {
                    URL u = urls.nextElement();
                    if ("file".equals(u.getProtocol())) {
                        out.add(Path.of(u.toURI()).getParent());
                    } else if ("jar".equals(u.getProtocol())) {
                        String s = u.toString();
                        out.add(jarRoot(URI.create(s.substring(0, s.indexOf("!/")))));
                    }
                }
            } catch (Exception ignored) {
                // a root that can't be opened holds nothing for us
            }
        }
        return new ArrayList<>(out);
    }

    private static void addRoot(Set<Path> out, Path p) {
        try {
            if (Files.isDirectory(p)) out.add(p.toAbsolutePath().normalize());
            else if (Files.isRegularFile(p) && p.toString().endsWith(".jar")) {
                Path root = jarRoot(URI.create("jar:" + p.toUri()));
                if (!out.add(root)) return;
                // a manifest-only jar (as Surefire uses) names the real class path in Class-Path
                try (var jar = new java.util.jar.JarFile(p.toFile())) {
                    var mf = jar.getManifest();
                    String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                    if (cp != null) for (String e : cp.trim().split("\\s+")) {
                        if (!e.isEmpty()) addRoot(out, Path.of(p.toUri().resolve(e)));
                    }
                }
            }
        } catch (Exception ignored) {
            // unreadable entries are skipped
        }
    }

    private static Path jarRoot(URI jarUri) throws IOException {
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(jarUri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(jarUri);
        }
        return fs.getPath("/");
    }

    public static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        try (var s = Files.list(dir)) {
            return s.sorted().toList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
