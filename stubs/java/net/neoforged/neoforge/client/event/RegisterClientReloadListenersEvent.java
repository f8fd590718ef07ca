/* Stand-in for NeoForge's RegisterClientReloadListenersEvent: collects the listeners run on each resource reload. */
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {

    private final List<SimplePreparableReloadListener<?>> listeners = new ArrayList<>();

    /**
     * Takes only SimplePreparableReloadListener, unlike NeoForge, which accepts any
     * PreparableReloadListener.
     */
    public void registerReloadListener(SimplePreparableReloadListener<?> listener) {
        listeners.add(listener);
    }

    public List<SimplePreparableReloadListener<?>> getListeners() {
        return listeners;
    }
}
