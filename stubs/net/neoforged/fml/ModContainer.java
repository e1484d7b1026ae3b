// Stand-in for NeoForge's ModContainer: the mod's event bus and registered configs.
package net.neoforged.fml;

import java.util.*;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod id given to the constructor is dropped, so there is no getModId as NeoForge's
 * ModContainer has.
 */
public class ModContainer {
    private final IEventBus bus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus modBus) { bus = modBus; }

    public IEventBus getEventBus() { return bus; }

    public List<ModConfig> getConfigs() { return configs; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) { configs.add(new ModConfig(type, spec, this, fileName)); }
}
