// Stand-in for Minecraft's Registry (net.minecraft.core), which no registry here serves.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Ids to values in registration order, plus named tags. */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();
    private final Map<ResourceLocation, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Registration stays open for as long as the program runs, while Minecraft freezes its
     * built-in registries after startup and then refuses new entries.
     */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        byId.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        byValue.put(value, id);
        return value;
    }

    public synchronized void bindTag(ResourceLocation tagId, List<ResourceLocation> members) {
        List<Holder<T>> holders = new ArrayList<>();
        for (ResourceLocation member : members) {
            Holder.Reference<T> h = byId.get(member);
            if (h == null) throw new IllegalStateException("Tag " + tagId + " names unknown entry " + member);
            holders.add(h);
        }
        tags.put(tagId, new HolderSet.Named<>(TagKey.create(key, tagId), holders));
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value); }
    /**
     * An unknown id gives null here in every registry, whereas Minecraft's defaulted registries,
     * such as items and blocks, give their default entry instead.
     */
    public T getValue(ResourceLocation id) { return getOptional(id).orElse(null); }
    /**
     * A value that was never registered gives null here in every registry, whereas Minecraft's
     * defaulted registries give their default key instead.
     */
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }
    public Stream<HolderSet.Named<T>> getTags() { return tags.values().stream(); }
    public Optional<Holder.Reference<T>> getHolder(T value) { return Optional.ofNullable(byValue.get(value)).map(byId::get); }

    /** Whether the value is a member of the tag. */
    public boolean isInTag(T value, TagKey<T> tag) {
        HolderSet.Named<T> set = tags.get(tag.location());
        return set != null && set.stream().anyMatch(h -> h.value() == value);
    }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return Optional.ofNullable(byId.get(entryKey.location())); }
    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag.location())); }
    @Override public java.util.Iterator<T> iterator() { return stream().iterator(); }
}
