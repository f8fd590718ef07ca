/* Stand-in for Minecraft's SimplePreparableReloadListener: prepare on a background executor, then apply on the game's. */
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> {

    public final CompletableFuture<Void> reload(ResourceManager manager, Executor background, Executor game) {
        // There is no preparation barrier, so apply runs as soon as this listener's prepare
        // finishes.
        return CompletableFuture.supplyAsync(() -> prepare(manager, ProfilerFiller.INACTIVE), background)
                .thenAcceptAsync(prepared -> apply(prepared, manager, ProfilerFiller.INACTIVE), game);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
