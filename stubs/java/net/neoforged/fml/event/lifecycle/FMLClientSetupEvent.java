/* Stand-in for NeoForge's FMLClientSetupEvent: work enqueued during setup runs afterwards on the main thread. */
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {

    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Called by the loader once every listener has seen the event. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
