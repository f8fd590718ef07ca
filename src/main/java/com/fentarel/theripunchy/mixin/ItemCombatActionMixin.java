/*
 * Runs PunchyCompat.onCustomAttack at the head of ItemCombatAction.startAttack with the same
 * player, stack and hand.
 */
package com.fentarel.theripunchy.mixin;

import com.astemir.astemirlib.re.common.world.item.ItemCombatAction;
import com.fentarel.theripunchy.PunchyCompat;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the start of an EC:AD melee attack to Punchy, so the arm swings as soon as it begins.
 */
@Mixin(value = ItemCombatAction.class, remap = false)
public abstract class ItemCombatActionMixin {

    /**
     * Not cancellable, so the original startAttack always still runs after the call; the arm swing
     * is only added alongside it.
     */
    @Inject(method = "startAttack", at = @At("HEAD"))
    private void theripunchy$swingPunchyArm(Player player, ItemStack stackInHand, InteractionHand hand, CallbackInfo ci) {
        PunchyCompat.onCustomAttack(player, stackInHand, hand);
    }
}
