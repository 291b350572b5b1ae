/*
 * Implements g0_2 with fixed answers: an empty parameter list, false from d, and a constant string
 * from toString, so every instance behaves the same.
 */
package app.types;

import C5.h0_2;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import s6.E_2;
import s6.g0_2;

public final class IntegerValueType implements g0_2 {
    @Override
    @NotNull
    public final Collection<E_2> a() {
        return null;
    }

    @Override
    public final C5.h_2 b() {
        return null;
    }

    @Override
    public final boolean d() {
        return false;
    }

    @Override
    @NotNull
    public final List<h0_2> getParameters() {
        // A new empty list is returned on each call rather than a stored field.
        return kotlin.collections.CollectionsKt.emptyList();
    }

    @Override
    @NotNull
    public final z5.k_2 m() {
        throw null;
    }

    @Override
    @NotNull
    public final String toString() {
        return "IntegerValueType(0)";
    }
}
