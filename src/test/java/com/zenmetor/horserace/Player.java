/*
 * Wraps one Robolectric activity controller and drives HorseraceActivity only through its views,
 * so each step runs the same listeners a tap or key press would. Every action is followed by idle,
 * which runs the tasks the activity posted to the main looper before the test reads the screen.
 */
package com.zenmetor.horserace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays HorseraceActivity as a person does: through the spinner, the button, the amount field
 * and the strategy buttons, letting the main looper run after each step.
 */
class Player {
	/**
	 * setup brings the activity to a resumed, visible state before the first step.
	 */
	final ActivityController<HorseraceActivity> controller = Robolectric.buildActivity(HorseraceActivity.class).setup();
	/**
	 * This field is not final because rotate replaces it with the recreated activity.
	 */
	HorseraceActivity game = controller.get();

	Player() {
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends View> T view(int id) {
		return game.findViewById(id);
	}

	void choose(int position) {
		((Spinner) view(R.id.spinner)).setSelection(position);
		idle();
	}

	void press() {
		view(R.id.next).performClick();
		idle();
	}

	void enter(String amount) {
		EditText field = view(R.id.betamt);
		field.setText(amount);
		// Only an ENTER key-down is sent, so the amount goes through the field's key handling
		// rather than a button.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	void bet(int position, int amount) {
		choose(position);
		press();
		enter(String.valueOf(amount));
	}

	void lap(int strategy) {
		view(strategy).performClick();
		idle();
	}

	/** Whip, ease, then ignore: strategy number 2 * 9 + 1 * 3 + 0 = 21. */
	void race() {
		lap(R.id.whip);
		lap(R.id.ease);
		lap(R.id.ignore);
	}

	/** Runs the first two laps, then gives position a lead no last lap can undo. */
	void raceWonBy(int position) {
		lap(R.id.whip);
		lap(R.id.ease);
		game.tally[position] += 150;
		lap(R.id.ignore);
	}

	void rotate() {
		// recreate builds a new activity instance, so game must be read again. The old instance no
		// longer backs the screen.
		controller.recreate();
		game = controller.get();
		idle();
	}

	String message() {
		return ((TextView) view(R.id.msg)).getText().toString();
	}

	String funds() {
		return ((TextView) view(R.id.funds)).getText().toString();
	}

	String item(int position) {
		return (String) ((Spinner) view(R.id.spinner)).getItemAtPosition(position);
	}

	/**
	 * Returns the resource id the drawable was created from, so pictures are compared by resource
	 * rather than by object.
	 */
	int picture(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	String text(int id) {
		return game.getString(id);
	}

	String[] list(int id) {
		return game.getResources().getStringArray(id);
	}
}
