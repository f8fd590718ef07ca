/*
 * Plays the host's part on the stand-ins in stubs/: starts the mod as NeoForge does, reloads
 * resources, registers the ec_ad items, puts a local player in a client world, runs client ticks
 * and calls Punchy's hooks each frame as Punchy does, splices the mixins' handlers as Mixin does,
 * and opens the config screen as the Mods list does, printing what comes back.
 *
 * mvn -B compile exec:java -Dexec.args="<resource folder> <main-hand item> [<off-hand item>]"
 */
package example;

import com.astemir.astemirlib.re.client.model.core.attachable.Attachable;
import com.astemir.astemirlib.re.client.model.core.attachable.AttachableContext;
import com.astemir.astemirlib.re.client.model.render.renderer.AstemirAttachableRenderer;
import com.astemir.astemirlib.re.common.action.ActionState;
import com.astemir.astemirlib.re.common.action.SyncedActionHolder;
import com.astemir.astemirlib.re.common.world.item.ItemCombatAction;
import com.eternal_creations.archies_dino_mod.common.items.weapon.TherimossClawsItem;
import com.fentarel.theripunchy.ClawGloveModel;
import com.fentarel.theripunchy.TheriPunchy;
import com.fentarel.theripunchy.mixin.AttachableMixin;
import com.fentarel.theripunchy.mixin.ItemCombatActionMixin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LanternBlock;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.api.PunchyApi;

/**
 * Holds the state of one run: the mod's container, the reload listeners collected by start, and
 * the mixins the config lists. start must come before reload, and spawn before tick or any draw,
 * pose or splice call, since those read the player from Minecraft.getInstance().
 */
public final class Host {

    /** The local player; AstemirLib gives players their synced actions, here the claws' combo. */
    public static final class ClientPlayer extends LocalPlayer implements SyncedActionHolder {

        /**
         * One ActionState is returned on every lookup, so tick() advancing it and the mod reading
         * it through getActionByType see the same progress.
         */
        public final ActionState clawCombo = new ActionState(20);

        ClientPlayer() {
            // Each player builds its own Level, which spawn then also installs as Minecraft's
            // level.
            super(new Level(true));
        }

        @Override
        public ActionState getActionByType(String type) {
            return TherimossClawsItem.ATTACK.equals(type) ? clawCombo : null;
        }
    }

    /**
     * The mod receives this container when it is built in start, and openConfig later asks it for
     * the config-screen factory.
     */
    public static final ModContainer CONTAINER = new ModContainer(TheriPunchy.MOD_ID);
    /**
     * Filled by start. A second start appends that run's listeners after the first run's instead
     * of replacing them, so reload then runs both sets.
     */
    private static final List<SimplePreparableReloadListener<?>> LISTENERS = new ArrayList<>();
    private static final int LIGHT = 0xF000F0;
    /**
     * Read while Host is first initialised, so a missing or malformed theripunchy.mixins.json
     * fails on first use of Host rather than inside a later atHead call.
     */
    private static final Set<String> MIXINS = listedMixins();

    private Host() {
    }

    /** Constructs the mod in that game folder, registers the ec_ad items, then runs client setup. */
    public static void start(Path gameDir) {
        // Paths are fixed before the mod is built, so the config folder it loads and saves
        // placements in lies under gameDir. JobsTest relies on this when it writes
        // config/theripunchy-placements.json there beforehand.
        FMLPaths.loadAbsolutePaths(gameDir);
        IEventBus modBus = BusBuilder.builder().build();
        // The mod is handed modBus here, so the two events posted below reach only handlers it
        // added during this call.
        new TheriPunchy(modBus, CONTAINER);
        // Items are registered after construction but before client setup, so work done during
        // setup can already find the ec_ad items.
        registerItems();
        // runEnqueuedWork runs the work that setup handlers queued on the event, synchronously,
        // before the reload listeners are collected.
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        // Only collects the listeners; nothing is loaded until reload is called with a resource
        // folder.
        LISTENERS.addAll(modBus.post(new RegisterClientReloadListenersEvent()).getListeners());
    }

