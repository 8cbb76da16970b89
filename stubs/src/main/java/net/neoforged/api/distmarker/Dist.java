// Stand-in for NeoForge's Dist (net.neoforged.api.distmarker), which no registry here serves.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
