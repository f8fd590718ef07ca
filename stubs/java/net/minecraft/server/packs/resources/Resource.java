/* Stand-in for Minecraft's Resource: one file of a resource pack. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface Resource {

    InputStream open() throws IOException;
}
