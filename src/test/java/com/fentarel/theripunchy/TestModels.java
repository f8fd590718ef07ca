package com.fentarel.theripunchy;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Glove model files in the .astemirmodel layout, written for the tests. */
final class TestModels {

    /** A 4 x 4 x 5 box with every face textured. */
    static final String BOX = "{\"origin\":[-2,-2,0],\"size\":[4,4,5],\"faces\":{"
            + "\"north\":{\"uv\":[0,0,4,4]},\"south\":{\"uv\":[0,0,4,4]},\"east\":{\"uv\":[0,0,4,4]},"
            + "\"west\":{\"uv\":[0,0,4,4]},\"up\":{\"uv\":[0,0,4,4]},\"down\":{\"uv\":[0,0,4,4]}}}";

    /** Both gloves made of the box. */
    static final String GLOVES = "{\"bones\":[{\"name\":\"main_hand_theri_claws\",\"cubes\":[" + BOX
            + "]},{\"name\":\"off_hand_theri_claws\",\"cubes\":[" + BOX + "]}]}";

    private TestModels() {
    }

    /** Header, texture count, a name and PNG block per texture, then the bones JSON. */
    static byte[] model(String header, String json, String... textures) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.getBytes(StandardCharsets.US_ASCII));
        out.write(littleEndian(textures.length));
        for (String texture : textures) {
            block(out, (texture + ".png").getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
            block(out, png.toByteArray());
        }
        block(out, json.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    static byte[] littleEndian(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static void block(ByteArrayOutputStream out, byte[] bytes) throws IOException {
        out.write(littleEndian(bytes.length));
        out.write(bytes);
    }

    /** Writes the file where the glove model is looked up under a resource folder. */
    static Path write(Path folder, byte[] file) throws IOException {
        Path path = folder.resolve("ec_ad/models/attachable/therimoss_claws.astemirmodel");
        Files.createDirectories(path.getParent());
        Files.write(path, file);
        return folder;
    }
}
