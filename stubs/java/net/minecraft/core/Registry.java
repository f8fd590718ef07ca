/* Stand-in for Minecraft's defaulted registry: ids to values and back; an unknown id gives the default. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {

    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceLocation defaultId, T defaultValue) {
        this.defaultId = defaultId;
        register(defaultId, defaultValue);
    }

    /**
     * Overwrites an id already registered, while Minecraft's registry rejects a duplicate.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    public ResourceLocation getKey(T value) {
        return ids.getOrDefault(value, defaultId);
    }
}
