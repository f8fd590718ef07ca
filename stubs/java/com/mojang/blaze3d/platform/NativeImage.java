/* Stand-in for Minecraft's NativeImage: a PNG decoded with javax.imageio. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {

    private BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("Not an image");
        }
        return new NativeImage(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public void close() {
        // Closing here only drops the image, unlike Minecraft, where close frees the native pixel
        // memory.
        image = null;
    }
}