    private static void registerItems() {
        // Registers eight ec_ad items: two claw variants as TherimossClawsItem, a lamp as a
        // BlockItem over a LanternBlock, and five weapons as plain Items. Every item except the
        // lamp also gets an Attachable.
        for (String claws : List.of("theri_claw_iron", "theri_claw_copper")) {
            Attachable.register(BuiltInRegistries.ITEM.register(id(claws), new TherimossClawsItem()), new Attachable());
        }
        BuiltInRegistries.ITEM.register(id("amber_lamp"), new BlockItem(new LanternBlock()));
        for (String weapon : List.of("lush_mace", "chorus_scythe", "scorching_horn", "rib_bow", "sculk_bow")) {
            Attachable.register(BuiltInRegistries.ITEM.register(id(weapon), new Item()), new Attachable());
        }
    }

    private static ResourceLocation id(String path) {
        // Every registered id uses the ec_ad namespace; id("rib_bow") gives ec_ad:rib_bow, the
        // full form that stack() and spawn expect back.
        return ResourceLocation.fromNamespaceAndPath("ec_ad", path);
    }

    /** A stack of the registered item with that id; null gives the empty stack. */
    public static ItemStack stack(String id) {
        // Ids are parsed as namespace:path, such as ec_ad:lush_mace, not the bare paths that
        // registerItems uses.
        return id == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /** Runs every registered reload listener on a folder of <namespace>/<path> resources. */
    public static void reload(Path resources) {
        // Both executors are Runnable::run, so preparation and apply run on the calling thread,
        // and join waits for each. Listeners therefore finish one after another, in registration
        // order, before reload returns.
        for (SimplePreparableReloadListener<?> listener : LISTENERS) {
            listener.reload(new ResourceManager(resources), Runnable::run, Runnable::run).join();
        }
    }

    /** Puts a new local player, holding these items, in a client world. */
    public static ClientPlayer spawn(String mainHand, String offHand) {
        // Replaces any earlier player in the Minecraft singleton, so the hooks and tick always act
        // on the latest spawn. A null id leaves that hand empty.
        ClientPlayer player = new ClientPlayer();
        player.setItemSlot(EquipmentSlot.MAINHAND, stack(mainHand));
        player.setItemSlot(EquipmentSlot.OFFHAND, stack(offHand));
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().level = player.level();
        return player;
    }

    /** One client tick: the player and its actions tick, then the tick event is posted. */
    public static void tick() {
        // Needs a prior spawn: with no player the cast gives null and the next line throws.
        ClientPlayer player = (ClientPlayer) Minecraft.getInstance().player;
        // Player state moves first, so handlers of the tick event see this tick's tickCount and
        // combo progress.
        player.tickCount++;
        player.clawCombo.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Punchy drawing one first-person arm through the drawOnArm hook with that id. */
    public static MultiBufferSource drawArm(String hook, boolean leftArm, boolean slim) {
        Minecraft mc = Minecraft.getInstance();
        // A fresh PlayerModel is baked on every call, and the chosen arm part is passed together
        // with the whole model.
        PlayerModel<?> model = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), slim);
        MultiBufferSource sink = new MultiBufferSource();
        // The hook is looked up by id, so an id no one registered makes get return null and the
        // call throw. The partial tick comes from the timer, so set getTimer().partialTick first
        // to draw between ticks.
        PunchyApi.ARM_DRAWS.get(hook).accept(new PunchyApi.ArmDraw(mc.player, new PoseStack(), sink, leftArm, slim,
                leftArm ? model.leftArm : model.rightArm, model, LIGHT, 0, mc.getTimer().partialTick));
        // The sink holds whatever the hook drew; an empty buffers map means it drew nothing, as
        // FallbackTest checks.
        return sink;
    }

    /** Punchy drawing a held item through the mod's drawItem hook; true hides the flat item. */
    public static boolean drawItem(ItemStack stack, boolean leftArm, String displayContext, MultiBufferSource sink) {
        Minecraft mc = Minecraft.getInstance();
        PoseStack pose = new PoseStack();
        // Only the mod's own hook is called. The last argument is a copy of the pose's matrix
        // taken before the hook runs, so it keeps the starting transform even if the hook pushes
        // onto pose.
        return PunchyApi.ITEM_DRAWS.get(TheriPunchy.MOD_ID).test(new PunchyApi.ItemDraw(mc.player, stack, pose, sink,
                displayContext, leftArm, LIGHT, 0, mc.getTimer().partialTick, new Matrix4f(pose.last().pose())));
    }

