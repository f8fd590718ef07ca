/*
 * Stand-in for Punchy's API: keeps the hooks other mods install, by id, so the host can call them
 * the way Punchy does each frame, and swings an arm on attack so that its matrix moves over the
 * following frames. Setting broken makes every call fail, as an incompatible Punchy would.
 */
package punchy.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;

public final class PunchyApi {

    /** One arm being drawn in first person. */
    public record ArmDraw(Object player, Object poseStack, Object sink, boolean leftArm, boolean slim,
                          Object armPart, Object playerModel, int light, int overlay, float partialTick) {
    }

    /** One held item being drawn in first person; drawMatrix is the pose it is drawn at. */
    public record ItemDraw(Object player, Object stack, Object poseStack, Object sink, String displayContext,
                           boolean leftArm, int light, int overlay, float partialTick, Matrix4f drawMatrix) {

        public Matrix4f matrix(Matrix4f dest) {
            return dest.set(drawMatrix);
        }
    }

    @FunctionalInterface
    public interface HeldItemLook {
        /** The stack to show in that hand instead of current, or null for no change. */
        Object look(Object player, boolean mainHand, Object current);
    }

    @FunctionalInterface
    public interface ArmPose {
        /** Writes a pose for the arm into dest and returns its blend weight; 0 leaves Punchy's pose. */
        float pose(Object carrier, boolean leftArm, float partialTick, Matrix4f dest);
    }

    public static final Map<String, Consumer<ArmDraw>> ARM_DRAWS = new LinkedHashMap<>();
    public static final Map<String, Predicate<ItemDraw>> ITEM_DRAWS = new LinkedHashMap<>();
    public static final Map<String, Function<Object, Boolean>> OFF_ARM_VISIBILITY = new LinkedHashMap<>();
    public static final Map<String, HeldItemLook> HELD_ITEM_LOOKS = new LinkedHashMap<>();
    public static final Map<String, ArmPose> ARM_POSES = new LinkedHashMap<>();
    public static final Map<String, Function<Object, String>> ITEM_KINDS = new LinkedHashMap<>();
    public static final Map<String, BiFunction<String, Boolean, String>> CLIP_REMAPS = new LinkedHashMap<>();

    /** Animation clips Punchy has loaded. */
    public static final Set<String> CLIPS = new HashSet<>(Set.of("idle", "attack", "interact", "use_horn"));
    /** The hand of each attack, true for the main hand. */
    public static final List<Boolean> ATTACKS = new ArrayList<>();
    public static boolean active = true;
    public static boolean broken;

    private static final float SWING_TICKS = 6F;
    /** Swing start per arm, right then left, in ticks; NaN when the arm has not swung. */
    private static final float[] SWING_START = {Float.NaN, Float.NaN};

    private PunchyApi() {
    }

    private static void check() {
        if (broken) {
            throw new IllegalStateException("Punchy API unavailable");
        }
    }

    public static String version() {
        check();
        return "1.0";
    }

    public static boolean isActive() {
        check();
        return active;
    }

    public static boolean clipExists(String clip) {
        check();
        return CLIPS.contains(clip);
    }

    public static void drawOnArm(String id, Consumer<ArmDraw> hook) {
        check();
        ARM_DRAWS.put(id, hook);
    }

    public static void drawItem(String id, Predicate<ItemDraw> hook) {
        check();
        ITEM_DRAWS.put(id, hook);
    }

    public static void offArmVisibility(String id, Function<Object, Boolean> hook) {
        check();
        OFF_ARM_VISIBILITY.put(id, hook);
    }

    public static void heldItemLook(String id, HeldItemLook hook) {
        check();
        HELD_ITEM_LOOKS.put(id, hook);
    }

    public static void externalArmPose(String id, ArmPose hook) {
        check();
        ARM_POSES.put(id, hook);
    }

    public static void itemKind(String id, Function<Object, String> hook) {
        check();
        ITEM_KINDS.put(id, hook);
    }

    public static void remapClips(String id, BiFunction<String, Boolean, String> hook) {
        check();
        CLIP_REMAPS.put(id, hook);
    }

    /** Swings the arm of that hand from now on. */
    public static void attack(boolean mainHand, boolean heavy) {
        check();
        boolean left = (Minecraft.getInstance().player.getMainArm() == HumanoidArm.LEFT) == mainHand;
        SWING_START[left ? 1 : 0] = now();
        ATTACKS.add(mainHand);
    }

    /** The arm's current matrix: its rest pose, turned by a swing in progress. False with no player. */
    public static boolean armMatrix(boolean leftArm, Matrix4f dest) {
        check();
        if (Minecraft.getInstance().player == null) {
            return false;
        }
        float side = leftArm ? -1F : 1F;
        dest.translation(side * 0.36F, -0.52F, -0.72F);
        float progress = (now() - SWING_START[leftArm ? 1 : 0]) / SWING_TICKS;
        if (progress >= 0F && progress < 1F) {
            float arc = (float) Math.sin(progress * Math.PI);
            dest.rotateX(-1.2F * arc).rotateY(side * 0.6F * arc);
        }
        return true;
    }

    private static float now() {
        var mc = Minecraft.getInstance();
        return mc.player.tickCount + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
