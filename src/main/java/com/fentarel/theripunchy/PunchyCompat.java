/*
 * Connects the claws and other weapons to Punchy. register installs hooks that draw claws and
 * weapons on the arm, hide or replace flat items, show the off arm, show held claws in an empty
 * hand, route arm poses to ClawSwipe, and classify and remap weapon clips. Each client tick,
 * onClientTick first advances a delayed melee swing queued by onCustomAttack. It then polls the
 * claws' combo tick, starting a recording and a main-hand Punchy attack at one tick and the
 * off-hand replay at another. Any Punchy failure sets apiBroken. After that, both
 * takesOverFirstPerson methods return false and AstemirLib keeps drawing in first person.
 */
package com.fentarel.theripunchy;

import com.astemir.astemirlib.re.common.action.ActionState;
import com.astemir.astemirlib.re.common.action.SyncedActionHolder;
import com.eternal_creations.archies_dino_mod.common.items.weapon.TherimossClawsItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import punchy.api.PunchyApi;

/**
 * The bridge to Punchy's API: draws the claws and other weapons on Punchy's first-person arms,
 * and drives Punchy's swings from the claws' combo.
 */
public final class PunchyCompat {

    private PunchyCompat() {}

    private static final String ID = TheriPunchy.MOD_ID;

    /**
     * Set only after every hook has been installed without throwing.
     */
    private static boolean registered;
    /** Sticky: once Punchy's API has failed, fall back to AstemirLib rather than retry forever. */
    private static boolean apiBroken;
    /** Last observed {@code ActionState} tick, to detect the swing crossing a sync point. */
    private static int lastComboTick = -1;
    /** A melee swing waiting out its delay. -1 = none. */
    private static int pendingSwingTicks = -1;
    /**
     * The hand and the Item captured by onCustomAttack. tickPendingSwing checks the hand still
     * holds that Item.
     */
    private static InteractionHand pendingSwingHand;
    private static Item pendingSwingItem;

    /** Registers this mod's hooks with Punchy's API, once. */
    static void register() {
        if (registered) return;
        try {
            PunchyApi.drawOnArm(ID, ClawArmRenderer::draw);
            PunchyApi.drawOnArm("theripunchy_weapons", WeaponCompat::draw);
            // Returning true hides the flat item. The checks run in order: claws, then the lamp,
            // then a weapon in one of the player's slots.
            PunchyApi.drawItem(ID, draw -> {
                if (!ClawConfig.enabled() || !ClawConfig.HIDE_FLAT_ITEM.get()) return false;

                // Claws are drawn on the arm, so their flat item is hidden.
                if (ClawItems.isClaws(draw.stack())) return true;
                if (LampRenderer.isAmberLamp(draw.stack())) return LampRenderer.draw(draw);
                if (!(draw.player() instanceof Player player)) return false;
                var slot = WeaponCompat.slotHolding(player, draw.stack());
                // A weapon is hidden only when this mod takes over its first-person drawing.
                if (slot == null || !takesOverFirstPerson(player, slot, draw.stack())) return false;

                // Weapons we take over are hidden; some are drawn in an item frame instead.
                if (WeaponCompat.useItemFrame(player.getItemBySlot(slot))) WeaponCompat.drawInItemFrame(draw, player, slot);
                return true;
            });
            PunchyApi.offArmVisibility(ID, player -> {
                // Returns only TRUE or null, never FALSE.
                if (!ClawConfig.enabled() || !ClawConfig.SHOW_OFF_ARM.get()) return null;
                boolean hasClaws = player instanceof Player p
                        && !ClawItems.heldClaws(p).isEmpty();
                return hasClaws ? Boolean.TRUE : null;
            });
            // An empty hand shows the held claws, so both arms look alike.
            PunchyApi.heldItemLook(ID, (player, hand, current) -> {
                if (!ClawConfig.enabled() || !ClawConfig.MIRROR_OFF_HAND.get()) return null;
                if (!(player instanceof Player p)) return null;
                // A hand that already holds something keeps its own look.
                if (current instanceof ItemStack s && !s.isEmpty()) return null;

                ItemStack claws = ClawItems.heldClaws(p);
                return claws.isEmpty() ? null : claws;
            });
            // Record one swing and replay it onto the other arm (see ClawSwipe).
            PunchyApi.externalArmPose(ID, ClawSwipe::pose);

            // Returns null for every stack while the mod or other weapons are disabled in the
            // config.
            PunchyApi.itemKind(ID, stack -> ClawConfig.enabled() && ClawConfig.OTHER_WEAPONS.get()
                    ? WeaponCompat.kindFor(stack) : null);
            PunchyApi.remapClips(ID, WeaponCompat::remapClip);

            registered = true;
            TheriPunchy.LOG.info("[{}] Hooked into Punchy API v{}", ID, PunchyApi.version());
        } catch (LinkageError | RuntimeException e) {
            // Keep the AstemirLib renderer rather than failing on first use.
            apiBroken = true;
            TheriPunchy.LOG.error("[{}] Could not hook into Punchy's API; claws will render the AstemirLib way.", ID, e);
        }
    }

    /** Whether AstemirLib should stop drawing these claws itself in first person. */
    public static boolean takesOverFirstPerson(Object stack) {
        // False until register has succeeded, and permanently false once apiBroken is set.
        if (!registered || apiBroken || !ClawConfig.enabled() || !ClawItems.isClaws(stack)) return false;
        return punchyActive();
    }

