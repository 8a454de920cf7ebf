/*
 * Recreates the activity in mid-game through Player.rotate and checks that the new instance shows
 * the same screen and carries on from the same point. Values are read before the rotation and
 * compared after it, and each test then finishes the step it interrupted.
 */
package com.zenmetor.horserace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Turning the screen keeps the game. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {

	@Test
	public void aRotationMidRaceKeepsTheRaceRunning() {
		Player p = new Player();
		p.choose(4);
		int odds = p.game.odds[4];
		p.press();
		p.enter("100");
		p.lap(R.id.whip);
		String message = p.message();
		// Cloning keeps the check about values, so it still holds if the new activity shares these
		// array objects.
		int[] tally = p.game.tally.clone();
		String[] labels = p.game.Labels.clone();
		int position = ((Spinner) p.view(R.id.spinner)).getSelectedItemPosition();

		p.rotate();
		assertEquals(message, p.message());
		assertEquals("1000 credits available", p.funds());
		assertEquals(position, ((Spinner) p.view(R.id.spinner)).getSelectedItemPosition());
		for (int i = 0; i < 15; i++) {
			assertEquals(labels[i], p.item(i));
		}
		assertEquals(1, p.game.circuit);
		assertArrayEquals(tally, p.game.tally);
		assertTrue(p.shown(R.id.botbuttons));
		assertTrue(p.shown(R.id.firstplace));
		assertTrue(((ImageView) p.view(R.id.firstplace)).getDrawable() instanceof AnimationDrawable);

		p.lap(R.id.ease);
		p.lap(R.id.ignore);
		int winner = p.game.winner;
		assertTrue(winner > 0);
		// The odds were read before the bet because the array holds places during the race.
		assertEquals(winner == 4 ? 1000 + 100 * odds : 900, p.game.funds);
	}

	@Test
	public void aRotationWhileTypingReopensTheAmountField() {
		Player p = new Player();
		p.choose(2);
		p.press();
		((EditText) p.view(R.id.betamt)).setText("250");

		p.rotate();
		EditText amount = p.view(R.id.betamt);
		assertTrue(p.shown(R.id.betamt));
		assertEquals("250", amount.getText().toString());
		assertFalse(p.shown(R.id.next));
		p.enter("250");
		assertTrue(ShadowToast.showedToast("Race 1"));
		assertEquals(0, p.game.circuit);
		assertEquals(250, p.game.wager);
		assertEquals(2, p.game.Chosen);
	}
}
