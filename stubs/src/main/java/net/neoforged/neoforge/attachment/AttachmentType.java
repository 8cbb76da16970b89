// Stand-in for NeoForge's AttachmentType (net.neoforged.neoforge.attachment), which no registry here serves.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/** Data attached to a holder (a player here): its default, and the codec it is saved with. */
public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final MapCodec<T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) { return new Builder<>(defaultValue); }

    public T createDefault(IAttachmentHolder holder) { return defaultValue.apply(holder); }
    public MapCodec<T> codec() { return codec; }
    public boolean copyOnDeath() { return copyOnDeath; }

    /**
     * Unlike NeoForge's builder, this stub offers no copy handler or sync setup; only a codec and
     * the copy-on-death flag can be set.
     */
    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private MapCodec<T> codec;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(MapCodec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> copyOnDeath() {
            if (codec == null) throw new IllegalStateException("copyOnDeath needs a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
