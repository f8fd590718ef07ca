/* Stand-in for the ec_ad mod's Therimoss claws item and the type of its attack combo action. */
package com.eternal_creations.archies_dino_mod.common.items.weapon;

import net.minecraft.world.item.Item;

public class TherimossClawsItem extends Item {

    public static final String ATTACK = "therimoss_claws_attack";
}
