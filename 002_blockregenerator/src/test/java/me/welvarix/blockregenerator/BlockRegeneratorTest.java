/*
 * Drives BlockRegenerator through a host Console with typed lines, and checks that data values
 * travel with blocks, so WOOL:14 comes back as WOOL:14. It also covers burning, creative mode and
 * console commands. Each start loads the plug-in afresh over the same temporary folder, so a
 * restart keeps only that folder's files, while blocks, ops and the tick count reset. Regeneration
 * runs on tick 1 and then every 6000 ticks.
 */
package me.welvarix.blockregenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.Console;

/** The plug-in as the stand-in server loads it from target/classes; a second start in the folder is a restart. */
public class BlockRegeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Console console;

    @Before
    public void start() throws Exception {
        console = new Console(folder.getRoot());
        console.load(new File("target/classes"));
    }

    private void restartWith(String config) throws Exception {
        Files.writeString(new File(folder.getRoot(), "plugins/BlockRegenerator/config.yml").toPath(), config);
        start();
    }

    @Test
    public void enableWritesConfigAndRestoresBrokenBlocksWithDataAtOnceThenEveryDelay() throws Exception {
        assertTrue(new File(folder.getRoot(), "plugins/BlockRegenerator/config.yml").exists());
        // The next run falls 6000 ticks after the one on tick 1, so at 5999 the block is still
        // AIR.
        assertEquals("WOOL:14\nAIR:0\nWOOL:14\n", console.run("set world 0 0 0 WOOL:14", "break a world 0 0 0", "tick 1", "show world 0 0 0",
                "break a world 0 0 0", "tick 5999", "show world 0 0 0", "tick 1", "show world 0 0 0"));
    }

    @Test
    public void placedBlockIsRemovedPlacedThenBrokenCancelsAndRestoringWins() {
        // Placing DIRT at 1 0 0 and then breaking it leaves AIR. The break of a recorded placement
        // cancels it rather than being restored.
        assertEquals("AIR:0\nAIR:0\nSTONE:0\n", console.run("place a world 0 0 0 STONE", "place a world 1 0 0 DIRT", "break a world 1 0 0",
                "set world 2 0 0 STONE", "break a world 2 0 0", "place a world 2 0 0 DIRT", "tick 1",
                "show world 0 0 0", "show world 1 0 0", "show world 2 0 0"));
    }

    @Test
    public void explodedBlocksComeBackWithDataButExcludedOnes() {
        // Radius 1 takes the three stacked blocks. The default exclusion keeps plain BEDROCK away
        // but restores BEDROCK:1, so the data value counts.
        assertEquals("WOOL:3\nAIR:0\nBEDROCK:1\n", console.run("set world 0 0 0 WOOL:3", "set world 0 1 0 BEDROCK", "set world 0 2 0 BEDROCK:1",
                "explode world 0 1 0 1", "tick 1", "show world 0 0 0", "show world 0 1 0", "show world 0 2 0"));
    }

    @Test
    public void burntBlockIsRestored() {
        // The Console fires the burn and then sets the block to AIR; the tick restores it with its
        // data.
        assertEquals("WOOL:2\n", console.run("set world 0 0 0 WOOL:2", "burn world 0 0 0", "tick 1", "show world 0 0 0"));
    }

    @Test
    public void onlyConfiguredWorldsMaterialsAndKindsAreRecorded() throws Exception {
        // 'wool:14' excludes only that data value, since WOOL:1 comes back. world is not listed,
        // and placement removal is off.
        restartWith("worlds: [world_nether]\nexcluded-materials: ['wool:14', bedrock]\nblock-place-remove: false\n");
        assertEquals("AIR:0\nWOOL:1\nAIR:0\nSTONE:0\n", console.run("set world_nether 0 0 0 WOOL:14", "set world_nether 1 0 0 WOOL:1",
                "set world 0 0 0 STONE", "break a world_nether 0 0 0", "break a world_nether 1 0 0", "break a world 0 0 0",
                "place a world_nether 2 0 0 STONE", "tick 1",
                "show world_nether 0 0 0", "show world_nether 1 0 0", "show world 0 0 0", "show world_nether 2 0 0"));
        restartWith("block-break-regen: false\n");
        // With break regeneration off, breaks, burns and explosions all stay AIR.
        assertEquals("AIR:0\nAIR:0\nAIR:0\n", console.run("set world 0 0 0 STONE", "set world 1 0 0 STONE", "set world 5 0 0 STONE",
                "break a world 0 0 0", "burn world 1 0 0", "explode world 5 0 0 0", "tick 1",
                "show world 0 0 0", "show world 1 0 0", "show world 5 0 0"));
    }

    @Test
    public void creativeRegenSkipsCreativePlayersOnly() throws Exception {
        restartWith("creative-regen: true\n");
        // a is creative, so its break and placement go unrecorded; b, left in SURVIVAL, is
        // restored.
        assertEquals("AIR:0\nSTONE:0\nDIRT:0\n", console.run("gamemode a CREATIVE", "set world 0 0 0 STONE", "set world 1 0 0 STONE",
                "break a world 0 0 0", "break b world 1 0 0", "place a world 2 0 0 DIRT", "tick 1",
                "show world 0 0 0", "show world 1 0 0", "show world 2 0 0"));
    }

    @Test
    public void forceDisableAndClearCommands() throws Exception {
        assertEquals("b: [BlockRegen] You don't have permission to force block regeneration!\n"
                + "a: [BlockRegen] Regenerating 1 blocks and removing 0 blocks.\nSTONE:0\n", console.run("set world 0 0 0 STONE",
                "break a world 0 0 0", "cmd b blockregen fbr", "op a", "cmd a blockregen fbr", "show world 0 0 0"));
        console.run("cmd a blockregen dbr");
        // After the restart a is no longer op, but the disabled state persisted in the folder.
        start();
        assertEquals("AIR:0\n", console.run("set world 0 0 0 STONE", "break a world 0 0 0", "tick 1", "show world 0 0 0"));
        // The new Console needs op a again, and dbr toggles regeneration back on.
        console.run("op a", "cmd a blockregen dbr", "set world 0 0 0 STONE", "break a world 0 0 0");
        // tick 6000 spans a full period, so a scheduled run surely falls within it, and the
        // cleared break stays AIR.
        assertEquals("a: [BlockRegen] Deleted all blocks due to be cleared.\nAIR:0\n", console.run("cmd a blockregen cb", "tick 6000", "show world 0 0 0"));
    }

    @Test
    public void consoleMayUseCommandsAndNoArgumentIsInsufficient() {
        // The console holds every permission through CommandSender's default, so fbr runs with
        // nothing recorded.
        assertEquals("console: [BlockRegen] Regenerating 0 blocks and removing 0 blocks.\n"
                + "console: [BlockRegen] Insufficient Arguments entered.\n", console.run("cmd console blockregen fbr", "cmd console blockregen"));
    }
}
