/* Stand-in for NeoForge's FMLPaths: the config folder of the game directory, which the loader sets. */
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("").toAbsolutePath();

    public static void loadAbsolutePaths(Path root) {
        gameDir = root.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}
