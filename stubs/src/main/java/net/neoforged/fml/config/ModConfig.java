// Stand-in for NeoForge FML's ModConfig (net.neoforged.fml.config), which no registry here serves.
package net.neoforged.fml.config;

import java.util.Locale;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One registered config: its side/type, its spec and the mod that owns it. */
public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP;
        /** "client", "server", ...: the suffix of the default file name. */
        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type; this.spec = spec; this.modId = modId;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getModId() { return modId; }
    /** Default file name, e.g. {@code questtapestry-client.toml}. */
    public String getFileName() { return modId + "-" + type.extension() + ".toml"; }
}
