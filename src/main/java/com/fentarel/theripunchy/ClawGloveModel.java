/*
 * Loads the claws gauntlet mesh and its textures from one binary model resource and serves them to
 * the arm renderer. As a SimplePreparableReloadListener, prepare runs off the main thread during a
 * resource reload and reads the file into a Loaded holder of decoded images and left and right
 * quad lists. apply then runs on the main thread: it releases the previous textures, registers
 * each image as a DynamicTexture and swaps in the new quads. Before the first apply, or after a
 * failed read, both lists are empty and texture returns null.
 */
package com.fentarel.theripunchy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.joml.Vector3f;

/**
 * The Theri Claws gauntlet, rebuilt from the {@code .astemirmodel} file and its embedded textures.
 */
public final class ClawGloveModel
        extends SimplePreparableReloadListener<ClawGloveModel.Loaded> {

    /**
     * glove and texture only return loaded data once this instance has taken part in a resource
     * reload.
     */
    public static final ClawGloveModel INSTANCE = new ClawGloveModel();

    /** One face as a quad: four corners (xyz) and their uvs, in arm model pixels. */
    public record Quad(float[] pos, float[] uv, float nx, float ny, float nz) {
    }

    /**
     * The registered id plus the pixel size that the renderer divides uvs by.
     */
    public record Texture(ResourceLocation id, int width, int height) {
    }

    /**
     * Carries prepare's result to apply; the images stay open until apply hands them to
     * DynamicTexture or the failure path closes them.
     */
    static final class Loaded {
        final Map<String, NativeImage> images = new LinkedHashMap<>();
        List<Quad> right = List.of();
        List<Quad> left = List.of();
    }

    private static final ResourceLocation MODEL_FILE =
            ResourceLocation.fromNamespaceAndPath("ec_ad",
                    "models/attachable/therimoss_claws.astemirmodel");
    private static final String HEADER = "ASTEMIR-MODEL-1";
    private static final String RIGHT_BONE = "main_hand_theri_claws";
    private static final String LEFT_BONE = "off_hand_theri_claws";

    /** Model-space Y offset of the glove's top edge, in pixels. */
    static final float GLOVE_TOP = 3.65f;

    // Indices into a cube's eight corners for each face, in drawing order.
    private static final Map<String, int[]> FACE_CORNERS = Map.of(
            "down", new int[]{4, 0, 1, 5},
            "up", new int[]{3, 7, 6, 2},
            "north", new int[]{2, 1, 0, 3},
            "south", new int[]{7, 4, 5, 6},
            "west", new int[]{3, 0, 4, 7},
            "east", new int[]{6, 5, 1, 2});

    // The outward direction of each face.
    private static final Map<String, int[]> FACE_STEP = Map.of(
            "down", new int[]{0, -1, 0},
            "up", new int[]{0, 1, 0},
            "north", new int[]{0, 0, -1},
            "south", new int[]{0, 0, 1},
            "west", new int[]{-1, 0, 0},
            "east", new int[]{1, 0, 0});

    /** One parsed face: four corners and their uvs, plus the outward face normal. */
    private record RawQuad(Vector3f[] corners, float[] uv, Vector3f normal) {
    }

    /**
     * volatile so that a render thread calling glove sees the lists apply publishes; each list is
     * immutable and is replaced whole.
     */
    private volatile List<Quad> right = List.of();
    private volatile List<Quad> left = List.of();
    /** Keyed by texture name from the model file, looked up by item path. */
    private final Map<String, Texture> textures = new HashMap<>();

    private ClawGloveModel() {
    }

    public List<Quad> glove(boolean leftArm) {
        return leftArm ? this.left : this.right;
    }

    /**
     * The name is the item's registry path. When no texture has that exact name, theri_claw_copper
     * is used, and failing that the first value in HashMap iteration order, which is not defined.
     */
    public Texture texture(String name) {
        Texture exact = this.textures.get(name);
        if (exact != null) {
            return exact;
        }
        if (this.textures.isEmpty()) {
            // Nothing loaded, nothing to render.
            return null;
        }
        Texture copper = this.textures.get("theri_claw_copper");
        return copper != null ? copper : this.textures.values().iterator().next();
    }

    @Override
    protected Loaded prepare(ResourceManager resources, ProfilerFiller profiler) {
        Loaded loaded = new Loaded();

        // Absent when Archie's Dinosaurs is not installed: nothing to draw then.
        Optional<Resource> file = resources.getResource(MODEL_FILE);
        // Even here an empty Loaded is returned, so apply still clears the previous textures and
        // quads.
        if (file.isEmpty()) {
            TheriPunchy.LOG.warn("[{}] {} not found: is Archie's Dinosaurs installed?",
                    TheriPunchy.MOD_ID, MODEL_FILE);
            return loaded;
        }

        try (InputStream raw = file.get().open();
             DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
            // The layout read below is the header, a texture count, that many pairs of name and
            // image blocks, then one JSON block holding the bones.
            byte[] header = new byte[HEADER.length()];
            in.readFully(header);
            if (!HEADER.equals(new String(header, StandardCharsets.UTF_8))) {
                throw new IOException("Unexpected header in " + MODEL_FILE);
            }
            // DataInputStream reads big-endian, and reverseBytes turns the value into
            // little-endian: bytes 03 00 00 00 read as 0x03000000 and become 3.
            int textureCount = Integer.reverseBytes(in.readInt());
            for (int i = 0; i < textureCount; i++) {
                // Every ".png" occurrence is stripped, so names can match item registry paths in
                // texture.
                String name = new String(readBlock(in), StandardCharsets.UTF_8)
                        .replace(".png", "");
                NativeImage image = NativeImage.read(readBlock(in));
                loaded.images.put(name, image);
            }
            JsonObject model = JsonParser.parseString(
                    new String(readBlock(in), StandardCharsets.UTF_8)).getAsJsonObject();

            // Bones are indexed by name, and with duplicates the last one wins; a missing bone
            // yields an empty glove.
            Map<String, JsonObject> bones = new HashMap<>();
            for (JsonElement element : model.getAsJsonArray("bones")) {
                JsonObject bone = element.getAsJsonObject();
                bones.put(bone.get("name").getAsString(), bone);
            }
            loaded.right = buildGlove(bones.get(RIGHT_BONE));
            loaded.left = buildGlove(bones.get(LEFT_BONE));
            TheriPunchy.LOG.info(
                    "[{}] Loaded Theri Claws gauntlets: {} textures, {}+{} quads",
                    TheriPunchy.MOD_ID, loaded.images.size(), loaded.right.size(),
                    loaded.left.size());
        } catch (Exception exception) {
            TheriPunchy.LOG.error("[{}] Failed to read {}", TheriPunchy.MOD_ID, MODEL_FILE,
                    exception);
            // Any failure discards everything read so far, whether a bad header, a bad block
            // length or malformed JSON. Decoded images are closed and both sides emptied, so a
            // half-read file never reaches apply.
            loaded.images.values().forEach(NativeImage::close);
            loaded.images.clear();
            loaded.right = List.of();
            loaded.left = List.of();
        }
        return loaded;
    }

    @Override
    protected void apply(Loaded loaded, ResourceManager resources, ProfilerFiller profiler) {
        // Old ids are released first because a reload can register new textures under the same
        // ids.
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        for (Texture old : this.textures.values()) {
            manager.release(old.id());
        }
        this.textures.clear();

        for (Map.Entry<String, NativeImage> entry : loaded.images.entrySet()) {
            // Lower-cases the name and turns anything outside a-z, 0-9, underscore, dot and hyphen
            // into an underscore, so "Claw Gold" becomes claws/claw_gold. The map below is still
            // keyed by the unsanitised name.
            String path = "claws/" + entry.getKey().toLowerCase(Locale.ROOT)
                    .replaceAll("[^a-z0-9_.-]", "_");
            ResourceLocation id =
                    ResourceLocation.fromNamespaceAndPath(TheriPunchy.MOD_ID, path);
            NativeImage image = entry.getValue();
            manager.register(id, new DynamicTexture(image));
            this.textures.put(entry.getKey(), new Texture(id, image.getWidth(), image.getHeight()));
        }
        this.right = loaded.right;
        this.left = loaded.left;
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        // Little-endian like the texture count, and limited to 0 through 64 MiB, so a corrupt
        // length fails before allocating a huge array.
        int length = Integer.reverseBytes(in.readInt());
        if (length < 0 || length > 64 * 1024 * 1024) {
            throw new IOException("Bad block length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    /**
     * Turns a bone's cubes into textured quads, then moves them into arm model space, centred on
     * the glove's bounds.
     */
    static List<Quad> buildGlove(JsonObject bone) {
        // A missing bone, or one with no cubes, gives an empty glove.
        if (bone == null || !bone.has("cubes")) {
            return List.of();
        }

        List<RawQuad> quads = new ArrayList<>();
        // Only X, Y and the largest Z are tracked, because centring and top alignment need nothing
        // else.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        for (JsonElement element : bone.getAsJsonArray("cubes")) {
            JsonObject cube = element.getAsJsonObject();
            float[] origin = floats(cube.get("origin"), 3);
            float[] size = floats(cube.get("size"), 3);
            // inflate grows the box by that amount on every side, and a missing rotation or pivot
            // is all zeros.
            float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0f;
            float[] rotation = cube.has("rotation")
                    ? floats(cube.get("rotation"), 3) : new float[3];
            float[] pivot = cube.has("pivot")
                    ? floats(cube.get("pivot"), 3) : new float[3];
            boolean rotated = rotation[0] != 0f || rotation[1] != 0f || rotation[2] != 0f;

            float pitch = (float) Math.toRadians(rotation[0]);
            float yaw = (float) Math.toRadians(rotation[1]);
            float roll = (float) Math.toRadians(rotation[2]);

            // A zero-size dimension gets a small thickness.
            float eps = 0.01f;
            // A size of [4, 0, 2] builds a 4 x 0.01 x 2 box.
            float sx = size[0] == 0f ? eps : size[0];
            float sy = size[1] == 0f ? eps : size[1];
            float sz = size[2] == 0f ? eps : size[2];

            float x0 = origin[0] - inflate;
            float y0 = origin[1] - inflate;
            float z0 = origin[2] - inflate;
            float x1 = x0 + sx + inflate * 2f;
            float y1 = y0 + sy + inflate * 2f;
            float z1 = z0 + sz + inflate * 2f;

            // Corner order matches FACE_CORNERS; rotated about the cube's pivot.
            Vector3f[] v = {
                    new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0),
                    new Vector3f(x1, y1, z0), new Vector3f(x0, y1, z0),
                    new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1),
                    new Vector3f(x1, y1, z1), new Vector3f(x0, y1, z1)};
            // Corners 0 to 3 lie at z0 and 4 to 7 at z1, each group ordered (x0,y0), (x1,y0),
            // (x1,y1), (x0,y1). The rotation applies X, then Y, then Z.
            if (rotated) {
                for (Vector3f p : v) {
                    p.sub(pivot[0], pivot[1], pivot[2]).rotateX(pitch).rotateY(yaw).rotateZ(roll)
                            .add(pivot[0], pivot[1], pivot[2]);
                }
            }

            // Zero-thickness planes do not count towards the glove's bounds.
            boolean paperX = size[0] == 0f && inflate == 0f;
            // A plane counts as flat only without inflate, since inflate gives it real thickness.
            boolean paperY = size[1] == 0f && inflate == 0f;
            boolean paperZ = size[2] == 0f && inflate == 0f;
            if (!paperX && !paperY && !paperZ) {
                for (Vector3f p : v) {
                    minX = Math.min(minX, p.x);
                    maxX = Math.max(maxX, p.x);
                    minY = Math.min(minY, p.y);
                    maxY = Math.max(maxY, p.y);
                    maxZ = Math.max(maxZ, p.z);
                }
            }

            if (!cube.has("faces")) {
                continue;
            }
            for (Map.Entry<String, JsonElement> faceEntry : cube.getAsJsonObject("faces")
                    .entrySet()) {
                // Unknown face names are skipped. Below, a flat plane keeps only faces along its
                // flat axis, so zero Y size leaves just up and down.
                String key = faceEntry.getKey().toLowerCase(Locale.ROOT);
                int[] corners = FACE_CORNERS.get(key);
                int[] step = FACE_STEP.get(key);
                if (corners == null) {
                    continue;
                }

                // A flat plane keeps only the faces pointing along its flat axis.
                if ((paperX && step[0] == 0) || (paperY && step[1] == 0)
                        || (paperZ && step[2] == 0)) {
                    continue;
                }

                JsonObject face = faceEntry.getValue().getAsJsonObject();
                // The rect is u0, v0, u1, v1 in texture pixels; a reversed rect with u1 < u0 flips
                // the texture on the face.
                float[] rect = floats(face.get("uv"), 4);
                float u0 = rect[0];
                float v0 = rect[1];
                float u1 = rect[2];
                float v1 = rect[3];
                // Skip faces with an empty uv rect.
                if (Math.abs(u1 - u0) < 1.0e-4f || Math.abs(v1 - v0) < 1.0e-4f) {
                    continue;
                }

                // Pull the uv rect slightly inwards so edges don't sample neighbouring texels.
                float pad = Math.copySign(Math.min(Math.abs(u1 - u0) * 0.1f, 0.03f), u1 - u0);
                // The pad is a tenth of the span, capped at 0.03, with the span's sign. u 0..4
                // becomes 0.03..3.97, u 4..0 becomes 3.97..0.03, and a 0.2 span pads by 0.02 at
                // each end.
                float padV = Math.copySign(Math.min(Math.abs(v1 - v0) * 0.1f, 0.03f), v1 - v0);
                u0 += pad;
                u1 -= pad;
                v0 += padV;
                v1 -= padV;
                float[] xs = {u0, u0, u1, u1};
                float[] ys = {v0, v1, v1, v0};

                // Quarter turns shift which corner gets which uv corner.
                int turns = face.has("rotation")
                        ? Math.floorMod(face.get("rotation").getAsInt() / 90, 4) : 0;

                // Face rotation counts whole quarter turns, truncated and wrapped: 90 gives 1, 45
                // gives 0 and -90 gives 3. With one turn, corner 0 takes (u0, v1) instead of (u0,
                // v0).
                Vector3f[] cornerPositions = new Vector3f[4];
                float[] cornerUvs = new float[8];
                for (int i = 0; i < 4; i++) {
                    int c = Math.floorMod(i + turns, 4);
                    // Copied so that each quad owns its corners, since several faces share the
                    // cube's v array.
                    cornerPositions[i] = new Vector3f(v[corners[i]]);
                    cornerUvs[i * 2] = xs[c];
                    cornerUvs[i * 2 + 1] = ys[c];
                }
                // The normal gets the corners' rotation but not the pivot shift, because it is a
                // direction.
                Vector3f normal = new Vector3f(step[0], step[1], step[2]);
                if (rotated) {
                    normal.rotateX(pitch).rotateY(yaw).rotateZ(roll);
                }
                quads.add(new RawQuad(cornerPositions, cornerUvs, normal.normalize()));
            }
        }

        // minX > maxX means every cube was a flat plane, leaving no bounds to centre on.
        if (quads.isEmpty() || minX > maxX) {
            return List.of();
        }

        // Centre on the glove's bounds and swap axes into arm model space.
        float centreX = (minX + maxX) / 2f;
        float centreY = (minY + maxY) / 2f;
        List<Quad> out = new ArrayList<>(quads.size());
        for (RawQuad quad : quads) {
            float[] pos = new float[12];
            for (int i = 0; i < 4; i++) {
                Vector3f p = quad.corners()[i];
                // x -> -x, z -> y below the glove top, y -> -z.
                pos[i * 3] = -(p.x - centreX);
                // A corner at maxZ lands at y = 3.65 and one 4 pixels below it at 7.65; a corner
                // at centreX + 2 lands at x = -2.
                pos[i * 3 + 1] = GLOVE_TOP + (maxZ - p.z);
                pos[i * 3 + 2] = -(p.y - centreY);
            }
            Vector3f n = quad.normal();
            // The normal gets the same swap and signs as the positions: y follows -z and z follows
            // -y.
            out.add(new Quad(pos, quad.uv(), -n.x, -n.z, -n.y));
        }
        return List.copyOf(out);
    }

    /**
     * Missing or non-array values give all zeros, a short array leaves trailing zeros and extra
     * entries are ignored; [1, 2] with count 3 gives [1, 2, 0].
     */
    private static float[] floats(JsonElement element, int count) {
        float[] out = new float[count];
        if (element == null || !element.isJsonArray()) {
            return out;
        }
        JsonArray array = element.getAsJsonArray();
        for (int i = 0; i < count && i < array.size(); i++) {
            out[i] = array.get(i).getAsFloat();
        }
        return out;
    }
}
