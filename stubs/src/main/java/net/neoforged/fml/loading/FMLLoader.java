package net.neoforged.fml.loading;

import com.electronwill.nightconfig.toml.TomlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for NeoForge's loader: applies the mixin configs that each {@code META-INF/neoforge.mods.toml}
 * names, through a runtime agent, then constructs the {@code @Mod} classes of its dist with their
 * constructor arguments by type. A mixin that can't be applied, or whose target loaded before the agent,
 * fails the start.
 */
public final class FMLLoader {
    /** The mod containers by mod id. */
    public static final Map<String, ModContainer> MODS = new LinkedHashMap<>();

    static Instrumentation instrumentation;
    private static Throwable mixinFailure;

    private FMLLoader() {}

    public static void start(Dist dist) throws Throwable {
        instrumentation = ByteBuddyAgent.install();
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment()
                .setSide(dist == Dist.CLIENT ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        ClassLoader loader = FMLLoader.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<com.electronwill.nightconfig.core.Config> mixins = new TomlParser().parse(reader).get("mixins");
                if (mixins != null) mixins.forEach(mixin -> Mixins.addConfiguration(mixin.get("config")));
            }
        }
        // Selecting the configs takes them out of Mixins.getConfigs(): keep them for the target check below.
        List<Config> configs = List.copyOf(Mixins.getConfigs());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = LoaderMixinService.transformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (classLoader != loader) return null;
                String className = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // The JVM drops what a transformer throws: keep it for the end of the start.
                    if (mixinFailure == null) mixinFailure = t;
                    return null;
                }
            }
        });

        for (String name : scan(Mod.class)) {
            Class<?> modClass = Class.forName(name);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (!Arrays.asList(mod.dist()).contains(dist)) continue;
            ModContainer container = MODS.computeIfAbsent(mod.value(), ModContainer::new);
            Constructor<?> constructor = modClass.getConstructors()[0];
            constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container : dist)
                    .toArray());
        }
        // Load every target now, so that a mixin that can't be applied fails the start.
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) Class.forName(target, false, loader);
        }
        if (mixinFailure != null) throw mixinFailure;
    }

    /** The classes in the class path's directories that carry the annotation, read with ASM without loading them. */
    public static List<String> scan(Class<? extends Annotation> annotation) throws IOException {
        String descriptor = Type.getDescriptor(annotation);
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!Files.isDirectory(Path.of(entry))) continue;
            try (Stream<Path> files = Files.walk(Path.of(entry))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(a -> a.desc.equals(descriptor)))
                        found.add(node.name.replace('/', '.'));
                }
            }
        }
        return found;
    }
}
