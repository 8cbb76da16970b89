// Stand-in for NeoForge's AttachmentHolder (net.neoforged.neoforge.attachment), which no registry here serves.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Keeps attachments, creating defaults on first use, and saves the serializable ones with their codecs. */
public class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    /** Each serializable attachment under its registry id. */
    public synchronized CompoundTag serializeAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> encode(tag, type, value));
        return tag;
    }

    @SuppressWarnings("unchecked")
    private <T> void encode(CompoundTag tag, AttachmentType<T> type, Object value) {
        if (type.codec() == null) return;
        ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
        type.codec().codec().encodeStart(NbtOps.INSTANCE, (T) value).result().ifPresent(t -> tag.put(id.toString(), t));
    }

    /** Reads back what serializeAttachments wrote; an entry that fails to decode is logged and left at its default. */
    public synchronized void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.keySet()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.getValue(ResourceLocation.parse(key));
            if (type == null || type.codec() == null) continue;
            decode(type, tag.get(key));
        }
    }

    private <T> void decode(AttachmentType<T> type, Tag value) {
        DataResult<T> result = type.codec().codec().parse(NbtOps.INSTANCE, value);
        result.result().ifPresentOrElse(v -> attachments.put(type, v),
                () -> org.slf4j.LoggerFactory.getLogger(AttachmentHolder.class).error("Failed to load attachment: {}", result.error().get().message()));
    }
}
