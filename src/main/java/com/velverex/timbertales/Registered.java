/*
 * Adapts any supplier, such as the deferred-register handles wrapped elsewhere, so value() and
 * get() both delegate to it on every call.
 */
package com.velverex.timbertales;

import java.util.function.Supplier;

public final class Registered<T> implements Supplier<T> {
    private final Supplier<? extends T> supplier;

    public Registered(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public T value() {
        return get();
    }

    @Override
    public T get() {
        return this.supplier.get();
    }
}