    /** Punchy asking the mod's external arm pose for one arm. */
    public static float armPose(boolean leftArm, Matrix4f dest) {
        Minecraft mc = Minecraft.getInstance();
        // The pose is written into dest, and the returned float is what main prints as the off-arm
        // replay weight.
        return PunchyApi.ARM_POSES.get(TheriPunchy.MOD_ID).pose(mc.player, leftArm, mc.getTimer().partialTick, dest);
    }

    /** Attachable.shouldBeUsed with AttachableMixin spliced at its head. */
    public static boolean shouldBeUsed(Attachable attachable, AttachableContext context) {
        // The callback is cancellable, so the head handler may cancel and supply its own answer;
        // only then is that answer used, and otherwise the real shouldBeUsed runs.
        CallbackInfoReturnable<Boolean> info = new CallbackInfoReturnable<>("shouldBeUsed", true);
        // The empty anonymous subclass gives atHead the mixin class as its superclass and an
        // instance to invoke the handler on.
        atHead(new AttachableMixin() { }, info, context);
        return info.isCancelled() ? info.getReturnValue() : attachable.shouldBeUsed(context);
    }

    /** ItemCombatAction.startAttack with ItemCombatActionMixin spliced at its head. */
    public static void startAttack(ItemCombatAction action, Player player, ItemStack stack, InteractionHand hand) {
        // This CallbackInfo is not cancellable, and the real startAttack runs once the handler
        // returns.
        atHead(new ItemCombatActionMixin() { }, new CallbackInfo("startAttack", false), player, stack, hand);
        action.startAttack(player, stack, hand);
    }

