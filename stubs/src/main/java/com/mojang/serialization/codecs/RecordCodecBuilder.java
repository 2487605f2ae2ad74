// Stand-in for DataFixerUpper's RecordCodecBuilder: only the members this mod calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import java.util.function.Function;

/** Builds record codecs from field groups and a constructor. */
public final class RecordCodecBuilder {
    private RecordCodecBuilder() {}

    /** The witness of record builders of O. */
    public static final class Mu<O> implements K1 {
        private Mu() {}
    }

    /** The builder instance handed to the codec's build function. */
    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        /** The witness of the instance. */
        public static final class Mu<O> implements Applicative.Mu {
            private Mu() {}
        }

        Instance() {}
    }

    /** The codec built by {@link #create}: holds what the build function returned. */
    public record BuiltCodec<O>(App<Mu<O>, O> built) implements Codec<O> {
    }

    /** create: runs the build function once and keeps its result. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        // Keeps only what the build function returned, unlike DataFixerUpper, whose create returns
        // a codec that encodes and decodes the fields.
        return new BuiltCodec<>(builder.apply(new Instance<>()));
    }
}
