/*
 * Drives BlockRegenerator through a host Console with typed lines, and compares the TYPE:data
 * lines that show prints. Each start builds a new Console, server and worlds over the same
 * temporary folder and loads the built plug-in. Only files in that folder carry over a restart;
 * blocks, ops and ticks start afresh. Regeneration runs only as tick lines advance the scheduler.
 */
package me.welvarix.blockregenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
	private BlockRegenerator plugin;

	@Before
	public void start() throws Exception {
		// This must happen before load. This server becomes Bukkit's current one and makes
		// plugins/, and the plug-in's constructor needs that server to find its data folder.
		this.console = new Console(this.folder.getRoot());
		this.plugin = (BlockRegenerator) this.console.load(new File("target/classes"));
	}

	private void restartWith(String config) throws Exception {
		// This needs the folder that the first start made. Keys the new file leaves out are read
		// from the jar's config.yml, which getConfig loads beneath it.
		Files.writeString(new File(this.folder.getRoot(), "plugins/BlockRegenerator/config.yml").toPath(), config);
		this.start();
	}

	@Test
	public void enableWritesConfigAndRestoresBrokenBlocksAtOnceThenEveryDelay() throws Exception {
		assertTrue(new File(this.folder.getRoot(), "plugins/BlockRegenerator/config.yml").exists());
		// Runs fall on ticks 1, 6001, 12001 and so on. Tick 5999 brings the clock to 6000 with the
		// block still AIR, and the next tick restores it.
		assertEquals("STONE:0\nAIR:0\nSTONE:0\n", this.console.run("set world 0 0 0 STONE", "break a world 0 0 0", "tick 1", "show world 0 0 0",
				"break a world 0 0 0", "tick 5999", "show world 0 0 0", "tick 1", "show world 0 0 0"));
	}

	@Test
	public void placedBlockIsRemovedAndRestoringWins() {
		// At 1 0 0 a restore and a removal are both pending, and STONE comes back, so restoring
		// prevails.
		assertEquals("AIR:0\nSTONE:0\n", this.console.run("place a world 0 0 0 STONE", "set world 1 0 0 STONE", "break a world 1 0 0",
				"place a world 1 0 0 DIRT", "tick 1", "show world 0 0 0", "show world 1 0 0"));
	}

	@Test
	public void explodedBlocksAreRestoredButExcludedOnes() {
		// Radius 2 takes all three blocks. BEDROCK staying AIR shows that the default
		// configuration excludes it.
		assertEquals("STONE:0\nDIRT:0\nAIR:0\n", this.console.run("set world 0 0 0 STONE", "set world 1 0 0 DIRT", "set world 0 1 0 BEDROCK",
				"explode world 0 0 0 2", "tick 1", "show world 0 0 0", "show world 1 0 0", "show world 0 1 0"));
	}

	@Test
	public void onlyConfiguredWorldsMaterialsAndKindsAreRecorded() throws Exception {
		// World names must match in case, so world_nether goes unrecorded. The entry dirt excludes
		// DIRT whatever its case, and nosuch is passed over.
		restartWith("worlds: [world, World_nether]\nexcluded-materials: [dirt, nosuch]\nblock-place-remove: false\n");
		assertEquals("AIR:0\nSTONE:0\nAIR:0\nSTONE:0\n", this.console.run("set world 0 0 0 DIRT", "set world 1 0 0 STONE", "set world_nether 0 0 0 STONE",
				"break a world 0 0 0", "break a world 1 0 0", "break a world_nether 0 0 0", "place a world 2 0 0 STONE", "tick 1",
				"show world 0 0 0", "show world 1 0 0", "show world_nether 0 0 0", "show world 2 0 0"));
		restartWith("block-break-regen: false\n");
		assertEquals("AIR:0\nAIR:0\n", this.console.run("set world 0 0 0 STONE", "set world 5 0 0 STONE", "break a world 0 0 0",
				"explode world 5 0 0 0", "tick 1", "show world 0 0 0", "show world 5 0 0"));
	}

	@Test
	public void forceRegenNeedsPermissionAndRegeneratesNow() {
		// Recording needs no permission; only the command does. The Console strips colour codes,
		// and forceblockregen acts like fbr at once, without a tick.
		assertEquals("b: [BlockRegen] You don't have permission to force block regeneration!\nAIR:0\n"
				+ "a: [BlockRegen] Regenerating 1 blocks and removing 1 blocks.\nSTONE:0\nAIR:0\n",
				this.console.run("set world 0 0 0 STONE", "break b world 0 0 0", "place b world 1 0 0 DIRT", "cmd b blockregen fbr", "show world 0 0 0",
						"op a", "cmd a blockregen forceblockregen", "show world 0 0 0", "show world 1 0 0"));
	}

	@Test
	public void disableTogglesKeepsWhatWasRecordedAndSurvivesRestart() throws Exception {
		this.console.run("op a", "set world 0 0 0 STONE", "set world 1 0 0 STONE", "break a world 0 0 0", "cmd a blockregen dbr",
				"break a world 1 0 0", "tick 1");
		assertEquals("AIR:0\n", this.console.run("show world 0 0 0"));
		this.console.run("cmd a blockregen disableblockregen", "cmd a blockregen fbr");
		assertEquals("STONE:0\nAIR:0\n", this.console.run("show world 0 0 0", "show world 1 0 0"));
		this.console.run("cmd a blockregen dbr");
		// The restart drops blocks and ops, yet the disabled state persists through the folder.
		this.start();
		assertEquals("AIR:0\n", this.console.run("set world 0 0 0 STONE", "break a world 0 0 0", "tick 1", "show world 0 0 0"));
	}

	@Test
	public void clearBlocksForgetsBreaksAndPlacements() {
		assertEquals("a: [BlockRegen] Deleted all blocks due to be cleared.\nAIR:0\nDIRT:0\n", this.console.run("op a", "set world 0 0 0 STONE",
				"break a world 0 0 0", "place a world 1 0 0 DIRT", "cmd a blockregen clearblocks", "tick 1", "show world 0 0 0", "show world 1 0 0"));
	}

	@Test
	public void consoleIsRefusedAndNoArgumentIsInsufficient() {
		assertEquals("console: The console cannot use /blockregen\na: [BlockRegen] Insufficient Arguments entered.\n",
				this.console.run("cmd console blockregen fbr", "op a", "cmd a blockregen"));
	}

	@Test
	public void undoPutsBackWhatRegenerationReplacedOnce() {
		this.console.run("set world 0 0 0 STONE", "set world 2 0 0 STONE", "break a world 0 0 0", "place a world 1 0 0 DIRT",
				"break a world 2 0 0", "place a world 2 0 0 DIRT", "tick 1");
		this.plugin.undo();
		// The set line prints nothing; the TNT only tests whether the next undo touches 0 0 0.
		assertEquals("AIR:0\nDIRT:0\nDIRT:0\n", this.console.run("show world 0 0 0", "show world 1 0 0", "show world 2 0 0", "set world 0 0 0 TNT"));
		// What one regeneration replaced is put back only once.
		this.plugin.undo();
		assertEquals("TNT:0\n", this.console.run("show world 0 0 0"));
	}

	@Test
	public void allWorldsAreListedByName() {
		assertEquals(Arrays.asList("world", "world_nether"), this.plugin.getAllWorldsByName());
	}
}
