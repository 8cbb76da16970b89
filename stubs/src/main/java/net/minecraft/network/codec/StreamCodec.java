// Stand-in for Minecraft's StreamCodec (net.minecraft.network.codec), which no registry here serves.
package net.minecraft.network.codec;

/** Writes a {@code V} to a buffer {@code B} and reads it back. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buffer) { return decoder.decode(buffer); }
            public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }

    /** Writes nothing and always reads {@code instance}; encoding a value not equal to it is an error. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return new StreamCodec<>() {
            public V decode(B buffer) { return instance; }
            public void encode(B buffer, V value) {
                if (!value.equals(instance)) throw new IllegalStateException("Can't encode '" + value + "', expected '" + instance + "'");
            }
        };
    }
}
