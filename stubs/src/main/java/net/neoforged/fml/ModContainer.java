// Stand-in for NeoForge's ModContainer (net.neoforged.fml), which no registry here serves.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * One loaded mod. A client config is bound to config/MODID-client.toml at once; a server config is bound when the
 * world starts, to its serverconfig folder.
 */
public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, modId);
        configs.put(type, config);
        if (type != ModConfig.Type.SERVER) spec.bind(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
    }

    public ModConfig getConfig(ModConfig.Type type) { return configs.get(type); }
}