    /** Runs the mixin's @Inject handler, as Mixin splices it, when the mod's mixin config lists the mixin. */
    private static void atHead(Object instance, CallbackInfo info, Object... args) {
        // The mixin is found through the instance's superclass, so callers must pass a direct
        // subclass of the mixin class.
        Class<?> mixin = instance.getClass().getSuperclass();
        // A mixin the config does not list is skipped entirely, matching a launch that never
        // applies it.
        if (!MIXINS.contains(mixin.getName())) {
            return;
        }
        try {
            // Every @Inject method on the class is invoked, with the target's arguments followed
            // by info, so each handler's parameters must follow that order. getDeclaredMethods
            // gives no fixed order when there are several.
            for (Method handler : mixin.getDeclaredMethods()) {
                if (handler.isAnnotationPresent(Inject.class)) {
                    // Copying into an array one longer leaves the last slot for info, where Mixin
                    // places the callback parameter.
                    Object[] all = Arrays.copyOf(args, args.length + 1);
                    all[args.length] = info;
                    // setAccessible allows private handlers to be invoked.
                    handler.setAccessible(true);
                    handler.invoke(instance, all);
                }
            }
        } catch (ReflectiveOperationException e) {
            // An exception thrown by the handler itself arrives as InvocationTargetException and
            // is wrapped here too, so it surfaces as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** The mixin classes the mod's mixin config lists, read once as Mixin does at launch. */
    private static Set<String> listedMixins() {
        // Only the client array is read. Each name is joined to the config's package, so package
        // com.fentarel.theripunchy.mixin with entry AttachableMixin gives
        // com.fentarel.theripunchy.mixin.AttachableMixin, the same form Class.getName returns in
        // atHead.
        try (Reader reader = new InputStreamReader(
                Host.class.getResourceAsStream("/theripunchy.mixins.json"), StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();
            Set<String> listed = new HashSet<>();
            for (JsonElement name : config.getAsJsonArray("client")) {
                listed.add(config.get("package").getAsString() + "." + name.getAsString());
            }
            return listed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the mod's config screen as the Mods list does. */
    public static Screen openConfig() {
        // orElseThrow fails if the mod registered no config-screen factory. The factory is given
        // null as the parent, and the screen becomes Minecraft's current one, which render and
        // click then act on.
        Screen screen = CONTAINER.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(CONTAINER, null);
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    /** The text and items the open screen draws. */
    public static List<String> render() {
        GuiGraphics graphics = new GuiGraphics();
        // Each call renders one frame into a fresh GuiGraphics, with the mouse at 0,0 and partial
        // tick 0, so the list holds only that frame's output. It throws if no screen is open.
        Minecraft.getInstance().screen.render(graphics, 0, 0, 0F);
        return graphics.drawn;
    }

    /** Clicks the widget whose text starts with label, at that fraction of its width. */
    public static void click(String label, double along) {
        Screen screen = Minecraft.getInstance().screen;
        // The first child in children() order whose text starts with label wins, so a short label
        // can match an earlier widget.
        for (AbstractWidget widget : screen.children()) {
            if (widget.getMessage().getString().startsWith(label)) {
                // Clicks are kept 4 pixels in from each side: for a widget at x 10 that is 100
                // wide, along 0.5 gives 10 + 4 + 0.5 × 92 = 60. The y is one pixel below the top,
                // and button 0 is the left button.
                screen.mouseClicked(widget.getX() + 4 + along * (widget.getWidth() - 8), widget.getY() + 1, 0);
                return;
            }
        }
        throw new IllegalArgumentException("No widget " + label);
    }

    private static int vertices(MultiBufferSource sink) {
        // Sums positions across every buffer in the sink; an untouched sink gives 0.
        return sink.buffers.values().stream().mapToInt(buffer -> buffer.positions.size()).sum();
    }

    /**
     * Runs one fixed scenario and prints each result. args[0], the resource folder, is required,
     * and the item ids are optional, leaving a hand empty when absent.
     */
    public static void main(String[] args) throws IOException {
        // The path is relative to the working directory, so the placements file read at the end is
        // saved under target/run.
        Path gameDir = Path.of("target", "run");
        start(gameDir);
        System.out.println("[start] Punchy hooks: drawOnArm " + PunchyApi.ARM_DRAWS.keySet() + ", drawItem "
                + PunchyApi.ITEM_DRAWS.keySet() + ", offArmVisibility " + PunchyApi.OFF_ARM_VISIBILITY.keySet()
                + ", heldItemLook " + PunchyApi.HELD_ITEM_LOOKS.keySet() + ", externalArmPose "
                + PunchyApi.ARM_POSES.keySet() + ", itemKind " + PunchyApi.ITEM_KINDS.keySet() + ", remapClips "
                + PunchyApi.CLIP_REMAPS.keySet() + "; reload listeners " + LISTENERS.size());

        // Resources are loaded before the player exists; running without args[0] throws
        // ArrayIndexOutOfBoundsException here.
        reload(Path.of(args[0]));
        ClientPlayer player = spawn(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // With an empty main hand the texture is looked up for theri_claw_iron; otherwise the held
        // item's path is used, so ec_ad:lush_mace asks for lush_mace.
        String texture = main.isEmpty() ? "theri_claw_iron" : BuiltInRegistries.ITEM.getKey(main.getItem()).getPath();
        System.out.println("[glove] right " + ClawGloveModel.INSTANCE.glove(false).size() + " quads, left "
                + ClawGloveModel.INSTANCE.glove(true).size() + " quads, texture for " + texture + ": "
                + ClawGloveModel.INSTANCE.texture(texture));
        System.out.println("[player] main hand " + BuiltInRegistries.ITEM.getKey(main.getItem()) + ", off hand "
                + BuiltInRegistries.ITEM.getKey(off.getItem()));

        // The main hand is paired with the right arm and the off hand with the left, each asked
        // through the spliced mixin.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            AttachableContext context = new AttachableContext();
            context.beginFirstPerson(player, slot, slot == EquipmentSlot.MAINHAND
                    ? HumanoidArm.RIGHT : HumanoidArm.LEFT, null);
            System.out.println("[astemirlib] first-person attachable used for " + slot + ": "
                    + shouldBeUsed(new Attachable(), context));
        }

        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            // Claws start their ATTACK action, and anything else, including an empty hand, starts
            // melee; both pass through the mixin splice first.
            String action = held.getItem() instanceof TherimossClawsItem ? TherimossClawsItem.ATTACK : "melee";
            startAttack(new ItemCombatAction(action), player, held, hand);
        }
        System.out.println("[attack] started with each hand; claws' combo active: " + player.clawCombo.isActive());
        Minecraft mc = Minecraft.getInstance();
        for (int t = 1; t <= 24; t++) {
            tick();
            float weight = 0F;
            // The off arm is sampled at partial ticks 0 and 0.5 and the larger weight is kept; the
            // main-arm result is not used.
            for (float partial : new float[]{0F, 0.5F}) {
                mc.getTimer().partialTick = partial;
                armPose(false, new Matrix4f());
                weight = Math.max(weight, armPose(true, new Matrix4f()));
            }
            // Reset so the arm draws below use whole-tick poses.
            mc.getTimer().partialTick = 0F;
            System.out.printf("[tick %2d] combo %s, Punchy attacks %s, claws %d/%d vertices (right/left), "
                            + "weapons on arm %d, off-arm replay weight %.2f%n", t,
                    player.clawCombo.isActive() ? player.clawCombo.getTickCount() : "-", PunchyApi.ATTACKS,
                    vertices(drawArm(TheriPunchy.MOD_ID, false, false)),
                    vertices(drawArm(TheriPunchy.MOD_ID, true, false)),
                    vertices(drawArm("theripunchy_weapons", false, false))
                            + vertices(drawArm("theripunchy_weapons", true, false)), weight);
        }
        System.out.println("[slim] claws on a slim right arm: "
                + vertices(drawArm(TheriPunchy.MOD_ID, false, true)) + " vertices");

        // The off hand is told apart by reference. With both hands empty both are ItemStack.EMPTY,
        // so the main-hand pass is also drawn as the left arm. The lamp count is the block
        // renderer's running total, not this item's share.
        for (ItemStack held : new ItemStack[]{main, off}) {
            String id = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
            int before = AstemirAttachableRenderer.INSTANCE.draws.size();
            boolean hidden = drawItem(held, held == off, null, new MultiBufferSource());
            System.out.println("[item " + id + "] flat item hidden: " + hidden + ", drawn in item frame: "
                    + (AstemirAttachableRenderer.INSTANCE.draws.size() - before) + ", lamp blocks drawn: "
                    + mc.getBlockRenderer().rendered.size() + ", idle kind: "
                    + PunchyApi.ITEM_KINDS.get(TheriPunchy.MOD_ID).apply(held) + ", clip interact -> "
                    + PunchyApi.CLIP_REMAPS.get(TheriPunchy.MOD_ID).apply("interact", held == main));
        }
        System.out.println("[offArmVisibility] " + PunchyApi.OFF_ARM_VISIBILITY.get(TheriPunchy.MOD_ID).apply(player));
        // An ItemStack result is printed by its id; anything else, including null, is printed as
        // is.
        for (ItemStack current : new ItemStack[]{off, ItemStack.EMPTY}) {
            Object look = PunchyApi.HELD_ITEM_LOOKS.get(TheriPunchy.MOD_ID).look(player, false, current);
            System.out.println("[heldItemLook] off hand holding " + BuiltInRegistries.ITEM.getKey(current.getItem())
                    + " shows " + (look instanceof ItemStack s ? BuiltInRegistries.ITEM.getKey(s.getItem()) : look));
        }

        // Walks the config screens: open the menu, enter the Theri Claws editor, move two sliders,
        // press H then space, leave with Done, and read back the saved placements. readString
        // throws if leaving the editor wrote no file.
        openConfig();
        System.out.println("[screen menu] " + render());
        click("Theri Claws", 0.5);
        System.out.println("[screen edit] " + render());
        click("Position X", 0.75);
        click("Rotation Y", 0.25);
        System.out.println("[screen edit, two sliders moved] " + render());
        mc.screen.keyPressed(GLFW.GLFW_KEY_H, 0, 0);
        System.out.println("[screen edit, H] " + render());
        mc.screen.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0);
        click("Done", 0.5);
        System.out.println("[screen back to menu] " + mc.screen.getTitle());
        Path saved = FMLPaths.CONFIGDIR.get().resolve("theripunchy-placements.json");
        System.out.println("[placements] " + saved + ":\n" + Files.readString(saved));
    }
}
