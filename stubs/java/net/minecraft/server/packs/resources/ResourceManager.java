/* Stand-in for Minecraft's ResourceManager: reads <namespace>/<path> files under one folder. */
package net.minecraft.server.packs.resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {

    private final Path root;

    public ResourceManager(Path root) {
        this.root = root;
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        // Reads one folder, where Minecraft's searches all loaded packs.
        Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? Optional.of(() -> Files.newInputStream(file)) : Optional.empty();
    }
}
