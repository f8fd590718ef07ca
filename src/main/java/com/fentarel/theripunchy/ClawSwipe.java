/*
 * Copies the main claw's swing onto the off-hand claw by recording and then replaying arm poses.
 * PunchyCompat's client tick calls startRecording when the combo reaches the main swing point and
 * startReplay when it reaches the off swing point. Punchy calls pose every frame for each arm.
 * Calls for the main arm add samples to RECORDED. Calls for the other arm, once a replay has
 * started, write an interpolated, mirrored pose into dest and return a blend weight. The shared
 * static state is the sample list, the two rest matrices, mainIsLeft and the two start times, and
 * all of it is read from the client thread.
 */
package com.fentarel.theripunchy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;

import punchy.api.PunchyApi;

/**
 * Plays one claw's own swing onto the other claw.
 *
 * <p>The main hand's swing is <b>recorded</b>: each frame we capture where that arm sits, as a
 * <b>delta from its rest pose</b>. At the off-hand's swing time that delta is <b>replayed</b>,
 * mirrored and re-based onto the off-hand's own rest. The mirror is a scale of {@code -1} on X
 * applied on both sides of the delta, so the same operation maps either arm onto the other.
 */
public final class ClawSwipe {

    /** Optional sink for per-frame diagnostic lines; null when unused. */
    public static Consumer<String> debug;

    private ClawSwipe() {}

    // Reflection across the X axis. The same matrix maps either side to the other.
    private static final Matrix4f MIRROR = new Matrix4f().scaling(-1.0f, 1.0f, 1.0f);

    /**
     * One recorded frame: its seconds since recording began, and the main arm's pose relative to
     * MAIN_REST, so that MAIN_REST times delta reproduces the pose at that moment.
     */
    private record Sample(float time, Matrix4f delta) {}

    /**
     * The first frame more than 1.3 s after recording began switches recording off. The replay is
     * additionally capped at MAX_REPLAY_SECONDS.
     */
    private static final float MAX_RECORD_SECONDS = 1.3f;
    /**
     * The replay reaches full weight 0.08 s after it starts and begins fading 0.35 s before its
     * span ends.
     */
    private static final float BLEND_OUT_SECONDS = 0.35f;
    private static final float BLEND_IN_SECONDS  = 0.08f;
    private static final float MAX_REPLAY_SECONDS = 1.05f;

    private static final List<Sample> RECORDED = new ArrayList<>();

    // The main arm's rest pose, captured once when recording begins; recorded deltas are
    // measured from it.
    private static final Matrix4f MAIN_REST = new Matrix4f();
    // The off-hand's rest pose, captured once when the replay starts; the replayed swing is
    // re-based onto it.
    private static final Matrix4f OFF_REST  = new Matrix4f();

    /**
     * A negative value means "not running". record and pose test the sign instead of keeping
     * separate flags.
     */
    private static float recordStart = -1f;
    private static float replayStart = -1f;
    /**
     * Set by startRecording. pose treats calls for this arm as recording and calls for the other
     * arm as replay.
     */
    private static boolean mainIsLeft;

    /** The local player's age in seconds, advancing smoothly between game ticks. */
    private static float now(float partialTick) {
        var player = Minecraft.getInstance().player;
        // For example, tickCount 40 with partialTick 0.5 gives 2.025 s. With no player the result
        // is 0.
        return player == null ? 0 : (player.tickCount + partialTick) / 20.0f;
    }

    /** Punchy has started animating the main arm: capture its pose. */
    static void startRecording(LocalPlayer player) {
        mainIsLeft = player.getMainArm() == HumanoidArm.LEFT;
        // If Punchy cannot report the arm, recording is switched off and the earlier samples are
        // left in place.
        if (!PunchyApi.armMatrix(mainIsLeft, MAIN_REST)) {
            recordStart = -1f;
            return;
        }

        // replayStart is cleared together with the list, so pose never samples an emptied list in
        // the middle of a replay.
        RECORDED.clear();
        recordStart = now(0);
        replayStart = -1f;
    }

    /** The off-hand's swing has just started: hand over to the recording. */
    static void startReplay() {
        // At least two samples are needed to interpolate. Otherwise the off-hand keeps Punchy's
        // own pose.
        if (RECORDED.size() < 2) return;
        if (!PunchyApi.armMatrix(!mainIsLeft, OFF_REST)) return;

        // Taking the current frame's partial tick makes the elapsed time in pose start near zero
        // on this frame.
        replayStart = now(
                Minecraft.getInstance().getTimer()
                        .getGameTimeDeltaPartialTick(true));
    }

    /** Stops any recording or replay in progress. */
    static void reset() {
        recordStart = -1f;
        replayStart = -1f;
    }

