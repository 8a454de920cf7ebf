/*
 * Plays bets and races through Player and checks funds, toasts and the board cells a race writes.
 * circuit marks the phase: -1 idle, -2 while the amount field is open, 0 once a bet is placed, and
 * 1 to 3 after each lap. The odds array holds odds before a race but places during it, so tests
 * read any odds they need before betting. raceWonBy fixes the winner where a known result is
 * needed.
 */
package com.zenmetor.horserace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Placing a bet and running the race, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {

	@Test
	public void aBetOnTheChosenEntrantStartsTheRace() {
		Player p = new Player();
		p.choose(2);
		int odds = p.game.odds[2];
		p.press();
		assertTrue(p.shown(R.id.betamt));
		assertFalse(p.shown(R.id.next));

		p.enter("250");
		assertTrue(ShadowToast.showedToast("Race 1"));
		assertEquals(0, p.game.circuit);
		assertEquals(250, p.game.wager);
		// follow holds the odds at the moment of the bet.
		assertEquals(odds, p.game.follow);
		assertFalse(p.shown(R.id.betamt));
		assertTrue(p.shown(R.id.botbuttons));
		assertTrue(p.message().startsWith(p.text(R.string.off) + " "));
	}

	@Test
	public void refusedBetsLeaveTheAmountFieldOpen() {
		Player p = new Player();
		p.choose(3);
		p.press();

		// Each refusal is told apart by its toast: text that is not a number, a zero bet, then
		// 1001 against the starting 1000 credits. Every refusal clears the field and leaves it
		// open.
		p.enter("lots");
		assertEquals("Enter a Number", ShadowToast.getTextOfLatestToast());
		p.enter("0");
		assertEquals(p.text(R.string.zerobet), ShadowToast.getTextOfLatestToast());
		p.enter("1001");
		assertEquals(p.text(R.string.overbet), ShadowToast.getTextOfLatestToast());
		assertEquals(-2, p.game.circuit);
		assertTrue(p.shown(R.id.betamt));
		assertEquals("", ((EditText) p.view(R.id.betamt)).getText().toString());

		Player q = new Player();
		// With no entrant chosen, pressing the button gives the wrong toast and the amount field
		// never opens.
		q.game.Chosen = 0;
		q.press();
		assertEquals(q.text(R.string.wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(q.shown(R.id.betamt));
		assertEquals(-1, q.game.circuit);
	}

	@Test
	public void threeLapsRunTheRaceAndSettleTheBet() {
		Player p = new Player();
		p.choose(5);
		int odds = p.game.odds[5];
		p.press();
		p.enter("100");

		int[] laps = {R.id.whip, R.id.ease, R.id.ignore};
		for (int lap = 1; lap <= 3; lap++) {
			p.lap(laps[lap - 1]);
			assertEquals(lap, p.game.circuit);
			ImageView first = p.view(R.id.firstplace);
			assertTrue(p.shown(R.id.firstplace));
			assertTrue(first.getDrawable() instanceof AnimationDrawable);
			if (lap < 3) {
				assertTrue(p.message(), p.message().startsWith("With " + (3 - lap) + " circuit"));
				// During the laps, odds[5] is the chosen horse's current place.
				assertTrue(p.message(), p.message().contains("Your horse is " + p.game.odds[5]));
				assertTrue(p.shown(R.id.botbuttons));
			}
		}

		int winner = p.game.winner;
		assertTrue(winner > 0);
		assertEquals(1, p.game.odds[winner]);
		// The winner's place is 1, so the losing branch only needs endings for 2nd, 3rd and later
		// places.
		assertTrue(ShadowToast.showedToast("Horse " + winner + " wins!" + (winner == 5 ? ""
				: " Your horse finished " + p.game.odds[5] + (p.game.odds[5] == 2 ? "nd" : p.game.odds[5] == 3 ? "rd" : "th") + ".")));
		assertTrue(p.message(), p.message().startsWith(p.game.Labels[winner] + "  finished 1st by "));
		// With 100 bet from 1000, a win gives 1000 + 100 * odds because the stake is not taken off
		// first, and a loss leaves 900.
		int funds = winner == 5 ? 1000 + 100 * odds : 900;
		assertEquals(funds, p.game.funds);
		assertEquals(funds + " credits available", p.funds());
		assertFalse(p.shown(R.id.botbuttons));
	}

	@Test
	public void aWinPaysTheWagerTimesTheOddsTakenWithTheBet() {
		Player p = new Player();
		p.choose(2);
		int odds = p.game.odds[2];
		p.press();
		p.enter("10");
		// With odds of 5, for example, funds become 1000 + 10 * 5 = 1050. The win also raises cell
		// [98][88] to 1, which matches the 1 out of 1 toast.
		p.raceWonBy(2);
		assertEquals(2, p.game.winner);
		assertEquals(1000 + 10 * odds, p.game.funds);
		assertEquals(1, p.game.XBoard[98][88]);
		assertTrue(ShadowToast.showedToast("Congratulations! You have won 1 out of 1 races."));
	}

	@Test
	public void goingBrokeRestoresAThousandCredits() {
		Player p = new Player();
		// Staking all 1000 and losing would leave 0, so the game restores 1000 and zeroes both
		// row-98 counters.
		p.bet(3, 1000);
		p.raceWonBy(4);

		assertTrue(ShadowToast.showedToast(p.text(R.string.losemsg)));
		assertEquals(1000, p.game.funds);
		assertEquals("1000 credits available", p.funds());
		assertEquals(0, p.game.XBoard[98][98]);
		assertEquals(0, p.game.XBoard[98][88]);
	}

	@Test
	public void passingTheCapShowsTheTrophyOnceThenTaxes() {
		Player p = new Player();
		// This win passes 999999, so funds are capped there and the win message shows. A second
		// win at the cap shows the tax message instead, and funds stay capped.
		p.game.funds = 990000;
		p.bet(1, 990000);
		p.raceWonBy(1);

		assertEquals(999999, p.game.funds);
		assertTrue(ShadowToast.showedToast(p.text(R.string.winmsg)));
		assertFalse(ShadowToast.showedToast(p.text(R.string.taxmsg)));
		assertEquals(R.drawable.trophy, shadowOf(p.view(R.id.overhorse).getBackground()).getCreatedFromResId());

		p.choose(15);
		p.bet(1, 5000);
		p.raceWonBy(1);
		assertEquals(999999, p.game.funds);
		assertTrue(ShadowToast.showedToast(p.text(R.string.taxmsg)));
		assertEquals(2, p.game.XBoard[99][98]);
	}

	@Test
	public void theWinnerTakesThePlanetAndEveryoneElseLosesIt() {
		Player p = new Player();
		HorseraceActivity game = p.game;
		int terr = game.terr;
		for (int i = 1; i < 15; i++) {
			// Column terr + 89 holds the title for the current terrain. Every entrant gets it
			// first, so the race has to clear it from all but the winner.
			game.XBoard[game.QArray[i]][terr + 89] = 1;
		}
		p.bet(6, 10);
		p.raceWonBy(9);

		for (int i = 1; i < 15; i++) {
			int row = game.QArray[i];
			assertEquals(i == 9 ? 1 : 0, game.XBoard[row][terr + 89]);
			// Each entrant gets either one win in column 84 or one loss in column 85.
			assertEquals(i == 9 ? 1 : 0, game.XBoard[row][84]);
			assertEquals(i == 9 ? 0 : 1, game.XBoard[row][85]);
		}
		p.choose(9);
		assertTrue(p.message(), p.message().contains(p.list(R.array.planets_array)[terr] + " Champion."));
		assertTrue(p.message(), p.message().endsWith("Finished 1st."));
	}

	@Test
	public void aBetterTallyStoresThePlayersStrategyForTheTerrain() {
		Player p = new Player();
		p.bet(5, 10);
		int row = p.game.QArray[5];
		int terr = p.game.terr;
		p.race();

		// race plays strategy 21, so the pair at terr * 2 + 66 and terr * 2 + 67 takes this race's
		// tally and strategy, while the terrain-0 pair stays 0.
		assertEquals(21, p.game.XBoard[row][terr * 2 + 67]);
		assertEquals(p.game.tally[5], p.game.XBoard[row][terr * 2 + 66]);
		assertEquals(0, p.game.XBoard[row][67]);

		p.choose(15);
		p.choose(5);
		row = p.game.QArray[5];
		terr = p.game.terr;
		int best = p.game.XBoard[row][terr * 2 + 67];
		// A stored tally of 250 is meant to beat this race's tally, so ignore, ignore, whip (0 * 9
		// + 0 * 3 + 2 = 2) leaves both stored cells unchanged.
		p.game.XBoard[row][terr * 2 + 66] = 250;
		p.press();
		p.enter("10");
		p.lap(R.id.ignore);
		p.lap(R.id.ignore);
		p.lap(R.id.whip);
		assertEquals(best, p.game.XBoard[row][terr * 2 + 67]);
		assertEquals(250, p.game.XBoard[row][terr * 2 + 66]);
		assertEquals(0, p.game.XBoard[row][67]);
	}
}
