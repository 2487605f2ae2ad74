// Stand-in for DataFixerUpper's Products: only the members this mod calls (through its hosts).
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function5;
import java.util.function.Function;

/** Groups of record fields that a constructor is applied to. */
public final class Products {
    private Products() {}

    /** The result of applying a constructor: holds the constructor. */
    public record Applied<F extends K1, R>(Object constructor) implements App<F, R> {
    }

    /** One field. */
    public static final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        public App<F, T1> t1() { return t1; }

        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) {
            return new Applied<>(function);
        }
    }

    /** Five fields. */
    public static final class P5<F extends K1, T1, T2, T3, T4, T5> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;

        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
        }

        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public App<F, T5> t5() { return t5; }

        /**
         * Ignores the instance and fields and keeps only the function; DataFixerUpper applies it
         * through the instance.
         */
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return new Applied<>(function);
        }
    }
}
