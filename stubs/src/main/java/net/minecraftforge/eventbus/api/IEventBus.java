/* Stand-in for Forge's IEventBus. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the @SubscribeEvent methods: static ones of a Class, instance ones of an object. */
    void register(Object target);

    /** A listener whose event type is its parameter's. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Calls every matching listener; true when the event ends cancelled. */
    boolean post(Event event);
}
