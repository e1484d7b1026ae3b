// Stand-in for NeoForge's FML mod loading: finds the mod through META-INF/neoforge.mods.toml, constructs its @Mod class, loads its configs
// (a dedicated server, -Dfml.dedicatedServer=true, never loads CLIENT configs).
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.net.URL;
import java.nio.file.*;
import java.util.List;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.*;

public final class ModLoader {
    static final boolean DEDICATED_SERVER = Boolean.getBoolean("fml.dedicatedServer");

    static URL modsToml() { return ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml"); }

    static List<Config> read(String table) { return TomlFormat.instance().createParser().parse(modsToml()).get(table); }

    public static ModContainer launch(Path gameDir) {
        try {
            // Only the first [[mods]] entry is loaded; FML constructs every mod listed in the
            // file.
            String modId = read("mods").get(0).get("modId"), modClass = null;
            for (Path p : (Iterable<Path>) Files.walk(Path.of(modsToml().toURI()).getParent().getParent())::iterator) {
                if (!p.toString().endsWith(".class")) continue;
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(p)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null) for (AnnotationNode a : node.visibleAnnotations)
                    if (a.desc.equals("Lnet/neoforged/fml/common/Mod;") && modId.equals(a.values.get(1))) modClass = node.name.replace('/', '.');
            }
            if (modClass == null) throw new IllegalStateException("no @Mod " + modId);
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId, bus);
            // Only a constructor taking (IEventBus, ModContainer) is accepted; FML also allows
            // other orders and subsets of these parameters, as well as a Dist.
            Class.forName(modClass).getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
            for (ModConfig config : container.getConfigs())
                if (!DEDICATED_SERVER || config.getType() != ModConfig.Type.CLIENT) config.load(gameDir.resolve("config"));
            // No setup or registry events follow construction, unlike FML's loading stages.
            return container;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
