/*
 * Runs a betting game on simulated horse races. XBoard holds the whole stable as rows of small
 * ints: low columns act as 0/1 genes for coat, name and speed, and higher columns keep records,
 * cups and counters. Row 0 carries terrain bits and saved funds digits, and rows 98 and 99 hold
 * game-wide counts. createBoard picks entrants into QArray and copies their rows into QBoard,
 * while the spinner and the confirm button, whose action kee selects, drive choosing, betting,
 * saving and loading. After a wager, each radio click runs one circuit through updateConfig and
 * Analysis until moneyMatters and Cups settle the race.
 */
package com.zenmetor.horserace;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class HorseraceActivity extends Activity
{

   /**
    * Rows 0 to 15 are working copies of the entrants' XBoard rows, indexed like QArray, so a race
    * can rotate the speed bits in columns 30 to 62 without touching the stable. doSpinner also
    * reuses rows 1 onward to hold the first 100 bytes of each save slot.
    */
   public int [][] QBoard = new int [16][100];	// Full Horse Data of Entrants 
   /**
    * The row index is a horse ID from 1 to 99. Row 0 is regenerated for every race and supplies
    * terrain and scenery bits, and its columns 93 to 99 carry funds digits while saving. Column 67
    * accumulates the player's strategy, columns 84 and 85 count wins and losses, columns 90 to 97
    * hold cup flags, and row 98 columns 88 and 98 count games won and races run.
    */
   public int [][] XBoard  = new int [100][100];  // Horse Data of Entire Stable
   /**
    * Positions 1 to 14 hold entrant IDs and 0 marks an empty place. Position 0 stays 0, so QBoard
    * row 0 always mirrors XBoard row 0.
    */
   public int [] QArray = new int [20];     // Horse IDs of Entrants 
   String [] Labels  = new String [20];    // Names of Entrants
   /**
    * -1 before a bet, -2 while the wager box is open, 0 once the bet is accepted, then 1 to 3
    * after each circuit; 3 means the race has finished.
    */
   int circuit = -1;                      // Where is it in Track
   /**
    * -1 means a new game, which makes createBoard regenerate every row and makes moneyMatters
    * restore 1000 credits.
    */
   int stableEnd = -1;						// Index of last entrant
   /**
    * Before a race this holds each entrant's odds from allOdds. Once a circuit has run, Analysis
    * overwrites it with the entrant's current place.
    */
   int [] odds = new int [16];
   /**
    * Running score per entrant: the sum of CountOnes after each circuit. Analysis ranks the field
    * by it.
    */
   int [] tally = new int [16];
   /**
    * This array and the next two hold the coat hue, markings and pattern codes per entrant place.
    * markHorse fills them, and drawHorse and identifyHorse read them.
    */
   int [] hide = new int [15];
   int [] mark = new int [15];
   int [] pat = new int [15];
   int wager;                             // Bet Amount
   int Chosen = 0;                        // Choice at Spinner
   int Peek = 0;                          // Position viewed during the race
   int Strat = 0;                         // Strategy at Last Turn
   /**
    * The payout multiplier, fixed when the wager is accepted. After the funds cap is first reached
    * it holds the race count instead, and restoreConfig and the spinner compare against that to
    * redraw the trophy.
    */
   int follow = 0;						  // Odds at Wager
   int winner = 0;                        // Winning entrant
   /**
    * 0 postponed, 1 go, 2 save, 3 load, 4 reset. It also indexes buttons_array and storys_array.
    */
   int kee = 1;						      // Button Behavior
   /**
    * Values 1 to 8 choose the scenery and which stored strategy record applies; 0 blocks the race
    * controls.
    */
   int terr = 1;						  // Race Terrain
   /**
    * moneyMatters caps this at 999999 so it fits the seven digits saved in row 0.
    */
   int funds = 1000;                      // Money
   
   int lastPicture = 0;                   // Last picture drawn
   
   /**
    * Set only when the activity comes back from a saved Bundle. While true, the spinner callback
    * leaves the restored message text alone; any user action clears it.
    */
   boolean tilt = false;						  // Twist screen
   int lastSpinnerPos = 0;					  // Last spinner position
   
   private Button confirm;
   private EditText betAmt;
   private Spinner spinner;
   private RadioGroup buttons;
   
   /**
    * Builds the screen and wires the confirm button, whose action depends on kee. It then either
    * restores state from the Bundle and the retained board array, or starts a fresh game with
    * stableEnd at -1.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);
      
      betAmt = findViewById(R.id.betamt);
      betAmt.setVisibility(View.INVISIBLE);
      
      ImageView bground = findViewById(R.id.sky);
      bground.setBackgroundResource(R.drawable.starfield);
      
      TextView tv = findViewById(R.id.msg);
      tv.setMovementMethod(new ScrollingMovementMethod());
      
      tv.setText(getResources().getString(R.string.story0));
      
      String[] ButtonLabels = getResources().getStringArray(R.array.buttons_array);
      confirm = findViewById(R.id.next);
      // The button label is chosen by mode, so it must be set again whenever kee changes.
      confirm.setText(ButtonLabels[kee]);
      confirm.setOnClickListener(new OnClickListener(){

    	  public void onClick(View v) {
        	  tilt = false;
        	  TextView tv = findViewById(R.id.msg);
        	  // Long messages scroll, so each action starts the text back at the top.
        	  tv.scrollTo(0, 0);
        	  
              switch (kee){
              
              case 1: /* go */
            	  // A bet needs an entrant picked from the list, no race under way and no
            	  // unsettled winner. circuit -2 marks the wager box as open so restoreConfig can
            	  // reopen it after a rotation.
            	  if (Chosen > 0 && QArray[Chosen] > 0 && circuit == -1 && winner == 0) {
            		  confirm.setVisibility(View.INVISIBLE);
            		  follow = 0;
            		  circuit = -2;
            		  manageBet();      
            	  } else {
            		  Toast announce = Toast.makeText(HorseraceActivity.this, R.string.wrong, Toast.LENGTH_LONG);
            		  announce.setGravity(Gravity.TOP, 0, 100);
            		  announce.show();
            	  }
            	  break;
            
        
              case 2: /* save */ 
            	  int i;
            	  int j;
            	  int k = 0;
            	  int divisor = 1000000;
            	  byte bufferBytes[] = new byte [10000];
            	  int holder = funds;
            	  // Splits funds into seven decimal digits, most significant first, in row 0
            	  // columns 93 to 99. For 12345, the divisors 1000000 down to 1 give 0, 0, 1, 2,
            	  // 3, 4, 5.
            	  for (i = 93; i < 100; i++) {
            		  XBoard[0][i] = holder / divisor;
            		  holder = holder - (XBoard[0][i] * divisor);
            		  divisor = divisor / 10;
            	  }
            	  // The slot number goes into the first board byte, which is how the slot is found
            	  // again on save and load.
            	  XBoard[0][0] = Chosen;
            	  
            	  // Flattens the board row by row, mapping cell (i, j) to byte 100 * i + j. The
            	  // cast keeps the low eight bits and read returns them as 0 to 255, so only cells
            	  // in that range survive a round trip.
            	  for (i = 0; i < 100; i++) {
            		  for (j = 0; j< 100; j++) {
            			  k = 100*i + j;
            			  bufferBytes[k] = (byte) XBoard[i][j];
            		  }
            	  }
            	  // Byte 0 holds the slot count; each slot is a 10000-byte board starting at slot * 10000 + 1
            	  try {
            		  // Mode "rw" creates the file if it does not exist.
            		  RandomAccessFile slots = new RandomAccessFile(new File(getFilesDir(), "SSDerby.ran"), "rw");
            		  int slotsFilled = 0;
            		  int newline = 0;
            		  int dataLine;
            		  try {
            			  slots.seek(0);
            			  // read returns -1 at end of file. doSpinner writes a zero count when it
            			  // finds the file empty.
            			  slotsFilled = slots.read();
            			  boolean newSlot = true;
            			  
            			  // Looks for an existing slot whose first byte matches the chosen slot
            			  // number, so saving to a used slot overwrites it.
            			  for (j = 0; j < slotsFilled; j = j + 1) {
            				  slots.seek(j * 10000 + 1);
            				  dataLine = slots.read();
            				  if (dataLine == Chosen) {
            					  newSlot = false;
            					  newline = j;
            					  break;
            				  }
            			  }
            			  // A new slot is appended after the last one, and the one-byte count at
            			  // the start of the file is raised.
            			  if (newSlot) {
            				  newline = slotsFilled;
            				  slots.seek(0);
            				  slots.write(slotsFilled + 1);
            			  }
            			  long startOfLine = newline * 10000 + 1;
            			  slots.seek(startOfLine);
            			  slots.write(bufferBytes);
            			  slots.close();
            			  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.saved, Toast.LENGTH_LONG);
            			  notice.setGravity(Gravity.TOP, 0, 100);
            			  notice.show();
            			  // Back to go mode. Any stableEnd other than -1 makes createBoard keep
            			  // the stable and regenerate only row 0 for a new race.
            			  kee = 1;
            			  stableEnd = 8;
            			  createBoard();
            		  } catch (IOException e) {
            			  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.problem, Toast.LENGTH_LONG);
            			  notice.setGravity(Gravity.TOP, 0, 100);
            			  notice.show();
            		  }
            	  } catch (FileNotFoundException e) {
            		  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.wrong, Toast.LENGTH_LONG);
            		  notice.setGravity(Gravity.TOP, 0, 100);
            		  notice.show();
            	  }
            	  break;
    
              case 3: /* load */
            	  try {
            		  // Load finds the slot the same way save does. startOfSlot only matters once
            		  // a match sets realSlot.
            		  RandomAccessFile slots = new RandomAccessFile(new File(getFilesDir(), "SSDerby.ran"), "rw");
            		  int dataLine;
            		  slots.seek(0);
            		  boolean realSlot = false;
            		  int slotsFilled = slots.read();
            		  long startOfSlot = 1;
            		  for (j = 0; j < slotsFilled; j = j + 1) {
            			  slots.seek(j * 10000 + 1);
            			  dataLine = slots.read();
            			  if (dataLine == Chosen) {
            				  startOfSlot = j * 10000 + 1;
            				  realSlot = true;
            				  break;
            			  }
            		  }
            		  if (realSlot) {
            			  slots.seek(startOfSlot);
                		  for (i = 0; i < 100 ; i++) {
                			  for (j = 0; j < 100 ; j++) {
                				  // Overwrites the whole stable, including row 0 with its saved
                				  // funds digits and slot number.
                				  XBoard[i][j] = slots.read();
                			  }
                		  }
                		  slots.close();
                		  // Rebuilds funds from the digits, weighting column 99 by 1 up to column
                		  // 93 by 1000000, so 0, 0, 1, 2, 3, 4, 5 gives 12345. This must run
                		  // before createBoard regenerates row 0.
                		  i = 1;
                		  funds = 0;
                		  for (k = 99; k > 92; k--) {
                			  funds += XBoard[0][k] * i;
                			  i = i * 10;
                		  }
                		  TextView w = findViewById(R.id.funds);
                		  w.setText(funds + " credits available");
                		  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.loaded, Toast.LENGTH_LONG);
                		  notice.setGravity(Gravity.TOP, 0, 100);
                		  notice.show();
                		  // As after saving, the loaded stable is kept and a fresh race is drawn.
                		  kee = 1;
            			  stableEnd = 8;
                		  createBoard();
            		  } else {
            			  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.noslot, Toast.LENGTH_LONG);
                		  notice.setGravity(Gravity.TOP, 0, 100);
                		  notice.show();
            		  }
            	  } catch (Exception e) {
            		  // Any exception only shows a toast, and kee stays in load mode.
            		  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.wrong, Toast.LENGTH_LONG);
            		  notice.setGravity(Gravity.TOP, 0, 100);
            		  notice.show();
            	  }
            	  break;
            	  
              case 4: /* reset */
            	  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.reset, Toast.LENGTH_LONG);
            	  notice.setGravity(Gravity.TOP, 0, 100);
            	  notice.show();
            	  kee = 1;
            	  // -1 makes moneyMatters restore 1000 credits and makes createBoard regenerate
            	  // all 100 rows. Clearing winner keeps a finished race from settling again.
            	  stableEnd = -1;
            	  winner = 0;
            	  moneyMatters();
            	  createBoard();
            	  break;
            		
              }
          }});
          
           // Restoring from a Bundle sets tilt so that the spinner rebuild below does not
           // overwrite the restored message. The keys match those written in onSaveInstanceState.
           if(savedInstanceState != null){
               tilt = true;
               wager = savedInstanceState.getInt("Ent");
               lastPicture = savedInstanceState.getInt("LP");
               follow = savedInstanceState.getInt("Following");
               lastSpinnerPos = savedInstanceState.getInt("lSP");
               circuit = savedInstanceState.getInt("Circ");
               stableEnd = savedInstanceState.getInt("Course");
               Chosen = savedInstanceState.getInt("Choice");
               Peek = savedInstanceState.getInt("aBoo");
               Strat = savedInstanceState.getInt("Strategy");
               winner = savedInstanceState.getInt("Victor");
               kee = savedInstanceState.getInt("Key");
               terr = savedInstanceState.getInt("Terrain");
               funds = savedInstanceState.getInt("Money");
               tally = savedInstanceState.getIntArray("History");
               odds = savedInstanceState.getIntArray("Oddness");
               QArray = savedInstanceState.getIntArray("Quarry");
               Labels = savedInstanceState.getStringArray("Lab");
               
               String notes = savedInstanceState.getString("Meaning");
               TextView w = findViewById(R.id.msg);
               w.setText(notes);
               
               TextView v = findViewById(R.id.funds);
               v.setText(funds + " credits available");
           }
           
           // The retained array packs XBoard into rows 0 to 99 and QBoard into rows 100 to 115, as
           // built by onRetainNonConfigurationInstance.
           int[][] board =  (int[][])getLastNonConfigurationInstance(); 
           if (board != null) {
			   for (int i = 0; i < 116; i++) {
				  for (int j = 0; j < 100; j++){
					  if (i < 100) {
						  XBoard[i][j] = board[i][j];
					  }
					  if (i > 99) {
							QBoard[i - 100][j] = board[i][j];
						}
				  }
				}
        	   // restoreConfig reads the boards and may re-wire the race, so it runs only after
        	   // both boards are copied back.
        	   restoreConfig();
           }
          
           // A fresh start generates a game. A restore only rebuilds the spinner, reselecting
           // position 1 when in go mode.
           if (tilt == false) {
        	   createBoard();
           }  else {
        	   int mark = 0;
        	   if (kee == 1) {
        		   mark = 1;
        	   }
        	   doSpinner(mark);
           }
   }
   
   /**
    * Detaches drawable callbacks throughout the view tree as the activity is destroyed, then asks
    * for a garbage collection.
    */
   @Override
   protected void onDestroy() {
	   super.onDestroy();
	   unbindDrawables(findViewById(R.id.main));
	   System.gc();
   }
	
   /**
    * Recurses into view groups, clearing background callbacks and then removing children.
    * AdapterView is skipped because it does not support removeAllViews.
    */
   private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
		    view.getBackground().setCallback(null);
		}
	
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			unbindDrawables(((ViewGroup) view).getChildAt(i));
		    }
		    ((ViewGroup) view).removeAllViews();
		}
	}
   
   /**
    * Rebuilds what the Bundle cannot hold after a rotation: the scenery, the trophy, an open wager
    * box and the race buttons.
    */
   private void restoreConfig (){
	   Orbit(terr);
	   // Trophy state means the first time at the funds cap, within the same race where it
	   // happened, because moneyMatters then stores the race count in follow.
	   if (XBoard[99][98] == 1 && follow == XBoard[98][98] && funds == 999999 ) {
			Champion();
	   }      
	  	   
	   if (circuit == -2) {
   			manageBet();
   	    }
   	  
   	    buttons = findViewById(R.id.botbuttons);
   	    // The race controls show only between circuits 0 and 2, with no winner and a real terrain.
   	    // The next test then re-wires them through RunRace.
   	    if (circuit == -1 || winner > 0 || terr == 0 || circuit == 3 || circuit == -2) {
   		  buttons.setVisibility(View.INVISIBLE);
   	    }
   	    if (circuit > -1 && circuit < 3 && winner == 0 && terr > 0) {
      	 	RunRace();
      	 	
		}
        
   }
   
   /**
    * Saves the scalars and small arrays. The two boards go through
    * onRetainNonConfigurationInstance instead, and hide, mark and pat are recomputed whenever a
    * horse is drawn.
    */
   @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
      TextView notes = findViewById(R.id.msg);
      String msg = notes.getText().toString();
      savedInstanceState.putString("Meaning", msg);
      savedInstanceState.putInt("Following", follow);
      savedInstanceState.putInt("lSP", lastSpinnerPos);
      savedInstanceState.putInt("LP", lastPicture);
      savedInstanceState.putInt("Ent", wager);
      savedInstanceState.putInt("Key", kee);
      savedInstanceState.putInt("Terrain", terr);
      savedInstanceState.putInt("Course", stableEnd);
      savedInstanceState.putInt("Circ", circuit);
      savedInstanceState.putInt("Choice", Chosen);
      savedInstanceState.putInt("aBoo", Peek);
      savedInstanceState.putInt("Strategy", Strat);
      savedInstanceState.putInt("Victor", winner);
      savedInstanceState.putInt("Money", funds);
      savedInstanceState.putIntArray("Oddness", odds);
      savedInstanceState.putIntArray("History", tally);
      savedInstanceState.putIntArray("Quarry", QArray);
      savedInstanceState.putStringArray("Lab", Labels);
      super.onSaveInstanceState(savedInstanceState);
	}
   
    /**
     * Packs both boards into one 116-row array, which onCreate gets back from
     * getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	int[][] board = new int [116][100];
    	for (int i = 0; i < 116; i++) {
  		  for (int j = 0; j < 100; j++){
  			  if (i < 100) {
  				  board[i][j] = XBoard[i][j];
  			  }
  			  if (i > 99) {
  				  board[i][j] = QBoard[i-100][j];
  			  }
  		  }
  		}
		return board;
	}
    
    /**
     * Draws the top three on the podium views and writes the race commentary.
     */
    private void redrawSmallHorses () {
   	 int x;
   	 int Left;
   	 int leader = 1;
     int placer = 2;
     int shower = 3;
     String update = "";
  	 String dist = " circuit";
  	 String progress = " running ";
  	 String eth = "th";
  	 String[] PlanetList = getResources().getStringArray(R.array.planets_array);
     String[] PlanetStrats = getResources().getStringArray(R.array.planetoids_array);
     
   	 // During a race odds holds places, so this finds which entrants are 1st, 2nd and 3rd. If no
   	 // entrant has a given place, the defaults 1, 2 and 3 remain, as at the start when RunRace
   	 // zeroes odds.
   	 for (x = 1; x < 15; x++) {
   		 if (odds[x] == 3) {shower = x;}
   		 if (odds[x] == 2) {placer = x;}
   		 if (odds[x] == 1) {leader = x;}
   	 }
   	 drawHorse(3, shower);
   	 drawHorse(2, placer);
   	 drawHorse(1, leader);
   	 
   	    // The text is left alone right after a restore.
   	    if (tilt == false) {
			// Example: after circuit 1, Left is 2 and the text reads "2 circuits".
			Left = (3-circuit);
			if (Left != 1) {dist = dist + "s";}
			if (winner > 0) {progress = " finished ";}
			if (odds[Chosen] == 1) {eth = "st";}
			if (odds[Chosen] == 2) {eth = "nd";}
		    if (odds[Chosen] == 3) {eth = "rd";}
		    TextView f = findViewById(R.id.msg);
		    
			// Tally gaps become lengths: a gap of 0 reads "a nose", 1 reads "1 length", and 3
			// reads "3 lengths".
			int gap = tally[leader] - tally[placer];
			int gap2 = tally[placer] - tally[shower];
			String unit = gap + " length";
			String unit2 = gap2 + " length";
			if (gap == 0) {unit = "a nose";}
			if (gap > 1) { unit = unit + "s"; }
			if (gap2 == 0) {unit2 = "a nose";}
			if (gap2 > 1) { unit2 = unit2 + "s";}
			update = update + "With " + Left + dist + " to go, the leaders are " + Labels[leader] + ", " + Labels[placer] + ", and " + Labels[shower] + ". Your horse is " + odds[Chosen] + eth + ".";
			update = update + " " + Labels[leader] + " leads by " + unit + ". " + Labels[placer] + " is second by " + unit2 + ".";
			
			// At the start, the standings are replaced by the start message and the terrain's
			// entry in planetoids_array. Once there is a winner, they are replaced by the final
			// placings.
			if (circuit == 0) {
				update = getResources().getString(R.string.off) + " " + PlanetStrats[terr] + " ";
			}
			if (winner > 0) {
				update = Labels[leader] + " " + progress + "1st by " + unit + ". " + Labels[placer] + " " + progress + "2nd  by " + unit2 + "."; 
				update = update + " " + Labels[shower] + " " + progress + "3rd on " + PlanetList[terr] + ".";
			}
		    f.scrollTo(0, 0);
			f.setText(update);
   	    } 
		
	   	 
   }
	
   
   /**
    * Sets the three scenery layers for a terrain number. Every layer is first reset and
    * unfiltered, so a setting of 0 or above 8 leaves only the starfield.
    */
   private void Orbit (int setting ) {
   	 
   	 ImageView bground = findViewById(R.id.sky);
	 ImageView fground = findViewById(R.id.overhorse);
     ImageView mground = findViewById(R.id.moon);
     System.gc();
     try {
     	bground.setImageResource(R.drawable.transparent);
     	bground.setBackgroundResource(R.drawable.starfield);
    	mground.setImageResource(R.drawable.transparent);
    	fground.setBackgroundResource(R.drawable.transparent);
     	fground.setImageResource(R.drawable.transparent);
   	
 	    bground.clearColorFilter();
 	    fground.clearColorFilter();
 	    mground.clearColorFilter();
 	   
   	 
   	 switch (setting){
   	 
   	 case 1:
   		mground.setImageResource(R.drawable.track);
   		bground.setImageResource(R.drawable.sun);
   		break;
   		
   	 case 2:
   		mground.setImageResource(R.drawable.track);
   		fground.setImageResource(R.drawable.victory1);
   		fground.setColorFilter(0xfffc054b, android.graphics.PorterDuff.Mode.SRC_ATOP);
   		mground.setColorFilter(0xfffc054b, android.graphics.PorterDuff.Mode.MULTIPLY);
   		bground.setImageResource(R.drawable.starfield);
   		bground.setColorFilter(0xffb3c43d, android.graphics.PorterDuff.Mode.SRC);
   		break;
   	 
   	 case 3:
   		mground.setImageResource(R.drawable.ocean);
   		mground.setColorFilter(0xff18982a, android.graphics.PorterDuff.Mode.MULTIPLY);
   		bground.setImageResource(R.drawable.starfield);
   		bground.setColorFilter(0xff70a8ee, android.graphics.PorterDuff.Mode.SRC);
   		// Several terrains vary their scenery with cells of row 0, which createBoard regenerates
   		// for every race.
   		if (XBoard[0][10] == 0) {
   			fground.setImageResource(R.drawable.planet);
   			bground.setColorFilter(0x882e7fe3, android.graphics.PorterDuff.Mode.SRC_ATOP);
   		}
   		break;
   		
   	 case 4:
   		mground.setImageResource(R.drawable.track);
   		mground.setColorFilter(0xfff48d5b, android.graphics.PorterDuff.Mode.MULTIPLY);
   		bground.setImageResource(R.drawable.smmoon);
   		if (XBoard[0][10] == 1) { bground.setColorFilter(0xfff0c6c0, android.graphics.PorterDuff.Mode.SRC_OVER); }
   		break;
   	 
   	 case 5:
   		bground.setImageResource(R.drawable.clouds);
   		bground.setColorFilter(0xfff48d5b, android.graphics.PorterDuff.Mode.MULTIPLY);
   		if (XBoard[0][10] == 0) {mground.setImageResource(R.drawable.smmoon);}
   		// Three 0/1 cells sum to 0 to 3, choosing one of four planet tints.
   		int x = XBoard[0][11] + XBoard[0][12] + XBoard[0][13];
   		switch (x) {
   				
   		case 0:
   			fground.setImageResource(R.drawable.planet);
   			fground.setColorFilter(0xfff5a51b, android.graphics.PorterDuff.Mode.MULTIPLY);
   		    break;
   		 
   		case 1:
   			fground.setImageResource(R.drawable.planet);
   			fground.setColorFilter(0xff676b72, android.graphics.PorterDuff.Mode.MULTIPLY);
   			break;
   			 
   		case 2:
   			fground.setImageResource(R.drawable.planet);
   			fground.setColorFilter(0x88efc62b, android.graphics.PorterDuff.Mode.SRC_ATOP);
   			break;
   			   			
   		case 3:
   			fground.setImageResource(R.drawable.planet);
   			fground.setColorFilter(0xff9ca2ad, android.graphics.PorterDuff.Mode.MULTIPLY);
   			break;
   		
   		} 
   		break;
   	  	
   	 case 6:
   		mground.setImageResource(R.drawable.smmoon);
   		bground.setImageResource(R.drawable.rings);
   		bground.setColorFilter(0xbb9f9564, android.graphics.PorterDuff.Mode.MULTIPLY); 
   		if (XBoard[0][10] == 0) {
   			fground.setImageResource(R.drawable.planet);
   			fground.setColorFilter(0xffed882e, android.graphics.PorterDuff.Mode.MULTIPLY);
   		}
   		break;
   		  	  	            		
   	 case 7:
   		 bground.setImageResource(R.drawable.clouds);
   		 bground.setColorFilter(0xff2ee32e, android.graphics.PorterDuff.Mode.MULTIPLY);
   		 if (XBoard[0][10] == 1) { mground.setImageResource(R.drawable.smmoon);
   		 mground.setColorFilter(0xff96f5f6, android.graphics.PorterDuff.Mode.MULTIPLY);
   		 }
   		 break;
   		 
   	 case 8:
   		 bground.setImageResource(R.drawable.clouds);
   		 bground.setColorFilter(0xff2e7fe3, android.graphics.PorterDuff.Mode.MULTIPLY);
   		 if (XBoard[0][10] == 1) { 
   			 fground.setImageResource(R.drawable.planet);
   			 fground.setColorFilter(0xffc7e6ee, android.graphics.PorterDuff.Mode.MULTIPLY);
   		 }
   		 break;
   			  	  	            
   		}
      } catch (OutOfMemoryError e) {
    	// Running out of memory while decoding images only shows a toast and requests a
    	// collection.
    	Toast signal = Toast.makeText(this, R.string.blackout, Toast.LENGTH_LONG);
		signal.setGravity(Gravity.TOP, 0, 100);
		signal.show();
		System.gc();
       }   
   }
   
   /**
    * Counts ones in columns 30 to 62 of an entrant's race copy. There are 33 cells, so each
    * circuit adds 0 to 33 to tally.
    */
   private int CountOnes (int x) {
	   int sum = 0;
	   int i = 0;
	   for (i = 30; i < 63; i++) {
		   if (QBoard[x][i] == 1){sum++;}
	   }
	   return sum;
   }
   
   /**
    * Derives hue, pattern and markings codes for entrant place i from the first 32 cells of its
    * stable row. The tests run in order, and later tests check the hue set by earlier ones.
    */
   private void markHorse (int i) {
	   int[] bit = new int [32];
	   int x;
	   for (x = 0; x < 32; x++) {bit[x] = XBoard[QArray[i]][x];}
	   int hue = 3; //bay
	   int pattern = 0;
	   int markings = 0;
	   
	   if (bit[1] == 0 && bit[2] == 0) {hue = 1;} //black
	   if (bit[1] == 1 && bit[2] == 1) {hue = 2;} //white
	   // All six cells set gives hue 0. No later test changes it, and the hue > 0 tests exclude it
	   // from patterns and markings.
	   if (bit[1] == 1 && bit[2] == 1 && bit[3] == 1 && bit[4] == 1 && bit[7] == 1 && bit[9] == 1) {hue = 0;} //gold
	   
	   // Example: cells 1 and 2 both 0 give black, 1. Cell 3 then makes it 6, and cell 4 makes
	   // that 10, which is in the plain-coat list below, so pattern and markings end at 0.
	   if (hue == 3 && bit[3] == 1) {hue = 4;}
	   if (hue == 2 && bit[3] == 1) {hue = 5;}
	   if (hue == 1 && bit[3] == 1) {hue = 6;}
	   
	   if (hue == 3 && bit[6] == 1) {hue = 14;}
	   if (hue == 2 && bit[6] == 1) {hue = 15;}
	   if (hue == 1 && bit[6] == 1) {hue = 16;}
	    
	   if (hue == 3 && bit[4] == 1) {hue = 7;}
	   if (hue == 2 && bit[4] == 1) {hue = 8;}
	   if (hue == 1 && bit[4] == 1) {hue = 9;}
	   if (hue == 6 && bit[4] == 1) {hue = 10;}
	   
	   if (hue == 3 && bit[8] == 1) {hue = 25;}
	   if (hue == 2 && bit[8] == 1) {hue = 26;}
	   if (hue == 1 && bit[8] == 1) {hue = 27;}
	   
	   if (hue == 3 && bit[5] == 1) {hue = 11;}
	   if (hue == 2 && bit[5] == 1) {hue = 12;}
	   if (hue == 1 && bit[5] == 1) {hue = 13;}
	   
	   if (hue == 4 && bit[6] == 1) {hue = 17;}
	   if (hue == 5 && bit[6] == 1) {hue = 18;}
	   if (hue == 6 && bit[6] == 1) {hue = 19;}
	   if (hue == 7 && bit[6] == 1) {hue = 20;}
	   if (hue == 8 && bit[6] == 1) {hue = 21;}
	   if (hue == 14 && bit[7] == 1) {hue = 22;}
	   if (hue == 15 && bit[7] == 1) {hue = 23;}
	   if (hue == 16 && bit[7] == 1) {hue = 24;}
	   
	   if (hue == 14 && bit[8] == 1) {hue=28;}
	   if (hue == 15 && bit[8] == 1) {hue=29;}
	   if (hue == 16 && bit[8] == 1) {hue=30;}
	   if (hue == 4 && bit[8] == 1) {hue=31;}
	   if (hue == 5 && bit[8] == 1) {hue=32;}
	   if (hue == 6 && bit[8] == 1) {hue=33;}
	  
	   if (hue == 14 && bit[9] == 1) {hue=34;}
	   if (hue == 15 && bit[9] == 1) {hue=35;}
	   if (hue == 16 && bit[9] == 1) {hue=36;}
	   
	   if (hue == 3 && bit[9] == 1 && bit[10] == 1) {hue=37;}
	   if (hue == 2 && bit[9] == 1 && bit[10] == 1) {hue=38;}
	   if (hue == 1 && bit[9] == 1 && bit[10] == 1) {hue=39;}
	   
	   if (hue == 6 && bit[11] == 1) {hue=40;}
	   
	   if (hue == 3 && bit[11] == 1) {hue = 41;}
	   if (hue == 41 && bit[8] == 1) {hue = 42;}
	   if (hue == 14 && bit[11] == 1) {hue = 43;}
	   if (hue == 31 && bit[11] == 1) {hue = 44;}
	   if (hue == 17 && bit[11] == 1) {hue = 45;}
	  
	   if (hue == 12 && bit[6] == 1) {hue = 46;}
	  	   
	   
	   // Pattern 6 needs cell 17 set, while pattern 1 needs it clear. Patterns 2 to 5 refine
	   // pattern 1 through cells 14 to 16.
	   if (hue > 0 && bit[12] == 1 && bit[13] == 1 && bit[17] == 0) {pattern = 1;}
	   if (hue > 0 && bit[13] == 1 && bit[14] == 1 && bit[17] == 1) {pattern = 6;}
	   if (pattern == 1 && bit[14] == 0 && bit[15] == 1) {pattern = 2;}
	   if (pattern == 1 && bit[14] == 1) {pattern = 3;}
	   if (pattern == 2 && bit[16] == 1) {pattern = 4;}
	   if (pattern == 3 && bit[15] == 1) {pattern = 5;}
	   
	   // Markings 7, 8 and 9 all need cell 17 set; cell 21 turns 9 into 8.
	   if (bit[17] == 1 && bit[18] == 1 && bit[19] == 1 && hue > 0) {markings = 7;}
	   if (bit[17] == 1 && bit[20] == 1 && hue > 0) {markings = 9;}
	   if (markings == 9 && bit[21] == 1 && hue > 0) {markings = 8;}
	   
	   //these hues show no pattern or markings
	   if (hue == 22 || hue == 23 || hue == 24 || hue == 34 || hue == 26 || hue == 29 || hue == 27 || hue == 44 || hue ==25 || hue == 36 || hue == 37 || hue == 39 || hue == 35 || hue == 12 || hue == 13 || hue == 38 || hue == 18 || hue == 30 || hue == 31 || hue == 28 || hue == 45 || hue == 20 || hue == 9 || hue==46 || hue == 11 || hue == 14 || hue == 33 || hue == 19 || hue == 10 || hue == 32 || hue == 42 || hue == 17) { markings = 0; pattern = 0; } 
	   // Some hues then keep only part of the result. White keeps only markings 7, and several
	   // hues keep only patterns 2 and 6.
	   if (hue == 2) { pattern = 0; if (markings != 7) {markings = 0;} }
	   if (hue == 8 || hue == 21 || hue == 40 || hue == 43) {markings = 0; if (pattern != 6 && pattern != 2) { pattern = 0; }}
	   if (hue == 1 || hue == 16 || hue == 41) { if (pattern != 6 && pattern != 2) { pattern = 0; } if (markings != 7 || pattern != 0) {markings = 0;} }
	   
	   if ((hue == 32 || hue ==15 || hue == 4 || hue == 5 || hue == 6) && pattern != 6 && pattern != 2) { pattern = 0; }
   
	   // Results are stored by entrant place, not by horse ID.
	   hide[i] = hue;
	   mark[i] = markings;
	   pat[i] = pattern;
		   
	   
   }
   
   /**
    * Builds a horse's display name from cells of its stable row. nameform, four cells, chooses one
    * of 16 formats. name and first range from 0 to 77 and index the word arrays, while shorta and
    * shortb, four cells each, choose the word lists that getNoun returns.
    */
   private String nameHorse (int horsenum) {
	   int [] bit = new  int [100];
	   int q;
	   for (q = 0; q < 100; q++) {bit[q] = XBoard[horsenum][q];}
	   int type;
	   int name;
	   int first;
	   int nameform;
	   int namea;
	   int firstb;
	   int shorta;
	   int shortb;
	   
	   String HorseName = "";
	   
	   type = bit[20]  + bit[21] * 2;
	   nameform = bit[35] + bit[33] * 2 + bit[38] * 4 + bit[22] * 8;
	   name = bit[51] + bit[42] * 2 + bit[43] * 8 + bit[54] + bit[25] * 2 + bit[62] + bit[63] * 2 + bit[44] * 4 + bit[45] * 8 + bit[46] * 16 + bit[47] * 32;
	   first = bit[56] + bit[57] * 2 + bit[58] * 8 + bit[49] + bit[50] * 2 + bit[48] + bit[59] * 2 + bit[60] * 4 + bit[61] * 8 + bit[26] * 16 + bit[27] * 32; 
	   
	   shorta = bit[29] + bit[30] * 2 + bit[31] * 4 + bit[32] * 8;
	   shortb = bit[40] + bit[41] * 2 + bit[52] * 4 + bit[53] * 8;
		   
        String [] NounPart = 	getResources().getStringArray(R.array.nouns_array);
        String [] AdjPart = 	getResources().getStringArray(R.array.adjs_array);
        String [] VerbPart = 	getResources().getStringArray(R.array.verbs_array);
        String [] NumberPart = 	getResources().getStringArray(R.array.numbers_array);
        
       String [] Nouns = getNoun(0, shorta);
       String [] Adjs = getNoun(1, shortb);
        
        // Odd rows draw from animals_array, even rows from environss_array.
        String [] LeftoverPart = getResources().getStringArray(R.array.animals_array);
           if (horsenum % 2 == 0) {LeftoverPart = getResources().getStringArray(R.array.environss_array);}
        
        namea = bit[51] + bit[42] * 2 + bit[43] * 8;
        firstb = bit[56] + bit[57] * 2 + bit[58] * 8;
        
        switch (nameform) {
        
        case 0:
        	HorseName = letterName(nameform, type, bit, horsenum);
        	break;
        	
        case 1:
        	HorseName = AdjPart[first];
        	// no break: the name is built as in case 2
        	
        case 2:
        	HorseName = Kappit(Adjs[firstb]);
        	if (shortb == 1 && firstb == 3 && bit[4] == 0) {HorseName = Kappit(Nouns[namea]);}
        	// A name value of 6 with cell 4 clear leaves a one-word name.
        	if (name == 6 && bit[4] != 1) break;
        	HorseName = HorseName + " " + NounPart[name];
        	break;
        	
        case 3:
        case 11:
        	HorseName = ping(VerbPart[first]) + " " + letterName(nameform, type, bit, horsenum);
        	break;
        	
        case 4:
        	HorseName = ping(VerbPart[first]);
        	if (name == 6 && bit[4] != 1) break;
        	HorseName = HorseName + " " + NounPart[name];
        	break;
        	
        case 5:
        	HorseName = Kappit(Adjs[firstb]);
        	if (shortb == 1 && firstb == 3 && bit[4] == 0) {HorseName = Kappit(Nouns[namea]);}
        	HorseName += " " + letterName(nameform, type, bit, horsenum);
        	break;
        	
        case 6:
        	HorseName = Kappit(Adjs[firstb]) + " " + Kappit(Nouns[namea]);
        	if (shortb == 1 && firstb == 3 && bit[4] == 0) {HorseName = Kappit(Nouns[namea]);}
        	break;
        	
        case 7:
        	// Cell 23 decides whether the number comes after or before the noun.
        	if (bit[23] == 0) {
        		HorseName = Kappit(Adjs[namea]) + " " + NumberPart[firstb];
        		if (shortb == 1 && firstb == 3 && bit[4] == 0) {HorseName = NumberPart[firstb];}
        	}
        	if (bit[23] == 1) {
        		HorseName = NumberPart[firstb] + " " + Kappit(Nouns[namea]);
        		if (firstb == 1) {HorseName = Kappit(Nouns[namea]) + " " + NumberPart[firstb];}
        	}
        	break;
        	
        case 8:
        	HorseName = Kappit(Nouns[firstb]);
        	if (name == 6 && bit[4] != 1) break;
        	HorseName = HorseName + " " + NounPart[name];
        	break;
        	
        case 9:
        	HorseName = AdjPart[first] + " " + Kappit(Nouns[namea]);
        	break;
        	
        case 10:
        	HorseName = AdjPart[first] + " " + addDer(VerbPart[name]);
        	if (bit[0] == 0 && name == 32) {HorseName += "ess";}
        	break;
        	
        case 12:
        	HorseName = Kappit(Adjs[firstb]) + " " + VerbPart[name];
        	if (shortb == 1 && firstb == 3 && bit[4] == 0) {HorseName = VerbPart[name];}
        	if (bit[0] == 0 && name == 32) {HorseName += "ess";}
        	break;
        	
        case 13:
        	HorseName = AdjPart[first] + " " + Kappit(LeftoverPart[namea]); 
        	break;
        	
        case 14:
        	HorseName = letterName(nameform, type, bit, horsenum) + "'s" + " " + Kappit(Nouns[namea]);
        	break;
        	
        case 15:
        	HorseName = AdjPart[first] + " " + letterName(nameform, type, bit, horsenum);
        	break;
        }
        	
        
        //Name Exclusions
      if (HorseName.equals("Sizzling Troato") && horsenum != 98) {XBoard[horsenum][89] = 15; XBoard[horsenum][39] = 0;}
      // These two names are kept for rows 98 and 99. Any other row producing one gets a nonzero
      // column 89 and a fixed sex cell, and is renamed below.
      if (HorseName.equals("Ahaha") && horsenum != 99) {XBoard[horsenum][89] = 15; XBoard[horsenum][39] = 1;}
	  
	  
      // A nonzero column 89, which randomLine always zeroes, forces the letter name plus " the "
      // and a word picked by that value. The word comes from animals_array for odd rows and from
      // foods_array for even rows.
      if (XBoard[horsenum][89] > 0) {
    	  
    	  nameform = XBoard[horsenum][89];
    	  HorseName = letterName(nameform, type, bit, horsenum);
    	  if (horsenum % 2 == 1) HorseName += " the " + Kappit(LeftoverPart[nameform]);
    	  if (horsenum % 2 == 0) {
    		  String [] FoodPart = getResources().getStringArray(R.array.foods_array);
    		  HorseName += " the " + Kappit(FoodPart[nameform]);
    	  }
      	
      }
	   
	   return HorseName ;
   }
   
   /**
    * Assembles an invented word from consonant and vowel entries whose indices come from scattered
    * cells. c1 to c3 start at 0 to 31 and v1 and v2 at 0 to 15; the adjustments below can move c2
    * up to 35 and c3 up to 37, and certain v1 values remap v2.
    */
   private String letterName (int nameform, int type, int[] bit, int horsenum) {
		String [] Vowel 			= getResources().getStringArray(R.array.vowels_array);
		String [] Consonant 	= getResources().getStringArray(R.array.consonants_array);
		int c1, c2, c3, v1, v2, determine;
		String temp = "";
		
		 c1 = bit[22] + bit[23] * 2 + bit[24] * 4 + bit[25] * 8 + bit[46] * 16;
	     	c2 = bit[47] + bit[58] * 2 + bit[29] * 4 + bit[30] * 8 + bit[31] * 16;
	     	c3 = bit[32] + bit[43] * 2 + bit[54] * 4 + bit[45] * 8 + bit[56] * 16;
	     	v1 = bit[57] + bit[51] * 2 + bit[42] * 4 + bit[44] * 8;
	     	v2 = bit[62] + bit[63] * 2 + bit[10] * 4 + bit[11] * 8;
	     	
	     	
	     	//adjust for similar vowel sounds
	     	if (v1 == 4 || v1 == 5 || v1 == 6 || v1 ==7 || v1 == 10 || v1 == 15 ) {
	     		if (v2 == 6 || v2 == 7) {v2 = 9;}
	     		if (v2 == 4 || v2 == 15) {v2 = 0;}
	     		if (v2 == 5 || v2 == 10) {v2 = 11;}
	     	}
	     	//adjust some consonant combinations
	     	if ((c1 == 28 && c2 == 27)) {c2 = 32;}
	     	if (c1 == 4 && v1 == 16) {v1 = 0;}
	     	if ((c1 == 29 && c2 == 27)) {c2 = 33;}
	     	if ((c1 == 9 && c2 == 27)) {c2 = 34;}
	     	if (c1 == 22 && c2 == 9) {v1 = 0; v2 = 0;}
	     	
	     	if ((c1 == 21 && c2 == 27)) {c2 = 35;}
	     		if ((c2 == 23 && c3 == 27)) {c3 = 36;}
		     	if ((c2 == 21 && c3 == 27)) {c3 = 37;}
	     	
	     	// determine, 0 to 7, picks the layout: 0 gives v2 c1 v1 c2, 1 or 2 gives c1 v1 c2 v2
	     	// c3, 3 or 4 gives v2 c2, and 5 to 7 gives c1 v1 c3.
	     	determine = bit[7] + bit[8] * 2 + bit[9] * 4;
	     	
	     	if (determine == 1 || determine == 2 || determine > 4) {
	     		if (c1 == 17) {c1 = 31;}
	     		if (c1 == 25) {c1 = 30;}
	     	}
	     	
	     	if (determine == 0) temp = Vowel[v2]+Consonant[c1]+Vowel[v1]+Consonant[c2];
	     	if (determine == 1 || determine == 2) temp = Consonant[c1]+Vowel[v1]+ Consonant[c2]+ Vowel[v2]+ Consonant[c3];
	     	if (determine == 3 || determine == 4) temp = Vowel[v2]+Consonant[c2];
	     	if (determine > 4) temp = Consonant[c1]+Vowel[v1]+Consonant[c3];
	     	
	     	// curt may flip the sex cell in XBoard, but bit is a copy, so the suffix below still
	     	// follows the old value.
	     	temp = curt(temp, bit, horsenum);
	     	
	     	// With cell 0 clear, types 0 and 3 add "a" and type 2 adds nothing. Type 1, the word
	     	// "pap", or layouts 3 and 4 add "ia" instead, unless the word is "lab".
	     	if (bit[0] == 0) {
	     		if (type != 1 && !temp.equals("pap") && determine != 3 && determine != 4) {
	     			if (type == 3 && determine != 3 && determine != 4) temp += "a";
            		if (type == 0 && determine != 3 && determine != 4) temp += "a"; 
            	} else {
            		if (!temp.equals("lab")) temp += "ia";
            	}
	     	} 
            
            // With cell 0 set, "pap" becomes "papa". Otherwise, type 1 outside layouts 3 and 4
            // adds "us" unless the word ends in "pen" or "peen", and type 3 or layouts 3 and 4 add
            // "o".
            if (bit[0] == 1) {
            	if (temp.equals("pap")) {temp += "a";
            	} else {
            		if (type == 1 && determine != 3 && determine != 4 && !temp.endsWith("pen") && !temp.endsWith("peen")) temp += "us";
            		if (type == 3 || determine == 3 || determine == 4) temp += "o";
            	}
            }
            
            temp = Kappit(temp); 
	     	
            return temp;
   }
	     	
	/**
	 * Describes entrant place x in one paragraph. hide, pat and mark must already hold values for
	 * x, so the spinner draws the horse with drawHorse before calling this.
	 */
	private String identifyHorse (int x) {
		
		String[] CoatHue = getResources().getStringArray(R.array.coats_array);
		String[] CoatPattern = getResources().getStringArray(R.array.markings_array);
						
		String intro = "A monster numbered " + x;
        
        String HorseName;
        String colour;
        int hue;
        int pattern;
        int markings;
        
        // Places outside 1 to 14 get only the placeholder sentence.
        if (x < 1 || x > 14) return intro;
        
        int [] bit = new  int [100];
        int i;
        for (i = 0; i < 100; i++) {bit[i] = XBoard[QArray[x]][i];}
	    
        hue = hide[x];
        pattern = pat[x];
        markings = mark[x];
        
        // Cell 0 sets the sex, and a nonzero column 99 makes the horse young. randomLine leaves
        // that column at 0 on every row but 99.
        String horseDesc = " stallion";
        if (bit[99] > 0) {horseDesc = " colt";}
	 	if (bit[0] == 0) {horseDesc = " mare"; if (bit[99] > 0) {horseDesc = " filly";}}
	    
	    HorseName = Labels[x];         	
		colour = CoatHue[hue];
		
		// These hues take a gendered ending on the colour word.
		if (hue == 27 || hue == 30 || hue == 33) {
						if (bit[0] == 1) {colour = colour + "o";}
						if (bit[0] == 0) {colour = colour + "a";}
		}
							
		if (QArray[x] == 98) HorseName = HorseName + ", the white stallion of Mars,";
   		
		// The sentence joins the name, the colour with its article and the sex word.
		intro = HorseName + " is a" + doArticle(colour) + horseDesc;
		
		if (pattern == 6) {intro = intro + " with " + CoatPattern[pattern];}
		if (pattern == 2 || pattern ==3) {intro = intro + " with " + CoatPattern[pattern] + " markings";}
		// Spotted patterns rewrite the whole sentence so that the colour describes the spots.
		if (pattern == 1 || pattern == 5 || pattern ==4) {intro = HorseName + " is a" + horseDesc + " with " + colour + " " + CoatPattern[pattern] + " spots";}
		if (pattern == 0 && markings > 0) {intro = intro + " with " + CoatPattern[markings];}
		if (pattern > 0 && markings > 0) {intro = intro + " and " + CoatPattern[markings];}
		
		intro = intro + ".";
        
        
        String[] PlanetList = getResources().getStringArray(R.array.planets_array);
        int pc;
        // Columns 90 to 97 are the cup flags set by Cups, one per terrain 1 to 8.
        for (pc = 1; pc < 9; pc++) {
        	if (bit[pc + 89] == 1) {intro = intro + " " + PlanetList[pc] + " Champion.";}
        }
     	// Odds are shown only before the race, since during it odds holds places.
     	if (circuit < 0) {intro = intro + " Odds " + odds[x] + "-1.";}
    	
        return intro;
	}
	
	
    /**
     * Shows entrant HorseID in the large view (Place 0) or in a podium view (Place 1 to 3), tinted
     * and layered by its coat codes. ID 0 leaves the placeholder animation.
     */
    private void drawHorse (int Place, int HorseID) {
    	if (HorseID < 0 || HorseID > 14)  {
    		Toast notice = Toast.makeText(this, "no horse " + HorseID, Toast.LENGTH_LONG);
    		notice.setGravity(Gravity.TOP, 0, 100);
    		notice.show();
    		HorseID = 0;
    	}
	 		
    	System.gc();
	 		
    	// lastPicture records the place, or ten times the ID for the large view, and is saved with
    	// the Bundle.
    	lastPicture = Place;
	    if (Place == 0) {
	    	lastPicture = HorseID * 10;
	    }
    	int layeruse = 0;
    	// markHorse must run first, since everything below reads its hide, pat and mark entries.
    	markHorse(HorseID);
	 		
	 	ImageView img = findViewById(R.id.horse);
	 	ImageView img1 = findViewById(R.id.firstplace);
	 	ImageView img2 = findViewById(R.id.secondplace);
	 	ImageView img3 = findViewById(R.id.thirdplace);
	 		
	 		if (Place == 0) {
		 		img.setVisibility(View.VISIBLE);
		 		img1.setVisibility(View.INVISIBLE);
		 		img2.setVisibility(View.INVISIBLE);
		 		img3.setVisibility(View.INVISIBLE);		 		
	 		}
	 		
	 		if (Place > 0 && Place < 4) {
	 			img.setVisibility(View.INVISIBLE);
	 			img1.setVisibility(View.VISIBLE);
	 			img2.setVisibility(View.VISIBLE);
	 			img3.setVisibility(View.VISIBLE);
	 			if (Place == 1) {img = img1;}
	 			if (Place == 2) {img = img2;}
	 			if (Place == 3) {img = img3;}
	 		}
	 		
	 		img.clearColorFilter();
	 		try {
	 		
	 		// The placeholder is set first so a view never keeps a previous horse's image.
	 		img.setImageResource(R.drawable.nohorse_animation);
	 		} catch (OutOfMemoryError e) {
	    	    Toast signal = Toast.makeText(this, R.string.blackout, Toast.LENGTH_LONG);
				signal.setGravity(Gravity.TOP, 0, 100);
				signal.show();
				System.gc();
	        }
	   
 		
		if (HorseID != 0) {
			
			// Sets a colour filter per hue. Hues with no entry keep the cleared filter.
			if (hide[HorseID] == 3) {img.setColorFilter(0x229d0e0e, android.graphics.PorterDuff.Mode.SRC_ATOP);} //bay
		 	if (hide[HorseID] == 0) {img.setColorFilter(0x66ffffff, android.graphics.PorterDuff.Mode.SRC_ATOP);} //gold
		 	if (hide[HorseID] == 2) {img.setColorFilter(0x44ffb400, android.graphics.PorterDuff.Mode.SRC_ATOP);} //white
		 	
			if (hide[HorseID] == 26) {img.setColorFilter(0xffd98a44, android.graphics.PorterDuff.Mode.MULTIPLY);}
		 	
		 	
		 	if (hide[HorseID] == 18) {img.setColorFilter(0x44ffc600, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 20) {img.setColorFilter(0x44f66800, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 29) {img.setColorFilter(0x44f9b104, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 15) {img.setColorFilter(0x44ffff00, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 22) {img.setColorFilter(0x66f3954f, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 23) {img.setColorFilter(0x66ffdc7c, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 24) {img.setColorFilter(0x66d9ca75, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 38) {img.setColorFilter(0x66f37f21, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 37) {img.setColorFilter(0x66e8a26f, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 39) {img.setColorFilter(0x66cd895c, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 10) {img.setColorFilter(0x11f19900, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 34) {img.setColorFilter(0x66e79750, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 35) {img.setColorFilter(0x66d7ae40, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 12) {img.setColorFilter(0x55FFFFFF, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	
		 	if (hide[HorseID] == 1) {img.setColorFilter(0x44736E89, android.graphics.PorterDuff.Mode.SRC_ATOP);} //black
		 	if (hide[HorseID] == 8) {img.setColorFilter(0x6682617C, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 21) {img.setColorFilter(0x44A45A0A, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 36) {img.setColorFilter(0x66c99f63, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 16) {img.setColorFilter(0x44d597a3, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 5) {img.setColorFilter(0x44F3ED3B, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 7) {img.setColorFilter(0x44635142, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 32) {img.setColorFilter(0x66f19401, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 9) {img.setColorFilter(0x66f69100, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 17) {img.setColorFilter(0x66f19401, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 4) {img.setColorFilter(0x44c0fb0d, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 6) {img.setColorFilter(0x440dfb83, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 19) {img.setColorFilter(0x66dc5a03, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 40) {img.setColorFilter(0x440dfbe2, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	
		 	if (hide[HorseID] == 28) {img.setColorFilter(0x66f9d96a, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	
		 	if (hide[HorseID] == 27) {img.setColorFilter(0xFFB79B8D, android.graphics.PorterDuff.Mode.MULTIPLY);}
		 	if (hide[HorseID] == 25) {img.setColorFilter(0xFFC99946, android.graphics.PorterDuff.Mode.MULTIPLY);}
		 	if (hide[HorseID] == 30) {img.setColorFilter(0x883b484d, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 33) {img.setColorFilter(0x889b623c, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 31) {img.setColorFilter(0x88f98803, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 13) {img.setColorFilter(0xffAD9BB1, android.graphics.PorterDuff.Mode.MULTIPLY);}
		 	if (hide[HorseID] == 11) {img.setColorFilter(0xffcf9f95, android.graphics.PorterDuff.Mode.MULTIPLY);}
		 	if (hide[HorseID] == 14) {img.setColorFilter(0xffc69b67, android.graphics.PorterDuff.Mode.MULTIPLY);}
		
		 	if (hide[HorseID] == 44) {img.setColorFilter(0x887E3600, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 41) {img.setColorFilter(0x44F3BD4A, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	
		 	if (hide[HorseID] == 42) {img.setColorFilter(0xffAE6D3D, android.graphics.PorterDuff.Mode.MULTIPLY);} 
		 	if (hide[HorseID] == 43) {img.setColorFilter(0x44443B33, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 45) {img.setColorFilter(0x66DEA201, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	if (hide[HorseID] == 46) {img.setColorFilter(0x44F15500, android.graphics.PorterDuff.Mode.SRC_ATOP);}
		 	 
		 	// layeruse picks the drawable. A base layer comes from hue groups, and then pattern,
		 	// markings and the snow pattern 6 replace it in that order, each test reading the
		 	// value left by the ones before. Example: hue 1 gives 29, and markings 7 turn it into
		 	// 37.
		 	if (hide[HorseID] == 5 || hide[HorseID] == 9 || hide[HorseID] == 15 || hide[HorseID] == 21 || hide[HorseID] == 7 || hide[HorseID] == 18 || hide[HorseID] == 46) { layeruse = 1; }
		 		 	
		 		
		 	if (hide[HorseID] == 0  || hide[HorseID] == 22 || hide[HorseID] == 23 || hide[HorseID] == 38 || hide[HorseID] == 34 || hide[HorseID] == 37 || hide[HorseID] == 39 || hide[HorseID] == 35 || hide[HorseID] == 26 || hide[HorseID] == 24 || hide[HorseID] == 36) { layeruse = 40; } //silver
		 	if (hide[HorseID] == 2 || hide[HorseID] == 12 || hide[HorseID] == 32) { layeruse = 28;} //bay
		 		
		 	if (hide[HorseID] == 1 || hide[HorseID] == 16 || hide[HorseID] == 41) { layeruse = 29; } //black
		 	if (hide[HorseID] == 21 || hide[HorseID] == 8) { layeruse = 32; } //blackmane
		 	if (hide[HorseID] == 28 || hide[HorseID] == 30 || hide[HorseID] == 31 || hide[HorseID] == 44 || hide[HorseID] == 19 || hide[HorseID] == 45 || hide[HorseID] == 42 || hide[HorseID] == 25) { layeruse = 39; } //grey
		 	if (hide[HorseID] == 9 || hide[HorseID] == 46 || hide[HorseID] == 20 || hide[HorseID] == 10 || hide[HorseID] == 29) { layeruse = 38; } //white
		 	if (hide[HorseID] == 13 || hide[HorseID] == 14 || hide[HorseID] == 33 || hide[HorseID] == 27 || hide[HorseID] == 17 || hide[HorseID] == 11) { layeruse = 39; } //grey
		 	if (hide[HorseID] == 32 || hide[HorseID] == 18) { layeruse = 40; }

		 	if (pat[HorseID] == 1 && layeruse == 0) { layeruse = 22; }
		 	if (pat[HorseID] == 1 && layeruse == 1) { layeruse = 17; } 
		 	if (pat[HorseID] == 2 && layeruse == 0) { layeruse = 23; }
		 	if (pat[HorseID] == 2 && layeruse == 1) { layeruse = 18; } 
		 	if (pat[HorseID] == 3 && layeruse == 0) { layeruse = 24; }
		 	if (pat[HorseID] == 3 && layeruse == 1) { layeruse = 19; }
		 	if (pat[HorseID] == 4 && layeruse == 0) { layeruse = 25; }
		 	if (pat[HorseID] == 4 && layeruse == 1) { layeruse = 20; }
		 	if (pat[HorseID] == 5 && layeruse == 0) { layeruse = 26; }
		 	if (pat[HorseID] == 5 && layeruse == 1) { layeruse = 21; }
		 		
		 	if (mark[HorseID] == 7 && layeruse == 0) { layeruse = 9; }		//baysocks
		 	if (mark[HorseID] == 7 && layeruse == 1) { layeruse = 2; }		//baymanesocks
		 	if (mark[HorseID] == 7 && layeruse == 28) { layeruse = 36; }	//chestnutsocks
		 	if (mark[HorseID] == 7 && layeruse == 29) { layeruse = 37; }	//blacksocks
		 	if (mark[HorseID] == 8 && layeruse == 0) { layeruse = 11; }		//baystreak
		 	if (mark[HorseID] == 8 && layeruse == 1) { layeruse = 4; }
		 	if (mark[HorseID] == 9 && layeruse == 0) { layeruse = 10; }		//baystar
		 	if (mark[HorseID] == 9 && layeruse == 1) { layeruse = 3; }

		 	if (pat[HorseID] == 6 && layeruse == 0) { layeruse = 12; }		//baysnow
		 	if (pat[HorseID] == 6 && layeruse == 1) { layeruse = 5; }		//baymanesnow
		 	if (pat[HorseID] == 6 && layeruse == 2) { layeruse = 6; }
		 	if (pat[HorseID] == 6 && layeruse == 9) { layeruse = 13; }
		 	if (pat[HorseID] == 6 && layeruse == 3) { layeruse = 7; }
		 	if (pat[HorseID] == 6 && layeruse == 10) { layeruse = 14; }
		 	if (pat[HorseID] == 6 && layeruse == 4) { layeruse = 8; }
		 	if (pat[HorseID] == 6 && layeruse == 11) { layeruse = 15; }
		 	if (pat[HorseID] == 6 && layeruse == 29) { layeruse = 31; }		//blacksnow
		 	if (pat[HorseID] == 6 && layeruse == 32) { layeruse = 33; }		//blackmanesnow
		 		
		 	if (pat[HorseID] == 2 && layeruse == 29) { layeruse = 34; }		//blackovero
		 	if (pat[HorseID] == 2 && layeruse == 32) { layeruse = 35; }		//blackmaneovero
		 		
		 	try {	
		 		// Values without a case fall through to the default image.
		 		switch (layeruse) {
			 		case 0: img.setImageResource(R.drawable.chestnut_animation); break;
		    		case 1: img.setImageResource(R.drawable.baymane_animation); break;
		    		case 2: img.setImageResource(R.drawable.baymanesocks_animation); break;
		    		case 3: img.setImageResource(R.drawable.baymanestar_animation); break;
		    		case 4:	img.setImageResource(R.drawable.baymanestreak_animation); break;
		    		case 5: img.setImageResource(R.drawable.baymanesnow_animation); break;
		    		case 6: img.setImageResource(R.drawable.baymanesnowsocks_animation); break;
		    		case 7: img.setImageResource(R.drawable.baymanesnowstar_animation); break;
		    		case 8: img.setImageResource(R.drawable.baymanesnowstreak_animation); break;
		    		case 9: img.setImageResource(R.drawable.baysocks_animation); break;
		    		case 10: img.setImageResource(R.drawable.baystar_animation); break;
		    		case 11: img.setImageResource(R.drawable.baystreak_animation); break;
		    		case 12: img.setImageResource(R.drawable.baysnow_animation); break;
		    		case 13: img.setImageResource(R.drawable.baysnowsocks_animation); break;
		    		case 14: img.setImageResource(R.drawable.baysnowstar_animation); break;
		    		case 15: img.setImageResource(R.drawable.baysnowstreak_animation); break;
		    		case 17: img.setImageResource(R.drawable.baymanetobiano_animation); break;
		    		case 18: img.setImageResource(R.drawable.baymaneovero_animation); break;
		    		case 19: img.setImageResource(R.drawable.baymanesabino_animation); break;
		    		case 20: img.setImageResource(R.drawable.baymanetovero_animation); break;
		    		case 21: img.setImageResource(R.drawable.baymaneleo_animation); break;
		    		case 22: img.setImageResource(R.drawable.baytobiano_animation); break;
		    		case 23: img.setImageResource(R.drawable.bayovero_animation); break;
		    		case 24: img.setImageResource(R.drawable.baysabino_animation); break;
		    		case 25: img.setImageResource(R.drawable.baytovero_animation); break;
		    		case 26: img.setImageResource(R.drawable.bayleo_animation); break;
		    		case 27: img.setImageResource(R.drawable.horse_animation); break;
		    		case 28: img.setImageResource(R.drawable.bay_animation); break;
		    		case 29: img.setImageResource(R.drawable.black_animation); break;
		    		case 30: img.setImageResource(R.drawable.dun_animation); break;
		    		case 31: img.setImageResource(R.drawable.blacksnow_animation); break;
		    		case 32: img.setImageResource(R.drawable.blackmane_animation); break;
		    		case 33: img.setImageResource(R.drawable.blackmanesnow_animation); break;
		    		case 34: img.setImageResource(R.drawable.blackovero_animation); break;
		    		case 35: img.setImageResource(R.drawable.blackmaneovero_animation); break;
		    		case 36: img.setImageResource(R.drawable.chestnutsocks_animation); break;
		    		case 37: img.setImageResource(R.drawable.blacksocks_animation); break;
		    		case 38: img.setImageResource(R.drawable.white_animation); break;
		    		case 39: img.setImageResource(R.drawable.grey_animation); break;
		    		case 40: img.setImageResource(R.drawable.silver_animation); break;
		    		
		    		default: img.setImageResource(R.drawable.chestnut_animation); break;
	    		}
		 	} catch (OutOfMemoryError e) {
		 		Toast signal = Toast.makeText(this, R.string.blackout, Toast.LENGTH_LONG);
				 signal.setGravity(Gravity.TOP, 0, 100);
				 signal.show();
				 System.gc();
		 	}
		 		
		 	try {
		 		// The image set above is expected to be an animation. If no drawable is present,
		 		// the NullPointerException only shows a toast.
		 		AnimationDrawable runningHorse = (AnimationDrawable) img.getDrawable();
		 		runningHorse.start();
		 	} catch (NullPointerException e) {
		    	Toast signal = Toast.makeText(this, R.string.wrong, Toast.LENGTH_LONG);
				signal.setGravity(Gravity.TOP, 0, 100);
				signal.show();
			}
	 		
		}
	 		
	
    }
   
   /**
    * Runs one circuit for every entrant, then lets Analysis rank the field.
    */
   private void updateConfig() { 
	   circuit = circuit + 1;
	   int i;	
	   boolean finishLine = false;
	   int fieldend = stableEnd + 1;
	   
	   // The player's strategy is stored as a base-3 number in column 67, weighted 9, 3 and 1 for
	   // circuits 1 to 3. Whip, ease, whip (2, 1, 2) gives 18 + 3 + 2 = 23.
	   int fak = 9;
	   if (circuit == 2) {fak = 3;}
	   if (circuit == 3) {fak = 1;}
	   XBoard[QArray[Chosen]][67] = XBoard[QArray[Chosen]][67] + Strat * fak;
	   int j;
	   int clump;
	   
	   int[] stats = new int[3];
	   //Horse Updates
	   
		   
		   int adder = 0;
		   // The player's strategy shifts the rotation: whip +1, ease -1, ignore 0.
		   if (Strat == 2) {adder = 1;}
		   if (Strat == 1) {adder = -1;}
		   
	   for (i= 1; i < fieldend; i++) { 
		   int addwot = 0;
		   if (i != Chosen) {
		   		// Rival entrants replay the code stored for this terrain in column terr * 2 + 67,
		   		// taking the digit for the current circuit. For 23, digits 2, 1, 2 give shifts of
		   		// +1, -1, +1. Rows 98 and 99 get preset codes there from randomLine.
		   		stats[0] = XBoard[QArray[i]][terr*2+67] / 9;
		   		stats[1] = (XBoard[QArray[i]][terr*2+67] - stats[0]*9) / 3;
		   		stats[2] = XBoard[QArray[i]][terr*2+67] - (stats[0]*9+stats[1]*3);
		   		if (stats[circuit-1] == 1) {addwot = -1;}
		   		if (stats[circuit-1] == 2) {addwot = 1;}	   
		   }
		   if (Chosen == i) {addwot = adder;}
		   // Each of the 11 triples in columns 30 to 62 is read as a 3-bit number, moved forward
		   // by terr - 1 plus the shift, wrapped into 0 to 7 and written back. Example: terrain 3,
		   // triple 1 0 1 (5), shift +1 gives 8, which wraps to 0, so all three cells clear.
		   for(j=32; j < 63; j+=3){		   		
			   		int horseFactor = QBoard[i][j-2] * 4 + QBoard[i][j-1] * 2 + QBoard[i][j];
			   		clump = (terr-1 + horseFactor + addwot);
		   			if (clump > 7 ) {clump = clump - 8;}
		   			if (clump > 7 ) {clump = clump - 8;}
		   			if (clump < 0 ) {clump = clump + 8;}
		   			switch (clump) {
		   			case 0: QBoard[i][j-2] = 0; QBoard[i][j-1] = 0; QBoard[i][j] = 0; break;
			   		case 1: QBoard[i][j-2] = 0; QBoard[i][j-1] = 0; QBoard[i][j] = 1; break;
			   		case 2: QBoard[i][j-2] = 0; QBoard[i][j-1] = 1; QBoard[i][j] = 0; break;
			   		case 3: QBoard[i][j-2] = 0; QBoard[i][j-1] = 1; QBoard[i][j] = 1; break;
			   		case 4: QBoard[i][j-2] = 1; QBoard[i][j-1] = 0; QBoard[i][j] = 0; break;
			   		case 5: QBoard[i][j-2] = 1; QBoard[i][j-1] = 0; QBoard[i][j] = 1; break;
			   		case 6: QBoard[i][j-2] = 1; QBoard[i][j-1] = 1; QBoard[i][j] = 0; break;
			   		case 7: QBoard[i][j-2] = 1; QBoard[i][j-1] = 1; QBoard[i][j] = 1; break;
		   			}
		   }
		   // The new count of ones is this circuit's gain.
		   int increment = CountOnes(i);
		   tally[i] = tally[i] + increment;
		   
		   if (i == Chosen) {
			   	String favorite = Labels[Chosen]+ "'s speed is ";
			   	String speed = "average";
			   	// Speed labels: below 8 sluglike, 8 to 12 slow, 13 to 18 average, 19 to 23 fast,
			   	// above 23 blazing.
			   	if (increment < 13) {speed = "slow";}
			   	if (increment < 8) {speed = "sluglike";}
			   	if (increment > 18) {speed = "fast";}
			   	if (increment > 23) {speed = "blazing";}
			   	Toast announce = Toast.makeText(this, favorite + speed, Toast.LENGTH_SHORT);
			   	announce.setGravity(Gravity.TOP, 0, 100);
			   	announce.show();
		   }
		   // After the third circuit, a tally above the best stored for this terrain (column terr
		   // * 2 + 66) saves both that tally and the strategy code that earned it. Column 67 is
		   // cleared either way.
		   if (circuit > 2 && i == Chosen) {
			   finishLine = true;
			   if (tally[Chosen] > XBoard[QArray[Chosen]][terr * 2 + 66]) {
				   XBoard[QArray[Chosen]][terr*2+67] = XBoard[QArray[Chosen]][67];
				   XBoard[QArray[Chosen]][terr*2+66] = tally[Chosen];
			   }
			   XBoard[QArray[Chosen]][67] = 0;
		   }
	   }
	   
	   // Analysis runs whenever a horse is chosen, and at the finish.
	   if (finishLine == true || Chosen > 0) {Analysis(finishLine);}
   }
	
   /**
    * Ranks entrants 1 to 14 by tally, records the player's place, and at the finish settles the
    * race.
    */
   private void Analysis (boolean finishLine) {
	   Peek = 0;
	   int i, w;
	   int rank[] = new int[15];
	   int chooser = 0;
	   //Analysis
	   for (w = 1; w < 15; w++) {
		   // Repeated selection: each pass takes the highest unranked tally. The strict comparison
		   // gives ties to the lower place number, and starting max at -1 means every place is
		   // ranked, empty ones included.
		   int maxwin = 0;
		   int max = -1;
		   for (i=1; i < 15; i++) {
			   if (tally[i] > max && rank[i] == 0) {
				   max = tally[i];
				   maxwin = i;
			   }
		   }
		   rank[maxwin] = w;
		   if (maxwin == Chosen) {
			   chooser = w;
		   }
		   // From the first circuit on, odds holds ranks, which redrawSmallHorses and the spinner
		   // read as places.
		   if (circuit > 0) {odds[maxwin] = w;}
		   if (w == 1 && finishLine == true) {
			   winner = maxwin;
		   }
	   }
	   
	   // The guard in RunRace's listener stops further circuits once winner is set, so settlement
	   // runs once per race.
	   if (winner > 0 && Chosen > 0) {
		   moneyMatters();
		   Cups();
		   String ending = "Horse " + winner + " wins!";
		   if (winner != Chosen) {
			   String eth = "th";
			   if (chooser == 2) {eth = "nd";}
    	       if (chooser == 3) {eth = "rd";}
			   ending = ending + " Your horse finished " + chooser + eth + ".";
		   }
		  
		   Toast announce = Toast.makeText(this, ending, Toast.LENGTH_LONG);
		   announce.setGravity(Gravity.TOP, 0, 100);
		   announce.show();
		   TextView v = findViewById(R.id.msg);
		   v.scrollTo(0, 0);
		   v.setText(ending);
	   }
		  
	   
	   // Clears the radio choice so the next circuit needs a new click. After the third circuit
	   // the controls are hidden.
	   if (Chosen > 0) {
		   Strat = 0;
		   buttons = findViewById(R.id.botbuttons);
		   buttons.clearCheck();
		   if (circuit < 3) {
		   	Toast signal = Toast.makeText(this, R.string.signal, Toast.LENGTH_SHORT);
		   	signal.setGravity(Gravity.TOP, 0, 100);
		    signal.show();
		   }
		   if (circuit > 2) {buttons.setVisibility(View.INVISIBLE);}
	   }
   }
   
   /**
    * The cup flag for this terrain goes to the winner and is cleared for the other entrants. The
    * win and loss counters stop at 250, within what one saved byte can return.
    */
   private void Cups () {
		   int x;
		   for (x = 1; x < (stableEnd + 1); x++) {
			   if (winner != x) {
				   XBoard[QArray[x]][terr + 89] = 0;
				   if (XBoard[QArray[x]][85] < 250) {XBoard[QArray[x]][85] = XBoard[QArray[x]][85] + 1;}
			   }
			   if (winner == x) {
				   XBoard[QArray[x]][terr + 89] = 1;
				   if (XBoard[QArray[x]][84] < 250) {XBoard[QArray[x]][84] = XBoard[QArray[x]][84] + 1;}
			   }
				 
		   }
		   
   }
   
   /**
    * Counts the cup flags in columns 90 to 97.
    */
   private int countCups (int x) {
	   int champion = 0;
	   for (int w = 90; w < 98; w++) {
		   if (XBoard[x][w] == 1) {champion++;}
	   }
	   return champion;
   }	
   
   /**
    * Shows the trophy on the foreground layer.
    */
   private  void Champion() {
	    System.gc();
	    
	    try {
   	 	ImageView fground = findViewById(R.id.overhorse);
   	 	fground.setBackgroundResource(R.drawable.trophy);
	    } catch (OutOfMemoryError e) {
	    	Toast signal = Toast.makeText(this, R.string.blackout, Toast.LENGTH_LONG);
			signal.setGravity(Gravity.TOP, 0, 100);
			signal.show();
			System.gc();
	    }
	    
   }

   
   /**
    * Computes odds for the 14 places. If even the shortest exceeds 10, all are shifted down so the
    * shortest becomes 10; for example, a shortest of 30 subtracts 20 from every entry.
    */
   private void allOdds () {
	   int x;
	   int shortest = 100;
    	    for (x = 1; x < 15; x++)  {
    	    	odds[x] = Odds (QArray[x]);
    	    	if (odds[x] < shortest) { shortest = odds[x]; }
    	    }
    	    if (shortest > 10) {
    	    	 int y;
    	    	 shortest = shortest - 10;
    	    	 for (y = 1; y < 15; y++)  {
     	    		 odds[y] = odds[y] - shortest;
     	    	 } 
    	    }
    
   }
   
   /**
    * Derives odds from the speed bits. Potential is the larger count minus the smaller among the
    * 33 cells, plus one if wins exceed losses, plus cups. Below 8, odds are 100 minus 10 per
    * point, so 7 gives 30; higher bands fall below 2 and are raised to 3. If either count is 0, as
    * on rows 98 and 99, the odds are 2.
    */
   private int Odds (int horseNum) {
    	int black = 0;
    	int white = 0;
    	int i;
    	int oddity = 100;
    	
    	for (i = 30; i < 63; i++) {
        	if (XBoard[horseNum][i] == 1) {white++;} 
        	if (XBoard[horseNum][i] == 0) {black++;}
        }
    	if (black != white) {
    		if (black != 0 && white != 0) {
    		
    		int more = white;
    		int less = black;
    		if (black > white) {
    			more = black; 
    			less = white;
    		}
    		
    		int potential = more - less;
    		 if (XBoard[horseNum][84] > XBoard[horseNum][85]){ potential++; }
    		potential += countCups(horseNum);
    		if (potential < 8) {oddity = oddity - potential*10;}
    		if (potential > 7 && potential < 12) {oddity = 30 - potential*5;}
    		if (potential > 11) {oddity = 10 - potential;}
    		
    		if (oddity < 2) {oddity = 3;}
    		} else {
    			oddity = 2;
    		}
    	}
    	return oddity;
    }
   
   /**
    * Applies a new-game reset, settles a finished race, then enforces the floor and cap on funds.
    */
   private void moneyMatters () {
	   if (stableEnd == -1) {funds = 1000;}
	   if (winner > 0)  {
		   // A loss removes the wager. A win pays the wager times the odds fixed at the bet, so
		   // 100 at 30 adds 3000.
		   if (winner != Chosen) {funds = funds - wager;}
		   if (winner == Chosen) {
			   funds += wager * follow;
			   XBoard[98][88]++;
			   String win = "Congratulations! You have won " + XBoard[98][88] + " out of " + XBoard[98][98] + " races.";
			   Toast wax = Toast.makeText(this, win, Toast.LENGTH_LONG);
			   wax.setGravity(Gravity.TOP, 0, 100);
			   wax.show();
		   }
	   }
	   
	   // Going broke resets the win, race and cap counters and restores 1000 credits.
	   if (funds < 1)  {
		   Toast tax = Toast.makeText(this, R.string.losemsg, Toast.LENGTH_LONG);
		   tax.setGravity(Gravity.TOP, 0, 100);
		   tax.show();
	        
		   XBoard[98][88] = 0;
		   XBoard[98][98] = 0;
		   XBoard[99][98] = 0;
		   funds = 1000;
	   }
	   
	   // Funds are capped at 999999, and row 99 column 98 counts cap hits. The first two hits show
	   // a message; the first also stores the race count in follow and shows the trophy.
	   if (funds > 999999)  {
		   if (XBoard[99][98] < 2) {
		   	Toast tax = Toast.makeText(this, R.string.taxmsg, Toast.LENGTH_LONG);
		   	if (XBoard[99][98] == 0) {tax = Toast.makeText(this, R.string.winmsg, Toast.LENGTH_LONG);}
		   	tax.setGravity(Gravity.TOP, 0, 100);
		   	tax.show();
		   }
		   	funds = 999999;
		   	XBoard[99][98]++;
		   	if (XBoard[99][98] == 1) {
		   		follow = XBoard[98][98];
		   		Champion();
		   	}
		   		        
	   }
	   
	   TextView w = findViewById(R.id.funds);
	   w.setText(funds + " credits available");
	   
	   
   }
   


   /**
    * Starts a race: clears per-race state, regenerates rows, picks entrants, names them, copies
    * their rows to QBoard, computes odds and rebuilds the spinner.
    */
   private void createBoard () {
	   buttons = findViewById(R.id.botbuttons);
	   buttons.clearCheck();
	   buttons.setVisibility(View.INVISIBLE);
	   TextView w = findViewById(R.id.funds);
  	   w.setText(funds + " credits available");
	   int q;
	   wager = 0;
	   circuit = -1;
	   Strat = 0;
	   Chosen = 0;
	   follow = 0;
	   winner = 0;
	   Peek = 0;
	   for (q = 0; q < 16; q++) {
		   QArray[q] = 0;
		   tally[q] = 0;
		   odds[q] = 0;
	   }
	   int ll;
	   for (ll = 1; ll < 20; ll++) {
		   Labels[ll] = "...";
	   }
	   
	   
	   int counter = 0;
	   int i;
	   int changeExtent = 1;
	   // A new game regenerates all 100 rows. Otherwise only row 0 is redrawn, which gives a fresh
	   // terrain and scenery.
	   if (stableEnd == -1) {changeExtent = 100;}
	  
	   
	   for (i = 0; i < changeExtent; i++) {
	    	 randomLine(i);
	   }
	   // Terrain comes from three cells of row 0 plus one, giving 1 to 8; cells 1, 0, 1 give 4 + 0
	   // + 1 + 1 = 6.
	   terr = XBoard[0][0] * 4 + 1 + XBoard[0][1] * 2 + XBoard[0][2];
	   
	   // pick up to 14 distinct entrants
	   int stable = 1;
	   // Makes up to 500 random draws, skipping IDs already entered.
	   for (counter = 0; counter < 500 && stable < 15; counter++) {
		   int xn = randomHorse();
		   int j;
		   boolean go = true;
		   for (j = 1; j < stable; j++)  { 
			   if (QArray[j] == xn) {
				   go = false;
				   break;
			   }
		   }
		   
		   if (go == true) {
			   QArray[stable] = xn;
			   stable++;
		   }
		 }
	   // With no entrant drawn, stableEnd keeps its old value.
	   if (stable > 1) {stableEnd = stable - 1;}
	   // Fewer than three entrants postpones the race: kee 0 blocks picking and terr 0 blocks the
	   // race controls. Otherwise the race count rises, stopping at 201, which manageBet shows as
	   // 200+.
	   if (stable < 4) {
		   kee = 0;
		   terr = 0;
		   Toast announce = Toast.makeText(HorseraceActivity.this, stable + " " + getString(R.string.postponed), Toast.LENGTH_LONG);
		   announce.setGravity(Gravity.TOP, 0, 100);
		   announce.show();
	   } else {
		   if (XBoard[98][98] < 201){XBoard[98][98]++;}
	   }
	   int ii;
	   int jj;
	   	   	   
	   for (ll = 1; ll <15; ll++) {
		   if (QArray[ll] > 0) {
			   Labels[ll] = nameHorse(QArray[ll]);
		   }
	   }
	   
	   // Empty places copy row 0, since their QArray entry is 0.
	   for (ii = 0; ii < 16; ii++) {
		   for (jj = 0; jj < 100; jj++) {
			   QBoard[ii][jj] = XBoard[QArray[ii]][jj];
		   }
	   }
	   
	
	   allOdds();
	   
	   doSpinner(1);
	 		   
   }
	   
   /**
    * Fills the spinner with places 0 to 14, holding entrant names or save slots, then four
    * commands at 15 to 18. A mark above 0 is selected, which fires the listener.
    */
   private void doSpinner (int mark) {
	   
	   int i;
	   int ll;
	   int q;
	   int startOfNextSlot;
	   
	   // In save and load modes the places show slots. Each slot's first 100 bytes go into QBoard,
	   // and its label goes at the slot number from its first byte, showing the funds decoded by
	   // reckonQx.
	   if (kee == 2 || kee == 3) {
		   for (ll = 1; ll <20; ll++) {
			   Labels[ll] = "Empty";
		   }
		   try {
	    		  RandomAccessFile slots = new RandomAccessFile(new File(getFilesDir(), "SSDerby.ran"), "rw");
	    		  slots.seek(0);
	    		  int slotsFilled = slots.read();
	    		  // An empty file gets a slot count of zero written to it.
	    		  if (slotsFilled < 0) {
	    			  slots.write(0);
	    			  slotsFilled = 0;
	    		  }
	    		  				  
	    		  if (slotsFilled > 0) {
	    			  for (q = 1 ; q < slotsFilled + 1; q = q + 1) {
	    				  startOfNextSlot = (q - 1) * 10000 + 1;
	    				  slots.seek(startOfNextSlot);
	    				  for (i = 0; i < 100 ; i++) {
	    					  QBoard[q][i] = slots.read();
	    				  }
	    				  Labels[QBoard[q][0]] = reckonQx (q) + " credits";
	    			  }
	    		  }
	    			  slots.close();
	    	  } catch (Exception e) {
	    		  Toast notice = Toast.makeText(HorseraceActivity.this, R.string.problem, Toast.LENGTH_LONG);
	    		  notice.setGravity(Gravity.TOP, 0, 100);
	    		  notice.show();
	    	  }
	   }
   
	   spinner = findViewById(R.id.spinner);
	   String[] Choices = new String[19];
	   // The header label at place 0 depends on the mode.
	   if (kee == 2 || kee == 3 ) {Labels[0] = "Choose Slot";}
	   if (kee == 1) {Labels[0] = "THIS RACE";}
	   
	   for (ll = 0; ll < 15; ll++) {
		   Choices[ll] = Labels[ll];
	   }

	   Choices[15] = "NEXT RACE";
	   Choices[16] = "SAVE GAME";
	   Choices[17] = "LOAD GAME";
	   Choices[18] = "NEW GAME";
	   
	   List<String> horses = new ArrayList<String>(Arrays.asList(Choices));
	   ArrayAdapter<String> adapter =
      			new ArrayAdapter<String>(this, R.layout.spinnertext, horses);
	   adapter.setDropDownViewResource(R.layout.spinnertext);
	   spinner.setAdapter(adapter);
	   spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

	   
	   if (mark > 0) {spinner.setSelection(mark);}
	   confirm.setVisibility(View.INVISIBLE);   
   }
	   
   /**
    * Decodes the digits the same way load does: columns 99 down to 93, weighted 1 up to 1000000.
    */
   private int reckonQx (int slot) {
   	int Qx = 0;
   	int q;
   	int mult = 1;
   	for (q = 99; q > 92; q--) {
   		Qx += QBoard[slot][q] * mult;
   		mult = mult * 10;
   	}
   	return Qx;
   }
   /**
    * Horse IDs run from 1 to 99, keeping 0 free to mean an empty place.
    */
   private int randomHorse () {
	   return (new Random().nextInt(99) + 1);
   }
   
   
   
   /**
    * Regenerates row i: cells below 67 are random 0/1 and all later cells are 0. Row 99 starts all
    * 0 and row 98 all ones below 67; both then get preset values, including strategy codes at odd
    * columns 69 to 83.
    */
   private void randomLine (int i){
	   int j;	 
		   for (j = 0; j < 100; j++) {
			   if (Math.random() < .5 || j > 66 || i == 99)
				   {XBoard[i][j]  = 0;}
			   else
				   {XBoard[i][j]  = 1;}
			   
			   if (i == 98 && j < 67) {XBoard[i][j]  = 1;}
		   }
			if (i == 99) {
				XBoard [i][99] = 5;
				XBoard [i][69] = 9;
				XBoard [i][71] = 20;
				XBoard [i][73] = 25;
				XBoard [i][75] = 8;
				XBoard [i][77] = 9;
				XBoard [i][79] = 7;
				XBoard [i][81] = 26;
				XBoard [i][83] = 8;
			}
			
			if (i == 98) {
				XBoard [i][71] = 13;
				XBoard [i][73] = 24;
				XBoard [i][75] = 26;
				XBoard [i][79] = 13;
				XBoard [i][81] = 24;
				XBoard [i][83] = 26;
			}
			
			// Outside a new game, other rows' references to the regenerated row are dropped.
			if (stableEnd > -1 && i > 0) {
				eraseParents(i);
			}
   }
   
   /**
    * Clears columns 87 and 88 in rows 1 to 97 wherever they hold the given ID.
    */
   private void eraseParents (int gone) {
	   int x;
	   for (x = 1; x < 98; x++) {
		   if (XBoard[x][87] == gone) {XBoard[x][87] = 0;}
		   if (XBoard[x][88] == gone) {XBoard[x][88] = 0;}
	   }
   }
   
   /**
    * Opens the race controls. Each radio click sets the strategy and, if the race is live, runs
    * one circuit through updateConfig, then reselects place 0 so the spinner redraws the podium.
    */
   private void RunRace () {
	   
	   // At the start, tallies and odds are zeroed.
	   if (circuit == 0) { 
		   int i;
	       for (i = 0; i < 15; i++) {
			   tally[i] = 0;
			   odds[i] = 0;
		   }
	      redrawSmallHorses();
	   }
	   
	   if (circuit == 0) {
		   Toast signal = Toast.makeText(this, R.string.signal, Toast.LENGTH_SHORT);
		   signal.setGravity(Gravity.TOP, 0, 100);
		   signal.show();
	   }
	   buttons = findViewById(R.id.botbuttons);
	   buttons.setVisibility(View.VISIBLE);
	   final RadioButton whip = findViewById(R.id.whip);
	   final RadioButton ease = findViewById(R.id.ease);
	   final RadioButton ignore = findViewById(R.id.ignore);
	   OnClickListener radio_listener = new OnClickListener() {

		   public void onClick(View v) {
			 tilt = false;
			 if (winner > 0) { 
				 Toast announce = Toast.makeText(HorseraceActivity.this, R.string.over, Toast.LENGTH_LONG);
				 announce.setGravity(Gravity.TOP, 0, 100);
				 announce.show();
			 }
			 // Clicks outside a live race are refused and the choice is cleared.
			 if (Chosen == 0 || terr == 0 || circuit > 2 || terr > 8) {
    		  	 Toast announce = Toast.makeText(HorseraceActivity.this, R.string.glowworm, Toast.LENGTH_LONG);
    		  	 announce.setGravity(Gravity.TOP, 0, 100);
    		  	 announce.show();
    		  	 buttons.clearCheck();
			 }
    		  
    		if (whip.isChecked()) {
    		  	Strat = 2;
    			if (winner == 0 && Chosen > 0 && terr > 0 && terr < 9 && circuit < 3) {updateConfig();}  
    		  			
    		}
    		if (ease.isChecked()) {
    		  	Strat = 1;
    		  	if (winner == 0 && Chosen > 0 && terr > 0 && terr < 9 && circuit < 3) {updateConfig();} 
    		}
    		if (ignore.isChecked()) {
    		  		Strat = 0;
    		  		if (winner == 0 && Chosen > 0 && terr > 0 && terr < 9 && circuit < 3 ) {updateConfig();}
    		  	   
    		}
    		redrawSmallHorses();
    		spinner = findViewById(R.id.spinner);
    		spinner.setSelection(0);
    	}
	   };
	      
		whip.setOnClickListener(radio_listener);
		ease.setOnClickListener(radio_listener);
		ignore.setOnClickListener(radio_listener);
	   
   }
   
   
   /**
    * Shows the wager box with the soft keyboard. Pressing Enter validates the amount and starts
    * the race.
    */
   private void manageBet () {
	   
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	    betAmt = findViewById(R.id.betamt);
	    betAmt.setVisibility(View.VISIBLE);
	    
	    betAmt.setOnKeyListener(new OnKeyListener() {
   		  public boolean onKey(View v, int keyCode, KeyEvent event) {
   		    // If the event is a key-down event on the "enter" button
   			boolean taken = false;
   		    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
   		        (keyCode == KeyEvent.KEYCODE_ENTER)) {
   		    tilt = false;
   		    int prewager;
   		    try {
   		    	prewager = Integer.parseInt(betAmt.getText().toString());
   		    	// Bets above funds or of zero are refused, and the box is cleared.
   		    	if (prewager > funds || prewager == 0) {
   		    		Toast huge = Toast.makeText(HorseraceActivity.this, R.string.overbet, Toast.LENGTH_LONG);
   		    		if (prewager == 0) {huge = Toast.makeText(HorseraceActivity.this, R.string.zerobet, Toast.LENGTH_LONG);}
   		    		huge.setGravity(Gravity.TOP, 0, 100);
   		    		huge.show();
   		    		betAmt.setText("");
   		    		
   		    	} else {
   		    		circuit = 0;
    		  		String number = "Race " + XBoard[98][98];
    		  		if (XBoard[98][98] > 200) {number = "Race 200+";}
    		  		Toast announce = Toast.makeText(HorseraceActivity.this, number, Toast.LENGTH_LONG);
    		  		announce.setGravity(Gravity.TOP, 0, 100);
    		  		announce.show();
    		  		// The payout multiplier is fixed here from the pre-race odds, before odds
    		  		// turns into places.
    		  		follow = odds[Chosen];
    		  		confirm.setVisibility(View.INVISIBLE);
 		    		betAmt.setVisibility(View.INVISIBLE);
 				    betAmt.setText("");
   		    	  	wager = prewager;
   		    	  	RunRace();
   		    	}
   		    } catch  (NumberFormatException e) {
   		    	wager = 0; 
   		    	Toast warn = Toast.makeText(HorseraceActivity.this, "Enter a Number", Toast.LENGTH_LONG);
    		  	warn.setGravity(Gravity.TOP, 0, 100);
    		  	warn.show();
    		}
   		       
   		      // Only an Enter key-down is consumed; other keys reach the field.
   		      taken = true;
   		    }

   		    return taken;
   		  }

   		});
   
   }
   
   
   
   /**
    * Returns a word array for a pair number: pos 0 gives the noun list and pos 1 the adjective
    * list. shorta and shortb are four-cell sums, so pair always falls in 0 to 15.
    */
   private String[] getNoun (int pos, int pair) {
   	String [] NounPart = new String[16];
   	
   	switch (pair) {
   	
   	case 0: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.deaths_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.volcanisms_array);}
   		break;
        
   	case 1: 
        if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.seasons_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.aweathers_array);}
   		break;
        
   	case 2: 
        if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.roles_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.tectonicss_array);}
   	   	break;
   	   	
   	case 3: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.stimuluss_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.terraformings_array);}
   	   	break;
   	   	
   	case 4: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.cycles_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.undergrounds_array);}
   	   	break;
   	
   	case 5: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.concepts_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.hydros_array);}
   	   	break;
   	   	
   	case 6: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.dimensions_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.alands_array);}
   	   	break;
   	   	
   	case 7: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.products_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.atmos_array);}
   	   	break;
   	
   	case 8: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.realitys_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.soils_array);}
   	   	break;
   	
   	case 9: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.matters_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.floras_array);}
   	   	break;
   	   	
   	case 10: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.brightnesss_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.faunas_array);}
   	   	break;
   		
   	case 11: 
   		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.sensations_array);}
   		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.pops_array);}
   	   	break;
   	
   	case 12: 
		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.actions_array);}
		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.govs_array);}
   	   	break;
		
   	case 13: 
		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.parts_array);}
		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.edus_array);}
   	   	break;
   		
   	case 14: 
		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.societys_array);}
		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.enterprises_array);}
   	   	break;
   		
   	case 15: 
		if (pos == 0) {NounPart = 	getResources().getStringArray(R.array.persons_array);}
		if (pos == 1) {NounPart = 	getResources().getStringArray(R.array.archs_array);}
   	   	break;
    }
   	return NounPart;
   }
   
   /**
    * Forms the -ing word: a final e is dropped, and four stems take an extra letter. "Ride" gives
    * "Riding" and "Star" gives "Starring".
    */
   private String ping (String a) {
   	String temp;
   	String add = "ing";
   	if (a.endsWith("e")) {temp = a.substring(0, a.length()-1);} else {temp = a;}
   	if (temp.equals("Light")) {add = "ning";}
   	if (temp.equals("Spark")) {add = "ling";}
   	if (temp.equals("Magic")) {add = "king";}
   	if (temp.equals("Star")) {add = "ring";}
   	return temp + add;
   }
   
   /**
    * Forms the agent word: "er" by default, "r" after a final e, special endings for listed words,
    * and none for some. "Ride" gives "Rider" and "Sail" gives "Sailor".
    */
   private String addDer(String a) {
	    String add = "er";
	 	if (a.endsWith("e")) {add = "r";}
	 	if (a.equals("Sail")) {add = "or";}
	 	if (a.equals("Spark")) {add = "ler";}
	 	if (a.equals("Trick") || a.equals("Game")) {add = "ster";}
	 	if (a.equals("Cheer") || a.equals("Echo")) {add = "ing";}
	 	if (a.equals("Magic") || a.equals("Guard")) {add = "ian";}
	 	if (a.equals("Count") || a.equals("Crown") || a.equals("Star") 
		    || a.equals("Herald") || a.equals("Fool") || a.equals("Flash") 
		    || a.equals("Burst") || a.equals("Tower"))  {add = "";}
	 		
	 	return a + add;
	 } 
   
   /**
    * Tidies a generated word, and may flip the horse's sex cell in XBoard when the word matches a
    * gendered one.
    */
   private String curt (String a, int[] bit, int horsenum) {
   		String temp = a;
   		// A final q becomes "que".
   		if (temp.endsWith("q")) {temp = temp + "ue";}
   		if (temp.endsWith("qu")) {temp = temp + "e";}
   		
   		
   		//trim
   		if (temp.endsWith("sl") || temp.endsWith("sn") || temp.endsWith("kl") 
   		    || temp.endsWith("dr") || temp.endsWith("gl") || temp.endsWith("pr") 
   		    || temp.endsWith("tr") || temp.endsWith("kr") || temp.endsWith("pd") 
   		    || temp.endsWith("sp")  || temp.endsWith("br") || temp.endsWith("gr")) 
   		{
   			// Drops the last letter of a listed trailing consonant pair, so "brisl" becomes
   			// "bris".
   			temp = temp.substring(0, temp.length() - 1);
   		}           		
   		//gender curt
   		if (bit[0] == 0 && (temp.equals("dad") || temp.equals("pop") || temp.equals("boy") || temp.equals("son") || temp.equals("man") || temp.equals("papa") || temp.equals("popa")  || temp.equals("boya") || temp.equals("kolt"))) { XBoard[horsenum][0] = 1; }
   		if (bit[0] == 1 && (temp.equals("mom") || temp.equals("mam") || temp.equals("girl") || temp.equals("she") || temp.equals("gal") || temp.equals("hag"))) { XBoard[horsenum][0] = 0; }
   		// A few exact words are replaced with others.
   		if (temp.equals("spay")) {temp = "spray";} 
   		if (temp.equals("fag") || temp.equals("vag")) {temp = "frag";} 
   		if (temp.equals("kok")) {temp = "lok";} 
   		if (temp.equals("dong")) {temp = "kong";} 
   		if (temp.equals("ab") || temp.equals("ag")) {temp = "ax";}
   		
   		return temp;
   	
   }
   
   /**
    * Builds the article for "is a": " " before a consonant start and "n " before a lowercase vowel
    * start, so "is a" + "n amber" reads "is an amber".
    */
   private String doArticle (String a) {
   		String temp = a;
   		if (temp != "") {
   			String pair = " ";
   			if (temp.startsWith("a")  || temp.startsWith("e") || temp.startsWith("i")  || temp.startsWith("o")  || temp.startsWith("u")) {pair = "n ";}
   			temp = pair + temp;}
   		
   		return temp;
   	}
    
    /**
     * Capitalises the first character only.
     */
    private String Kappit (String a) {
   		String temp = a;
   		if (temp != "") {
	   			String first = temp.substring(0,1);
	   			first = first.toUpperCase();
	   			temp = first + temp.substring(1);
   		}
   		return temp;
   }
   
    /**
     * Handles every spinner choice: places pick entrants or slots, and places 15 to 18 change the
     * mode.
     */
    public class MyOnItemSelectedListener implements OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
           
        	// Only a real change of place clears tilt, so the reselect made while restoring keeps
        	// the restored text.
        	if (pos != lastSpinnerPos) { tilt = false; }
        	lastSpinnerPos = pos;
        	
            String intro = "";
            String[] PlanetList = getResources().getStringArray(R.array.planets_array);
            String[] story = 	getResources().getStringArray(R.array.storys_array);
            if (pos == 1 && circuit == -1) {intro = story[kee] + "\n";}
           
            
            confirm = findViewById(R.id.next);
       	    String[] ButtonLabels = getResources().getStringArray(R.array.buttons_array);
       	    confirm.setText(ButtonLabels[kee]);
            if (pos == 0) {confirm.setVisibility(View.INVISIBLE);}
             
           // An entrant is chosen only before a race, and not while the race is postponed.
           if (kee > 0 && pos > 0 && pos < 15 && QArray[pos] > 0 && circuit == -1) {Chosen = pos;}
       	   if (pos == 15) {kee = 1; createBoard();}
       	   
           if (pos > 15) {
           		// Places 16 to 18 become kee 2 to 4. Save and load clear the scenery and rebuild
           		// the list with slots.
           		kee = pos - 14;
           		if (kee < 4) {Orbit(0); drawHorse(0,0); doSpinner(0);}
           }
           switch (kee) {
           	case 1:
           		// Right after a restore during a race, the view falls back to the podium unless it
           		// was already on the place being watched.
           		if (tilt == true && circuit > -1 && Peek != lastSpinnerPos) {pos = 0;}
           		if (circuit > -1) {Peek = pos;}
           		
           		if (pos < 2 && tilt == false && circuit == -1)  {
           			Orbit(terr); 
           			intro = intro + " The next race is on " + PlanetList[terr] + ". ";
           		}
           		
           		if (winner > 0 && winner == Chosen && funds > 999999  && XBoard[99][98] == 1) {Orbit(terr);}
           		
           		if (pos > 0 && QArray[pos] > 0) {
           			if (circuit == -1) {confirm.setVisibility(View.VISIBLE);}
           			drawHorse(0,pos);
           			intro = intro + identifyHorse(pos);
           		}
           		
           		if (QArray[pos] == 0 && pos > 0) {
           			drawHorse(0,0);
           			intro = getResources().getString(R.string.empty);
           			confirm.setVisibility(View.INVISIBLE);
           		}
           		 
          		 // A nonzero tally means at least one circuit has run, so the place held in odds
          		 // is shown.
          		 if (pos > 0 && tally[pos] > 0) {
          			Orbit(terr);
          			String progress = " Running ";
          			String eth = "th";
          			if (odds[pos] == 1) {eth = "st";}
          			if (odds[pos] == 2) {eth = "nd";}
             		if (odds[pos] == 3) {eth = "rd";}
             		if (winner > 0) {progress = " Finished ";}
          			String standing = progress + odds[pos] + eth + ".";
          			intro = intro + standing;
          		 }
          		 
       		 
          		// Place 0 during a race shows the podium, and the trophy if it is due.
          		if (pos == 0) {
          			if (circuit > -1) {
          				redrawSmallHorses();
          				if (XBoard[99][98] == 1 && follow == XBoard[98][98] && funds == 999999) {Champion();}
          			} else {drawHorse(0,0);}
          		}
          		
          		break;
          	
          	case 2:
          		intro = "Choose slot to save to.";
          		// terr 0 blocks the race controls while saving; createBoard sets a new terrain
          		// afterwards. Only positions 1 to 14 are slots.
          		terr = 0;
          		if (pos > 0 && pos < 15) {
          			confirm.setVisibility(View.VISIBLE);
          			Chosen = pos;
          				if (!Labels[Chosen].equals("Empty")) {
          					intro = story[2];
          				}
          		}
          		break;
          		
          	case 3:
          		intro = "Choose slot to load from.";
          		terr = 0;
          		confirm.setVisibility(View.INVISIBLE);
          		// Command places keep the label Empty from doSpinner, so only filled slots enable
          		// the button.
          		if (pos > 0 && !Labels[pos].equals("Empty")) {
          			confirm.setVisibility(View.VISIBLE);
          			Chosen = pos;
          			intro = story[3];
          		}
          		break;
          		
          	case 4:
          		confirm.setText(ButtonLabels[kee]);
       		    confirm.setVisibility(View.VISIBLE);
       		    intro = story[4];
          		break;
          	
       }	
           TextView v = findViewById(R.id.msg);
    	   v.scrollTo(0, 0);
    	   // In go mode during a race, place 0 keeps the commentary that redrawSmallHorses just
    	   // wrote.
    	   if (tilt == false && (pos > 0 || circuit == -1 || kee != 1)) { v.setText(intro); }
       }


        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }

}
