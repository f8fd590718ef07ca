/*
 * Injects at the head of Attachable.shouldBeUsed and forces false only when the context is first
 * person and PunchyCompat reports it takes over that entity, slot and item. In every other case
 * the original method decides.
 */
package com.fentarel.theripunchy.mixin;

import com.astemir.astemirlib.re.client.model.core.attachable.Attachable;
import com.astemir.astemirlib.re.client.model.core.attachable.AttachableContext;
import com.fentarel.theripunchy.PunchyCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In first person, declines the attachable when Punchy takes over the item, so only Punchy draws it.
 */
@Mixin(value = Attachable.class, remap = false)
public abstract class AttachableMixin {

    @Inject(method = "shouldBeUsed", at = @At("HEAD"), cancellable = true)
    private void theripunchy$leaveFirstPersonClawsToPunchy(AttachableContext context, CallbackInfoReturnable<Boolean> cir) {
        // A null context is skipped rather than dereferenced.
        if (context != null
                && context.isFirstPerson()
                && PunchyCompat.takesOverFirstPerson(context.getEntity(), context.getSlot(), context.getItemStack())) {
            cir.setReturnValue(false);
        }
    }
}
