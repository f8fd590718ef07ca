/*
 * Exercises the claw glove model in two ways: through its reload path, and through the static
 * builder that turns cube JSON into quads. Each reload writes one model file into the temp folder
 * with TestModels. It then joins the listener, with both executors running inline, so every
 * assertion sees a finished load. MODEL is a single shared instance, so each test that reads it
 * reloads it first rather than relying on what an earlier test left behind. The geometry tests
 * skip the file format entirely and feed cubes straight to buildGlove.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GloveModelTest {

    static final ClawGloveModel MODEL = ClawGloveModel.INSTANCE;

    @TempDir
    Path folder;

    void reload(byte[] file) throws Exception {
        // The returned path is the resource root handed to ResourceManager, and the file lands
        // under it at ec_ad/models/attachable/therimoss_claws.astemirmodel, the file the
        // missing-file case deletes.
        MODEL.reload(new ResourceManager(TestModels.write(folder, file)), Runnable::run, Runnable::run).join();
    }

    static List<ClawGloveModel.Quad> build(String cubes) {
        // Wraps the given cube objects in a {"cubes":[...]} object, so one cube or a comma-joined
        // list can be checked without building a model file.
        return ClawGloveModel.buildGlove(JsonParser.parseString("{\"cubes\":[" + cubes + "]}").getAsJsonObject());
    }

    @Test
    void aBadOrMissingFileLeavesNothingToDraw() throws Exception {
        byte[] good = TestModels.model("ASTEMIR-MODEL-1", TestModels.GLOVES, "theri_claw_iron");
        // The first texture name's length follows the 15-byte header and the count.
        byte[] badLength = Arrays.copyOf(good, good.length);
        // The header "ASTEMIR-MODEL-1" is 15 bytes and the count takes 4 more, so the first name's
        // length starts at offset 19; it is overwritten here with -1.
        System.arraycopy(TestModels.littleEndian(-1), 0, badLength, 19, 4);
        byte[] badHeader = TestModels.model("ASTEMIR-MODEL-2", TestModels.GLOVES, "theri_claw_iron");
        // Each bad case starts from a good load of six quads, so the emptiness asserted afterwards
        // shows that a failed reload clears the earlier result instead of keeping it.
        for (byte[] bad : List.of(badHeader, badLength, Arrays.copyOf(good, good.length - 2), new byte[0])) {
            reload(good);
            assertEquals(6, MODEL.glove(false).size());
            // The empty array marks the missing-file case: instead of writing zero bytes, it
            // deletes the file the good load wrote and reloads the bare folder.
            if (bad.length == 0) {
                Files.delete(folder.resolve("ec_ad/models/attachable/therimoss_claws.astemirmodel"));
                MODEL.reload(new ResourceManager(folder), Runnable::run, Runnable::run).join();
            } else {
                reload(bad);
            }
            assertTrue(MODEL.glove(false).isEmpty());
            assertTrue(MODEL.glove(true).isEmpty());
            assertNull(MODEL.texture("theri_claw_iron"));
        }
    }

    @Test
    void aMissingBoneGivesAnEmptyGlove() throws Exception {
        reload(TestModels.model("ASTEMIR-MODEL-1",
                "{\"bones\":[{\"name\":\"main_hand_theri_claws\",\"cubes\":[" + TestModels.BOX + "]}]}"));
        assertEquals(6, MODEL.glove(false).size());
        assertTrue(MODEL.glove(true).isEmpty());
    }

    @Test
    void texturesFallBackToCopperThenToAnyAndAreRegisteredUnderCleanNames() throws Exception {
        reload(TestModels.model("ASTEMIR-MODEL-1", TestModels.GLOVES, "theri_claw_bone", "theri_claw_copper"));
        assertEquals("claws/theri_claw_bone", MODEL.texture("theri_claw_bone").id().getPath());
        assertEquals("claws/theri_claw_copper", MODEL.texture("theri_claw_iron").id().getPath());
        reload(TestModels.model("ASTEMIR-MODEL-1", TestModels.GLOVES, "Claw Gold"));
        assertEquals("claws/claw_gold", MODEL.texture("theri_claw_iron").id().getPath());
    }

    @Test
    void flatPlanesKeepOnlyTheirFlatFacesAndDoNotMoveTheCentre() {
        String plane = "{\"origin\":[10,0,0],\"size\":[4,0,2],\"faces\":{\"north\":{\"uv\":[0,0,4,4]},"
                + "\"up\":{\"uv\":[0,0,4,4]},\"down\":{\"uv\":[0,0,4,4]}}}";
        List<ClawGloveModel.Quad> quads = build(TestModels.BOX + "," + plane);
        assertEquals(8, quads.size());
        for (ClawGloveModel.Quad box : quads.subList(0, 6)) {
            for (int i = 0; i < 12; i += 3) {
                assertEquals(2F, Math.abs(box.pos()[i]), 1e-5F);
            }
        }
        // Model y becomes arm z, negated.
        assertEquals(-1F, quads.get(6).nz(), 1e-5F);
        assertEquals(1F, quads.get(7).nz(), 1e-5F);
        assertTrue(build(plane).isEmpty());
    }

    @Test
    void faceUvsArePaddedInwardsAndTurnedByQuarterTurns() {
        List<ClawGloveModel.Quad> quads = build("{\"origin\":[0,0,0],\"size\":[4,4,4],\"faces\":{"
                + "\"north\":{\"uv\":[0,0,4,4],\"rotation\":90},\"south\":{\"uv\":[4,0,0,4]},"
                + "\"east\":{\"uv\":[0,0,0.2,4],\"rotation\":-90},\"west\":{\"uv\":[0,0,0,4]}}}");
        assertEquals(3, quads.size());
        assertArrayEquals(new float[]{0.03F, 3.97F, 3.97F, 3.97F, 3.97F, 0.03F, 0.03F, 0.03F}, quads.get(0).uv(), 1e-5F);
        assertArrayEquals(new float[]{3.97F, 0.03F, 3.97F, 3.97F, 0.03F, 3.97F, 0.03F, 0.03F}, quads.get(1).uv(), 1e-5F);
        assertArrayEquals(new float[]{0.18F, 0.03F, 0.02F, 0.03F, 0.02F, 3.97F, 0.18F, 3.97F}, quads.get(2).uv(), 1e-5F);
    }
}
