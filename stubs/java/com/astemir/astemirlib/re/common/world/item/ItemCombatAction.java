/* Stand-in for AstemirLib's ItemCombatAction: starting an attack starts the attacker's action of that type. */
package com.astemir.astemirlib.re.common.world.item;

import com.astemir.astemirlib.re.common.action.ActionState;
import com.astemir.astemirlib.re.common.action.SyncedActionHolder;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemCombatAction {

    private final String actionType;

    public ItemCombatAction(String actionType) {
        this.actionType = actionType;
    }

    public void startAttack(Player player, ItemStack stackInHand, InteractionHand hand) {
        ActionState state = player instanceof SyncedActionHolder holder ? holder.getActionByType(actionType) : null;
        if (state != null) {
            state.start();
        }
    }
}
