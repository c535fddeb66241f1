// Stand-in for the host: Forge's event bus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {

    /** Makes each @SubscribeEvent method of target with one event parameter a listener. */
    void register(Object target);

    /** Calls each listener whose parameter type accepts the event. */
    void post(Event event);
}
