/*
 * Client-only entry point. The constructor loads weapon placements, registers the placement menu
 * as the config screen, and defers Punchy registration to client setup. It also reloads the glove
 * model with resources, calls PunchyCompat on every client tick, and can optionally start a
 * self-test.
 */
package com.fentarel.theripunchy;

import com.fentarel.theripunchy.gui.WeaponListScreen;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * A client-only <em>renderer</em> for AstemirLib claws.
 */
@Mod(value = TheriPunchy.MOD_ID, dist = Dist.CLIENT)
public final class TheriPunchy {

    public static final String MOD_ID = "theripunchy";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Wires the config screen, the Punchy hooks, the glove model reload and the client tick.
     */
    public TheriPunchy(IEventBus modEventBus, ModContainer container) {
        WeaponPlacements.load();

        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (mod, parent) -> new WeaponListScreen(parent));

        // enqueueWork runs register later on the main thread rather than during parallel setup.
        modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(PunchyCompat::register));
        // Reload the glove model along with client resources.
        modEventBus.addListener(
                RegisterClientReloadListenersEvent.class,
                event -> event.registerReloadListener(ClawGloveModel.INSTANCE));

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> PunchyCompat.onClientTick());

        // Set with -Dtheripunchy.selftest=true. The class is loaded by reflection, so if it is
        // absent only a warning is logged.
        if (Boolean.getBoolean("theripunchy.selftest")) {
            try {
                Class.forName("com.fentarel.theripunchy.selftest.SelfTest").getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                LOG.warn("Self-test requested but not available", e);
            }
        }
    }
}
