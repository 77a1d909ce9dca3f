// Stand-in for the mod loader (stubs/): a Java agent that boots Mixin and weaves the mod's mixins into loaded classes.
package host.agent;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/** Start with {@code -javaagent:<agent jar>=client} (client and common mixins) or {@code =server} (common mixins only). */
public final class MixinAgent implements ClassFileTransformer {
    public static final String CONFIG = "stextras.mixins.json";
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/mixinextras/", "org/objectweb/asm/", "host/agent/", "org/junit/", "org/opentest4j/",
            "org/apiguardian/", "org/apache/maven/"};
    private static final AtomicInteger FAILURES = new AtomicInteger();
    private static final Set<String> GENERATED = ConcurrentHashMap.newKeySet();
    private static IMixinTransformer transformer;
    private static Method defineClass;
    private static MixinEnvironment.Side side = MixinEnvironment.Side.UNKNOWN;

    private record Inner(String name, String outer, String simpleName, int access) {
    }

    /** Classes whose weaving threw (each is printed to standard error; the class then loads unwoven). */
    public static int failures() {
        return FAILURES.get();
    }

    /** Loads every class a mixin targets now, so a stand-in that does not fit its mixin fails at start-up; returns failures(). */
    public static int audit() {
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
        return failures();
    }

    /** The bytes of a class that Mixin generates (Args$N, copies of a mixin's nested classes), or null. */
    static byte[] generatedBytes(String name) {
        String dotted = name.replace('/', '.');
        return transformer == null ? null : transformer.transformClassBytes(dotted, dotted, null);
    }

    public static MixinEnvironment.Side side() {
        return side;
    }

    public static void premain(String arg, Instrumentation inst) throws ReflectiveOperationException {
        if ("client".equalsIgnoreCase(arg)) {
            side = MixinEnvironment.Side.CLIENT;
        } else if ("server".equalsIgnoreCase(arg)) {
            side = MixinEnvironment.Side.SERVER;
        }
        System.err.println("[agent] booting Mixin, side " + side + ", config " + CONFIG);
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(side);
        Mixins.addConfiguration(CONFIG);
        AgentMixinService service = (AgentMixinService) MixinService.getService();
        transformer = service.createTransformer();
        MixinExtrasBootstrap.init();
        service.enterDefaultPhase();

        // generated classes (Args$N of @ModifyArgs, copies of a mixin's nested classes) are defined by hand
        inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class,
                ProtectionDomain.class);
        defineClass.setAccessible(true);
        inst.addTransformer(new MixinAgent());
        System.err.println("[agent] Mixin " + MixinBootstrap.VERSION + " ready, phase "
                + MixinEnvironment.getCurrentEnvironment().getPhase());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader != ClassLoader.getSystemClassLoader() || name == null || redefined != null || GENERATED.contains(name)) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        try {
            String dotted = name.replace('/', '.');
            byte[] woven = transformer.transformClassBytes(dotted, dotted, bytes);
            if (woven == null || woven == bytes) {
                return null;
            }
            List<Inner> inners = new ArrayList<>();
            defineGenerated(loader, name, woven, domain, inners);
            return inners.isEmpty() ? woven : addInnerClasses(woven, inners);
        } catch (Throwable t) {
            FAILURES.incrementAndGet();
            System.err.println("[agent] weaving " + name + " failed, it loads unwoven: " + t);
            t.printStackTrace();
            return null;
        }
    }

    /** Defines each class the woven class refers to that exists nowhere but in Mixin's generator. */
    private static void defineGenerated(ClassLoader loader, String owner, byte[] woven, ProtectionDomain domain, List<Inner> inners)
            throws ReflectiveOperationException {
        ClassReader reader = new ClassReader(woven);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset == 0 || woven[offset - 1] != 7) { // CONSTANT_Class
                continue;
            }
            String ref = reader.readUTF8(offset, buffer);
            if (ref.startsWith("[") || ref.startsWith("java/") || GENERATED.contains(ref)
                    || loader.getResource(ref + ".class") != null) {
                continue;
            }
            String dotted = ref.replace('/', '.');
            byte[] generated = generatedBytes(ref);
            if (generated == null || !GENERATED.add(ref)) {
                continue;
            }
            defineGenerated(loader, ref, generated, domain, new ArrayList<>());
            new ClassReader(generated).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public void visitInnerClass(String name, String outer, String simpleName, int access) {
                    if (name.equals(ref) && owner.equals(outer)) {
                        inners.add(new Inner(name, outer, simpleName, access));
                    }
                }
            }, ClassReader.SKIP_CODE);
            defineClass.invoke(loader, dotted, generated, 0, generated.length, domain);
        }
    }

    /** Mixin lists a copied nested class as a nest member of its target but not as an inner class; the JVM wants both. */
    private static byte[] addInnerClasses(byte[] woven, List<Inner> inners) {
        ClassReader reader = new ClassReader(woven);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                inners.forEach(inner -> visitInnerClass(inner.name(), inner.outer(), inner.simpleName(), inner.access()));
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }
}
