/* Stand-in for Minecraft's Font: the text renderer handed to draw calls. */
package net.minecraft.client.gui;

public class Font {
}
