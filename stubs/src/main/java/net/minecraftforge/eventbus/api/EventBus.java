/* Stand-in for Forge's event bus: finds @SubscribeEvent methods by their parameter type and calls them in registration order. */
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> owner = isClass ? (Class<?>) target : target.getClass();
        List<Listener> found = new ArrayList<>();
        for (Method method : owner.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])
                    || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Object instance = isClass ? null : target;
            found.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(instance, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }));
        }
        if (found.isEmpty()) {
            throw new IllegalArgumentException(owner + " has no @SubscribeEvent methods");
        }
        listeners.addAll(found);
    }

    /** The lambda's parameter type is erased, so a listener that cannot take an event is told by the cast its proxy makes. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Forge reads the event type off the lambda and calls it only for that type, but here it
        // is called for every event.
        listeners.add(new Listener(Event.class, event -> {
            try {
                listener.accept((T) event);
            } catch (ClassCastException exception) {
                StackTraceElement[] trace = exception.getStackTrace();
                boolean atProxy = trace.length > 0 && (trace[0].getClassName().contains("$$Lambda") || trace[0].getClassName().equals(EventBus.class.getName()));
                if (!atProxy) throw exception;
            }
        }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, event -> listener.accept((T) event)));
    }

    @Override
    public boolean post(Event event) {
        // Later matching listeners still run after one cancels the event, unlike Forge, which
        // skips listeners that did not ask to receive cancelled events.
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) {
                listener.handler().accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /**
     * Not part of Forge's bus, and it never counts listeners added through the typeless
     * addListener.
     */
    public boolean hasListenerFor(Class<?> owner) {
        return listeners.stream().anyMatch(listener -> listener.type() != Event.class && owner.isAssignableFrom(listener.type()));
    }

    private record Listener(Class<?> type, Consumer<Event> handler) {
    }
}
