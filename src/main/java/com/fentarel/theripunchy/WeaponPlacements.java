/*
 * Keeps per-weapon hand placement as two layers: a fixed code table of base offsets per item id
 * and a mutable map of user offsets loaded from and saved to a JSON file in the config directory.
 * forStack resolves a stack to a key, adds base and user values component by component, and
 * returns null when nothing applies; WeaponCompat turns that into a hand-frame transform. get
 * hands out the live user Placement so it can be edited in place, and save writes only non-zero
 * entries.
 */
package com.fentarel.theripunchy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Per-item placement of weapons in the hand: an offset (position + rotation, in model units)
 * on top of a small built-in base for some of the modded models. User values add on top of the
 * base.
 *
 * <p>User offsets are stored in {@code config/theripunchy-placements.json}.
 */
public final class WeaponPlacements {

    /** Registry key of the claws, used as their placement key. */
    public static final String CLAWS = "ec_ad:theri_claws";

    /** The supported weapons in list order (claws first). */
    public static final List<String> WEAPONS = List.of(
            CLAWS,
            "ec_ad:lush_mace", "ec_ad:chorus_scythe", "ec_ad:scorching_horn",
            "ec_ad:rib_bow", "ec_ad:sculk_bow", "ec_ad:amber_lamp");

    /** Position offset in model units and rotation in degrees. */
    public static final class Placement {
        /**
         * Public fields are what Gson reflects over, so the JSON keys are these names.
         */
        public float x, y, z, rx, ry, rz;

        /**
         * Exact comparison; both 0 and -0 count as zero.
         */
        public boolean isZero() {
            return x == 0 && y == 0 && z == 0 && rx == 0 && ry == 0 && rz == 0;
        }

        /** @return field value by index, {@code 0..2}=position, {@code 3..5}=rotation. */
        public float get(int index) {
            // Any index outside 0..4, including negatives, reads rz.
            return switch (index) {
                case 0 -> x;
                case 1 -> y;
                case 2 -> z;
                case 3 -> rx;
                case 4 -> ry;
                default -> rz;
            };
        }

        /**
         * Same index order as get; any index outside 0..4 writes rz.
         */
        public void set(int index, float value) {
            switch (index) {
                case 0 -> x = value;
                case 1 -> y = value;
                case 2 -> z = value;
                case 3 -> rx = value;
                case 4 -> ry = value;
                default -> rz = value;
            }
        }
    }

    /**
     * Alignment base by item id, {@code [x, y, z, rx, ry, rz]} in the index order of
     * {@link Placement#get}.
     */
    private static final Map<String, float[]> BASE = Map.of(
            "ec_ad:chorus_scythe", new float[]{-0.5f, -0.25f, 2f, 12f, 0f, 0f},
            "ec_ad:sculk_bow", new float[]{0f, 0f, 0f, 0f, -12f, 0f},
            "ec_ad:rib_bow", new float[]{0f, 0f, 0f, 0f, -12f, 0f},
            "ec_ad:lush_mace", new float[]{-0.75f, -2.25f, -3.5f, 0f, 0f, 0f},
            "ec_ad:amber_lamp", new float[]{0f, -3.25f, 0f, 0f, 0f, 0f}
    );

    /**
     * Pretty printing keeps the saved file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Saved user offsets by weapon key, kept separate from the code-owned {@link #BASE}. */
    private static final Map<String, Placement> PLACEMENTS = new LinkedHashMap<>();

    private WeaponPlacements() {
    }

    private static Path file() {
        // Resolved on every call against the loader's config directory.
        return FMLPaths.CONFIGDIR.get().resolve("theripunchy-placements.json");
    }

    /**
     * @return the weapon's placement key (its registry id, or {@link #CLAWS} for claws), or
     * {@code null} for unsupported items
     */
    public static String keyFor(ItemStack stack) {
        // Null and empty stacks have no key.
        if (stack == null || stack.isEmpty()) return null;
        // Claws are checked before the registry lookup, so any claw item maps to the single CLAWS
        // key.
        if (ClawItems.isClaws(stack)) return CLAWS;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Only ids listed in WEAPONS get a key; any other item is unsupported.
        return WEAPONS.contains(id) ? id : null;
    }

    /** The user's stored offsets for a weapon key (created zeroed on first access). */
    public static Placement get(String key) {
        // Stores the new zeroed entry, so merely reading registers a key; save later skips it
        // while it stays zero.
        return PLACEMENTS.computeIfAbsent(key, k -> new Placement());
    }

    /**
     * The effective placement for a stack: {@link #BASE} plus the user's offsets, or {@code null}
     * for unsupported items or when the sum is all zero.
     */
    public static Placement forStack(ItemStack stack) {
        String key = keyFor(stack);
        if (key == null) return null;
        // Plain map lookup rather than get(key), so resolving a stack never adds an entry.
        Placement user = PLACEMENTS.get(key);
        float[] base = BASE.get(key);
        Placement out = new Placement();
        // Example: chorus_scythe with user x = 0.5 gives x = -0.5 + 0.5 = 0 but keeps rx = 12, so
        // it is non-zero; scorching_horn has no base, so with no user entry every sum is 0 and
        // null is returned.
        for (int i = 0; i < 6; i++) {
            out.set(i, (base == null ? 0f : base[i]) + (user == null ? 0f : user.get(i)));
        }
        return out.isZero() ? null : out;
    }

    // ---- persistence (config/theripunchy-placements.json) ---------------------------------

    /**
     * Replaces the stored offsets with those in the file. A missing file leaves none; on a read
     * error only the entries read so far are kept and a warning is logged.
     */
    public static void load() {
        // Cleared first so keys removed from the file do not survive a reload.
        PLACEMENTS.clear();
        Path path = file();
        if (!Files.exists(path)) return;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // An empty file parses to null and leaves the map empty.
            if (root == null) return;
            for (String key : root.keySet()) {
                // Keys are not checked against WEAPONS; fields absent from an entry stay 0, and a
                // malformed entry throws into the catch below.
                Placement p = GSON.fromJson(root.get(key), Placement.class);
                if (p != null) PLACEMENTS.put(key, p);
            }
        } catch (IOException | RuntimeException e) {
            TheriPunchy.LOG.warn("[{}] Could not read {}", TheriPunchy.MOD_ID, path, e);
        }
    }

    /**
     * Saves the non-zero offsets.
     */
    public static void save() {
        // Zero entries, such as those created by get, are left out of the file.
        JsonObject root = new JsonObject();
        PLACEMENTS.forEach((key, p) -> {
            if (!p.isZero()) root.add(key, GSON.toJsonTree(p));
        });
        Path path = file();
        try {
            // Creates the config directory if it is missing before opening the file.
            Files.createDirectories(path.getParent());
            // Opens with default options, so an existing file is truncated and fully rewritten.
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            TheriPunchy.LOG.warn("[{}] Could not save {}", TheriPunchy.MOD_ID, path, e);
        }
    }
}
