/*
 * Drives the next race, save, load and new game through Player, then compares the board, funds and
 * spinner with what they held before. The stable helper snapshots the rows that must survive these
 * steps. slotFile reads the slot file back so its bytes can be checked against board cells. A save
 * or load always takes three steps in order: pick the menu entry, which turns the spinner into a
 * slot list, then pick a slot, then press the button.
 */
package com.zenmetor.horserace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Next race, save, load and new game, from the spinner's last four entries. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** The speed cells and the win and loss counts of stable rows 1 to 97. */
	private static int[][] stable(HorseraceActivity game) {
		// Row 0 stays null. Each kept row copies the 33 speed cells from columns 30 to 62 into
		// indexes 0 to 32, then the win and loss counts into 33 and 34.
		int[][] copy = new int[98][];
		for (int row = 1; row < 98; row++) {
			copy[row] = new int[36];
			System.arraycopy(game.XBoard[row], 30, copy[row], 0, 33);
			copy[row][33] = game.XBoard[row][84];
			copy[row][34] = game.XBoard[row][85];
		}
		return copy;
	}

	/**
	 * Position 16 swaps the spinner to the save slot list, so the second choose picks a slot
	 * rather than an entrant, and the press commits it.
	 */
	private static void save(Player p, int slot) {
		p.choose(16);
		p.choose(slot);
		p.press();
	}

	private static void load(Player p, int slot) {
		p.choose(17);
		p.choose(slot);
		p.press();
	}

	/**
	 * Reads the whole slot file from the app's files directory, so a test can check its size and
	 * single bytes.
	 */
	private static byte[] slotFile(Player p) throws IOException {
		RandomAccessFile file = new RandomAccessFile(new File(p.game.getFilesDir(), "SSDerby.ran"), "r");
		byte[] bytes = new byte[(int) file.length()];
		file.readFully(bytes);
		file.close();
		return bytes;
	}

	@Test
	public void nextRaceDealsFromTheSameStableAndKeepsTheFunds() {
		Player p = new Player();
		p.bet(2, 100);
		p.race();
		int funds = p.game.funds;
		int[][] stable = stable(p.game);

		// Position 15 moves the race counter from 1 to 2 and keeps funds and stable, while the
		// race state goes back to idle: circuit -1 and no winner.
		p.choose(15);
		assertEquals(2, p.game.XBoard[98][98]);
		assertEquals(funds, p.game.funds);
		assertEquals(funds + " credits available", p.funds());
		assertArrayEquals(stable, stable(p.game));
		assertEquals(-1, p.game.circuit);
		assertEquals(0, p.game.winner);
		assertEquals("THIS RACE", p.item(0));
		assertEquals(p.game.Labels[1], p.item(1));
		assertTrue(p.message(), p.message().contains("The next race is on " + p.list(R.array.planets_array)[p.game.terr]));
		// A bet can follow at once, and the start toast carries the new race number.
		p.press();
		p.enter("10");
		assertTrue(ShadowToast.showedToast("Race 2"));
	}

	@Test
	public void saveGameWritesTheStableAndFundsToTheSlot() throws IOException {
		Player p = new Player();
		p.choose(16);
		assertEquals("Choose Slot", p.item(0));
		for (int i = 1; i < 15; i++) {
			assertEquals("Empty", p.item(i));
		}
		p.choose(3);
		assertTrue(p.shown(R.id.next));
		assertEquals("Save", ((Button) p.view(R.id.next)).getText().toString());
		int[][] stable = stable(p.game);
		p.press();

		assertEquals(p.text(R.string.saved), ShadowToast.getTextOfLatestToast());
		// One slot makes 10001 bytes: a leading slot count of 1, then a 10000-byte record that
		// begins with the slot number. The board is stored row by row at 100 bytes a row, so cell
		// [57][40] lies 57 * 100 + 40 = 5740 bytes into the record.
		byte[] file = slotFile(p);
		assertEquals(10001, file.length);
		assertEquals(1, file[0]);
		assertEquals(3, file[1]);
		assertEquals(p.game.XBoard[57][40], file[1 + 5740]);
		assertEquals("THIS RACE", p.item(0));
		assertArrayEquals(stable, stable(p.game));

		// The reopened save list now names slot 3 by its saved funds.
		p.choose(16);
		assertEquals("1000 credits", p.item(3));
		assertEquals("Empty", p.item(4));
	}

	@Test
	public void theSaveListMidRaceHoldsTheLapsBack() {
		Player p = new Player();
		p.bet(2, 100);
		p.lap(R.id.whip);
		// Opening the save list after the first lap stops the next lap: it gets the glowworm toast
		// and circuit stays at 1.
		p.choose(16);
		p.lap(R.id.whip);
		assertEquals(p.text(R.string.glowworm), ShadowToast.getTextOfLatestToast());
		assertEquals(1, p.game.circuit);
	}

	@Test
	public void loadGameBringsBackTheSavedFundsAndStable() {
		Player p = new Player();
		save(p, 3);
		int[][] stable = stable(p.game);
		p.bet(1, 100);
		p.race();
		assertNotEquals(1000, p.game.funds);

		p.choose(17);
		assertEquals("1000 credits", p.item(3));
		// Empty slot 4 hides the button, and going back to slot 3 shows it again, labelled Load.
		p.choose(3);
		p.choose(4);
		assertFalse(p.shown(R.id.next));
		p.choose(3);
		assertEquals(p.list(R.array.storys_array)[3], p.message());
		assertEquals("Load", ((Button) p.view(R.id.next)).getText().toString());
		p.press();
		assertEquals(p.text(R.string.loaded), ShadowToast.getTextOfLatestToast());
		assertEquals(1000, p.game.funds);
		assertEquals("1000 credits available", p.funds());
		assertArrayEquals(stable, stable(p.game));
		assertEquals(1, p.game.kee);
		assertEquals("THIS RACE", p.item(0));
	}

	@Test
	public void slotsAreOverwrittenInPlaceGrowOneByOneAndKeepApart() throws IOException {
		Player p = new Player();
		// Saving slot 3 again with 4321 credits shows the third story text and rewrites the record
		// in place, so the count and the length stay the same.
		save(p, 3);
		p.game.funds = 4321;
		p.choose(16);
		p.choose(3);
		assertEquals(p.list(R.array.storys_array)[2], p.message());
		p.press();
		assertEquals(1, slotFile(p)[0]);
		assertEquals(10001, slotFile(p).length);

		p.game.funds = 777;
		// A new slot appends a 10000-byte record: the count becomes 2, the length 20001, and the
		// new record starts at byte 10001 with slot number 5.
		save(p, 5);
		assertEquals(2, slotFile(p)[0]);
		assertEquals(20001, slotFile(p).length);
		assertEquals(5, slotFile(p)[10001]);

		p.choose(17);
		assertEquals("4321 credits", p.item(3));
		assertEquals("777 credits", p.item(5));
		p.choose(4);
		assertFalse(p.shown(R.id.next));
		assertEquals("Choose slot to load from.", p.message());
		// A press after moving to empty slot 4 is refused with the noslot toast, leaving funds at
		// 777 and kee at 3.
		p.choose(3);
		p.choose(4);
		p.press();
		assertEquals(p.text(R.string.noslot), ShadowToast.getTextOfLatestToast());
		assertEquals(777, p.game.funds);
		assertEquals(3, p.game.kee);

		// The load list stays open after the refusal, so slot 3 loads 4321. Loading slot 5 next
		// shows that the two records keep apart.
		p.choose(3);
		p.press();
		assertEquals(4321, p.game.funds);
		load(p, 5);
		assertEquals(777, p.game.funds);
	}

	@Test
	public void newGameRestoresAThousandCreditsAndBreedsANewStable() {
		Player p = new Player();
		p.bet(2, 100);
		p.race();
		int[][] stable = stable(p.game);

		// Position 18 shows the fifth story text and a New Game button. Pressing it resets funds
		// to 1000, the race counter to 1 and cell [98][88] to 0, and deals a stable that differs
		// from the snapshot.
		p.choose(18);
		assertEquals(p.list(R.array.storys_array)[4], p.message());
		assertEquals("New Game", ((Button) p.view(R.id.next)).getText().toString());
		p.press();
		assertTrue(ShadowToast.showedToast(p.text(R.string.reset)));
		assertEquals(1000, p.game.funds);
		assertEquals("1000 credits available", p.funds());
		assertFalse(java.util.Arrays.deepEquals(stable, stable(p.game)));
		assertEquals(1, p.game.XBoard[98][98]);
		assertEquals(0, p.game.XBoard[98][88]);
		assertEquals(-1, p.game.circuit);
	}
}