    /**
     * The external-pose hook. Replays the recorded swing onto the claw Punchy does not animate.
     * Calls for the main arm only record; they and every call outside a replay return 0 so
     * Punchy's own pose is left alone.
     */
    static float pose(Object carrier, boolean leftArm, float partialTick, Matrix4f dest) {
        // A weight of 0 for other entities, or with syncing off, leaves Punchy's pose untouched.
        if (carrier != Minecraft.getInstance().player
                || !ClawConfig.enabled()
                || !ClawConfig.SYNC_ATTACKS.get()) return 0;

        float t = now(partialTick);

        if (leftArm == mainIsLeft) {
            record(t);
            return 0; // Punchy draws the swinging arm itself
        }

        // No replay is running, so only the off arm's current matrix is logged.
        if (replayStart < 0) {
            if (debug != null) {
                Matrix4f m = new Matrix4f();
                PunchyApi.armMatrix(leftArm, m);
                debug.accept(String.format("free t=%.3f pos=(%.3f, %.3f, %.3f) m00=%.3f m11=%.3f",
                        t, m.m30(), m.m31(), m.m32(), m.m00(), m.m11()));
            }
            return 0;
        }

        // If the last sample is at 1.2 s, span is min(1.05, 1.2) = 1.05. Before the start the call
        // returns 0 and keeps the replay. Past the end the replay is cancelled.
        float e = t - replayStart;
        // Replay no longer than the recording, and never past MAX_REPLAY_SECONDS.
        float span = Math.min(MAX_REPLAY_SECONDS, RECORDED.get(RECORDED.size() - 1).time());
        if (e < 0 || e > span) {
            if (e > span) replayStart = -1f;
            return 0;
        }

        Matrix4f delta = sample(e);

        // Mirror, then re-base onto the OFF-hand's rest: destination = OFF_REST * mirror * delta * mirror.
        Matrix4f toReal = new Matrix4f(MIRROR).mul(delta).mul(MIRROR);
        dest.set(OFF_REST).mul(toReal);

        // Blend in and out so the arm does not jump at either end of the replay.
        float w = Math.min(
                smooth(e / BLEND_IN_SECONDS),
                span - e >= BLEND_OUT_SECONDS ? 1f : smooth((span - e) / BLEND_OUT_SECONDS));

        if (debug != null) {
            // Logs the arm's current matrix from Punchy next to the one just written.
            Matrix4f actual = new Matrix4f();
            PunchyApi.armMatrix(leftArm, actual);
            debug.accept(String.format("replay t=%.3f e=%.3f w=%.2f dest=(%.3f, %.3f, %.3f) actualPrev=(%.3f, %.3f, %.3f)",
                    t, e, w, dest.m30(), dest.m31(), dest.m32(),
                    actual.m30(), actual.m31(), actual.m32()));
        }
        return w;
    }

    private static void record(float t) {
        if (recordStart < 0) return;
        float e = t - recordStart;
        // Measured from the swing's start; stop recording once it runs too long.
        if (e > MAX_RECORD_SECONDS) { recordStart = -1f; return; }

        Matrix4f now = new Matrix4f();
        // A frame where Punchy reports no matrix adds no sample.
        if (!PunchyApi.armMatrix(mainIsLeft, now)) return;

        // Samples must be strictly increasing in time.
        if (!RECORDED.isEmpty() && e <= RECORDED.get(RECORDED.size() - 1).time()) return;

        // Computes MAIN_REST inverse times now, so the replay can swap MAIN_REST for OFF_REST.
        Matrix4f delta = new Matrix4f(MAIN_REST).invert().mul(now);
        RECORDED.add(new Sample(e, delta));
    }

    private static float smooth(float x) {
        x = Math.max(0, Math.min(1, x));
        // Smoothstep on x clamped to [0, 1]. For example, 0.5 maps to 0.25 × 2 = 0.5.
        return x * x * (3 - 2 * x);
    }

    /** The recorded delta at {@code elapsed}, linearly interpolated between the bracketing samples. */
    private static Matrix4f sample(float elapsed) {
        // With samples at 0.10 and 0.20, elapsed 0.15 gives k = 0.5. An elapsed time before the
        // first sample matches it at once with a zero span, which gives k = 1.
        Sample prev = RECORDED.get(0);
        for (Sample s : RECORDED) {
            if (s.time() >= elapsed) {
                float span = s.time() - prev.time();
                // Guard against a zero-length span.
                float k = span <= 1e-5f ? 1f : (elapsed - prev.time()) / span;
                return new Matrix4f(prev.delta()).lerp(s.delta(), k);
            }
            prev = s;
        }
        // Past the last sample, the last delta is held.
        return new Matrix4f(prev.delta());
    }
}