    /**
     * Whether AstemirLib's own renderer must yield for {@code stack} in {@code slot}. Claws yield
     * when Punchy is active; an attachable weapon yields too, but only while other weapons are
     * enabled in the config.
     */
    public static boolean takesOverFirstPerson(LivingEntity entity,
                                               EquipmentSlot slot,
                                               Object stack) {
        // Claws take the one-argument path, so the OTHER_WEAPONS setting never affects them.
        if (ClawItems.isClaws(stack)) return takesOverFirstPerson(stack);
        if (!registered || apiBroken || !ClawConfig.enabled()) return false;
        if (!ClawConfig.OTHER_WEAPONS.get()) return false;
        return WeaponCompat.isAttachableWeapon(entity, slot) && punchyActive();
    }

    /**
     * Queues a Punchy swing for an attack with a non-claw weapon, when Punchy draws that weapon
     * in first person.
     */
    public static void onCustomAttack(Player player,
                                       ItemStack stack,
                                       InteractionHand hand) {
        // Only client-side attacks queue a swing.
        if (player == null || !player.level().isClientSide()) return;
        // Claws are driven by their combo in onClientTick.
        if (ClawItems.isClaws(stack)) return;
        if (!ClawConfig.SYNC_ATTACKS.get()) return;
        // Only the local player's attacks queue a swing, and only with a weapon Punchy draws.
        if (player != Minecraft.getInstance().player
                || !takesOverFirstPerson(player, WeaponCompat.slotFor(hand), stack)) return;

        // There is one pending slot, so a newer attack replaces a swing that is still waiting.
        pendingSwingHand = hand;
        pendingSwingItem = stack.getItem();

        // Fire after the configured delay in ticks; 0 or less fires immediately.
        pendingSwingTicks = ClawConfig.MELEE_SWING_DELAY.get();
        if (pendingSwingTicks <= 0) firePendingSwing(player);
    }

    private static void tickPendingSwing(LocalPlayer player) {
        if (pendingSwingTicks < 0) return;
        // The item in that hand changed: drop the swing.
        if (player == null || !player.getItemInHand(pendingSwingHand).is(pendingSwingItem)) {
            pendingSwingTicks = -1;
            return;
        }
        // The hand and Item check above runs first, so a swing never fires for an item that has
        // left the hand.
        if (--pendingSwingTicks <= 0) firePendingSwing(player);
    }

    private static void firePendingSwing(Player player) {
        // The pending state is cleared before the call, so a failing call is not retried on later
        // ticks.
        pendingSwingTicks = -1;
        try {
            PunchyApi.attack(pendingSwingHand == InteractionHand.MAIN_HAND, false);
        } catch (LinkageError | RuntimeException e) {
            apiBroken = true;
            TheriPunchy.LOG.error("[{}] Punchy attack API failed.", ID, e);
        }
    }

    /** Whether Punchy will draw the first-person arm. */
    private static boolean punchyActive() {
        try {
            // Also called from takesOverFirstPerson on each check, so one failure stops every
            // later call.
            return PunchyApi.isActive();
        } catch (LinkageError | RuntimeException e) {
            // Remember the failure and stand down rather than throw every frame.
            apiBroken = true;
            TheriPunchy.LOG.error("[{}] Punchy API failed; falling back to AstemirLib first-person claws.", ID, e);
            return false;
        }
    }

    /** Fired once per client tick by {@link TheriPunchy}. Advances the pending swing and
     *  polls the claws' combo to sync Punchy's swings with it. */
    static void onClientTick() {
        var player = Minecraft.getInstance().player;

        // Runs before the player check because tickPendingSwing handles a null player itself.
        tickPendingSwing(player);

        // Every early exit resets lastComboTick, so the next combo's sync points are measured from
        // −1.
        if (player == null || !ClawConfig.SYNC_ATTACKS.get()) {
            lastComboTick = -1;
            return;
        }
        if (!takesOverFirstPerson(ClawItems.heldClaws(player))) {
            lastComboTick = -1;
            return;
        }
        // The combo is observed by polling the player's synced action state.
        if (!(player instanceof SyncedActionHolder holder)) {
            lastComboTick = -1;
            return;
        }
        ActionState combo = holder.getActionByType(TherimossClawsItem.ATTACK);
        if (combo == null || !combo.isActive()) {
            lastComboTick = -1;
            return;
        }

        int tick = combo.getTickCount();
        // A falling tick count means a new combo began, so the crossings start again from −1.
        if (tick < lastComboTick) lastComboTick = -1; // a fresh combo started

        try {
            // startRecording reads the rest pose before attack starts the swing, and the
            // recording's deltas are measured from that pose.
            if (crossed(lastComboTick, tick, ClawConfig.MAIN_SWING_TICK.get())) {
                // Punchy animates the main hand right now; capture what it did.
                ClawSwipe.startRecording(player);
                PunchyApi.attack(true, false);
            }
            // If both points are crossed in one poll, the recording has no samples yet and
            // startReplay does nothing.
            if (crossed(lastComboTick, tick, ClawConfig.OFF_SWING_TICK.get())) {
                // Replay that recording onto the off-hand.
                ClawSwipe.startReplay();
            }
        } catch (LinkageError | RuntimeException e) {
            apiBroken = true;
            TheriPunchy.LOG.error("[{}] Punchy attack API failed.", ID, e);
        }
        // Updated even after a failure, so the same crossing is not handled twice.
        lastComboTick = tick;
    }

    /** True when the combo reached {@code at} since the last poll. */
    private static boolean crossed(int last, int now, int at) {
        // Comparing last and now catches a sync point even when ticks are skipped. For example,
        // last 4 and now 6 cross 5, but last 5 and now 6 do not. The starting value −1 lets a sync
        // point at 0 fire.
        return last < at && now >= at;
    }
}
