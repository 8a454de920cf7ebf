/*
 * Launches the activity through Player and checks the first screen and the entrant view against
 * the game's own arrays. Because of this, the expected text follows whatever stable and terrain
 * were dealt. Some tests write into XBoard or QArray before choosing a position, which forces a
 * case such as an empty position or a championship.
 */
package com.zenmetor.horserace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, and looking at an entrant. */
@RunWith(RobolectricTestRunner.class)
public class HorseraceActivityTest {

	@Test
	public void launchShowsTheStoryTheFundsTheTerrainAndTheFirstRace() {
		Player p = new Player();
		HorseraceActivity game = p.game;
		int terr = game.terr;

		assertTrue(p.message().startsWith(p.text(R.string.story0)));
		assertTrue(p.message().contains("The next race is on " + p.list(R.array.planets_array)[terr] + "."));
		assertEquals("1000 credits available", p.funds());
		// The sky picture is looked up by terrain number, while the sky's background is the
		// starfield on every terrain.
		int[] sky = {0, R.drawable.sun, R.drawable.starfield, R.drawable.starfield, R.drawable.smmoon,
				R.drawable.clouds, R.drawable.rings, R.drawable.clouds, R.drawable.clouds};
		assertEquals(sky[terr], p.picture(R.id.sky));
		assertEquals(R.drawable.starfield, shadowOf(p.view(R.id.sky).getBackground()).getCreatedFromResId());

		// There are 19 entries: THIS RACE, entrants 1 to 14, then the four game commands at 15 to
		// 18.
		assertEquals(19, ((Spinner) p.view(R.id.spinner)).getCount());
		assertEquals("THIS RACE", p.item(0));
		for (int i = 1; i < 15; i++) {
			// A position whose QArray entry is 0 holds no horse and is listed as "...".
			assertEquals(game.QArray[i] > 0 ? game.Labels[i] : "...", p.item(i));
			assertFalse(p.item(i).isEmpty());
		}
		assertEquals("NEXT RACE", p.item(15));
		assertEquals("SAVE GAME", p.item(16));
		assertEquals("LOAD GAME", p.item(17));
		assertEquals("NEW GAME", p.item(18));
		assertEquals(1, game.XBoard[98][98]);
	}

	@Test
	public void choosingAnEntrantDescribesItRunsItAndOffersTheBet() {
		Player p = new Player();
		p.choose(4);
		HorseraceActivity game = p.game;

		// Column 0 equal to 1 gives the male word, and a positive column 99 switches to the colt
		// or filly words.
		String sex = game.XBoard[game.QArray[4]][0] == 1 ? "stallion" : "mare";
		if (game.XBoard[game.QArray[4]][99] > 0) {
			sex = game.XBoard[game.QArray[4]][0] == 1 ? "colt" : "filly";
		}
		assertTrue(p.message(), p.message().startsWith(game.Labels[4]));
		assertTrue(p.message(), p.message().contains(" " + sex));
		assertTrue(p.message(), p.message().endsWith(" Odds " + game.odds[4] + "-1."));
		AnimationDrawable running = (AnimationDrawable) ((ImageView) p.view(R.id.horse)).getDrawable();
		assertTrue(running.isRunning());
		assertTrue(p.shown(R.id.horse));
		assertTrue(p.shown(R.id.next));
		assertEquals("Bet", ((Button) p.view(R.id.next)).getText().toString());
		assertEquals(4, game.Chosen);
	}

	@Test
	public void anEmptyPositionSaysSoAndHidesTheBet() {
		Player p = new Player();
		// Zeroing QArray[6] empties that position before it is chosen. Chosen keeps its starting
		// value of 1 because there is nothing to bet on.
		p.game.QArray[6] = 0;
		p.choose(6);

		assertEquals(p.text(R.string.empty), p.message());
		assertFalse(p.shown(R.id.next));
		assertEquals(R.drawable.nohorse_animation, p.picture(R.id.horse));
		assertEquals(1, p.game.Chosen);
	}

	@Test
	public void descriptionsNameCoatPatternAndChampionships() {
		Player p = new Player();
		HorseraceActivity game = p.game;
		int row = game.QArray[3];
		// Setting columns 90 and 93 yields the Mercury and Mars titles, which the description
		// lists in that order just before the odds.
		game.XBoard[row][90] = 1;
		game.XBoard[row][93] = 1;
		p.choose(3);

		String[] coats = p.list(R.array.coats_array);
		String[] patterns = p.list(R.array.markings_array);
		String coat = coats[game.hide[3]];
		// Coats 27, 30 and 33 take an o or an a ending from column 0, the same test the sex words
		// use.
		if (game.hide[3] == 27 || game.hide[3] == 30 || game.hide[3] == 33) {
			coat += game.XBoard[row][0] == 1 ? "o" : "a";
		}
		assertTrue(p.message(), p.message().contains(coat));
		// Patterns and markings share one string array, and a 0 index adds nothing.
		if (game.pat[3] > 0) {
			assertTrue(p.message(), p.message().contains(patterns[game.pat[3]]));
		}
		if (game.mark[3] > 0) {
			assertTrue(p.message(), p.message().contains(patterns[game.mark[3]]));
		}
		assertTrue(p.message(), p.message().contains(" Mercury Champion. Mars Champion. Odds"));
	}
}
