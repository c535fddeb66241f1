// Stand-in for the host: Forge's main event bus.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {

    public static final IEventBus EVENT_BUS = new Bus();

    private MinecraftForge() {
    }

    private record Listener(Object target, Method method) {
    }

    private static final class Bus implements IEventBus {

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void register(Object target) {
            for (Method method : target.getClass().getMethods()) {
                // Methods with the wrong parameters are skipped silently and static ones are kept;
                // Forge throws for the first and skips the second on an instance.
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                        && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    listeners.add(new Listener(target, method));
                }
            }
        }

        @Override
        public void post(Event event) {
            for (Listener listener : listeners) {
                if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    listener.method.invoke(listener.target, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Listener " + listener.method + " failed", e);
                }
            }
        }
    }
}
