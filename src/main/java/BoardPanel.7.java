/*
 * Runs one game board: it draws numbers and icons from image arrays, moves the halfWidth gauge and
 * roundScore as rounds are won or lost, launches sprite bursts, and routes key presses. handleKey
 * is the entry point for input and picks a path in two steps: menuState when inMenu is set,
 * otherwise GameBase.screenState and then bonusState. onRoundEnd and applyPenalty change the score
 * fields, and the drawing methods only read them. Most score, bonus and menu fields are static, so
 * every instance shares them and they keep their values until code sets them again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardPanel extends GameBase {
   private int mode = 0;
   /**
    * Base amount for every halfWidth change in onRoundEnd and applyPenalty, before the percentage
    * adjustments.
    */
   public static int score;
   private int difficulty = 1;
   private int phase = 0;
   public Image[] hudImages = null;
   private int bestScore = 0;
   /**
    * Accumulated score; onRoundEnd and applyPenalty both cap it at 999999.
    */
   private static int roundScore;
   private static int scoreGain;
   private static int bonusType;
   private static int hitStreak;
   public static final int[] bobOffsets;
   public static final int[] bonusTable;
   public static final int[] columnSpacing;
   /**
    * Read by drawStageIcons together with digitOffsetY, indexed the same way as digitImages: baseY
    * is subtracted from x and digitOffsetY from y for each icon.
    */
   public static final int[] baseY;
   public static final int[] digitOffsetY;
   public static final int[] hitDelays;
   public static final int[] cellOffsetY2;
   public static final int[] costTable;
   public static final int[] markerOffsetX;
   public static final int[] markerOffsetY;
   public static final int[] colTable;
   public static final int[] bgOffsetX;
   public static final int[] bgOffsetY;
   public static final int[] colorTable;
   public static final int[] barOffsetX;
   private static int bonusCount;
   private static int flashTimer;
   private static int baselineY;
   private static int ballCount;
   private static boolean roundOver;
   private static boolean bonusPending;
   private int boardSize;
   public Animation[] sprites = null;
   private static int bonusTimer;
   private static boolean bonusActive;
   private byte[] cellAttrs = null;
   private byte[] cellTypes = null;
   private int cursor = 0;
   private int cellBase = 0;
   private int failFlag = 0;
   /**
    * In game modes 4 and 6, handleKey writes the entered value at index inputPos; in mode 6 a full
    * buffer blocks further input.
    */
   private int[] answerBuffer = null;
   private int inputPos;
   private int lastInputPos;
   private boolean highlightVisible = false;
   private int bonusTimer2 = 0;
   /**
    * Gauge value: resetRound sets it to a quarter of maxTime, a won round lowers it and a lost
    * round raises it, capped at maxTime.
    */
   private int halfWidth = 0;
   private int lastCell = 0;
   private boolean cursorOnLast = false;
   private int blinkTimer = 0;
   private int cheerTimer = 0;
   private int bonusTicks = 0;
   private int gameMode = 1;
   /**
    * Sub-state inside screen state 6; setNextScreen and onRoundEnd set it, and handleKey branches
    * on 6, 7, 13 and 17.
    */
   private int bonusState = 1;
   private int round = 1;
   private int animTick = 0;
   public ExpiryTimer ruleSet = null;
   private int maxTime = 0;
   public Image[] answerImages3 = null;
   private int entryCount = 0;
   private int activeSlot = -1;
   private int[] digits = null;
   private int bonusRounds = 0;
   private boolean choosing = false;
   public Image[] digitImages = null;
   private int displayMode = 0;
   private boolean digitEntered = false;
   public Image[] numberImages = null;
   private int[][] digitTable = null;
   private int[] answers = null;
   private int[][] order = null;
   private int effectTimer = 0;
   public Image[] endImages = null;
   private boolean bonusVisible;
   private int bonusAmount;
   private int attemptCount;
   private static int flashIcon;
   private static int bonusPoints;
   private static int groupSumC;
   private static int groupSumD;
   private static int bonusSum;
   private static int bonusState2;
   private static int phase3;
   private static int shakeElapsed;
   public static int challengeMode;
   public static int targetScore;
   public static int totalBonus;
   public static boolean menuOpen;
   public static boolean goalEnabled;
   public static boolean goalReached;
   public static boolean bonusReached;
   public static boolean inMenu;
   public static int menuRow;
   public static int menuState;
   public static int optionRow;
   public static int optionPage;
   public static int optionCol;
   private static boolean forceFinish;
   private static boolean abandoned;
   private static boolean fadeOut;
   public static int exitChoice;

   /**
    * Each answer value v is drawn as two images stacked at the same spot, indices 2v and 2v+1; for
    * example answer 3 draws images 6 and 7. Nothing is drawn while answers is null.
    */
   private void drawCardPair(Graphics graphics, int index, int x, int y) {
      if (this.answers != null) {
         Painter.drawImage(graphics, x, y, this.answerImages3[this.answers[index] * 2]);
      }

      if (this.answers != null) {
         Painter.drawImage(graphics, x, y, this.answerImages3[this.answers[index] * 2 + 1]);
      }
   }

   private void drawStageIcons(Graphics graphics) {
      int first = 0;
      int count = 0;
      // When lastCell is 0, no icons are drawn.
      if (this.lastCell != 0) {
         int picked;
         // While choosing, the icons come from digitImages starting at 0: lastCell 1 gives one
         // icon and 2 or 3 give three. Any other value leaves count at 0.
         if (this.choosing) {
            switch(this.lastCell) {
            case 0:
            case 1:
               first = 0;
               picked = 1;
               count = picked;
               break;
            case 2:
            case 3:
               first = 0;
               picked = 3;
               count = picked;
            }
         } else {
            // Otherwise the icons start at digitImages index 3, one for lastCell 1, two for 2 or
            // 3, and three for 4 or 5.
            switch(this.lastCell) {
            case 0:
            case 1:
               first = 3;
               picked = 1;
               count = picked;
               break;
            case 2:
            case 3:
               first = 3;
               picked = 2;
               count = picked;
               break;
            case 4:
            case 5:
               first = 3;
               picked = 3;
               count = picked;
            }
         }

         // The icons sit on one row, 10 pixels above the bottom of the play area.
         int rowY = areaTop + areaHeight - 10;

         for(int k = 0; k < count; ++k) {
            Painter.drawImage(graphics, centerX + 10 - baseY[first + k], rowY - digitOffsetY[first + k], this.digitImages[first + k]);
         }

      }
   }

   /**
    * Maps an external code to a bonusState: 6 stays 6, 10 becomes 4, and 17 becomes 17. Codes
    * other than these return early and leave bonusState untouched.
    */
   public final void setNextScreen(int code) {
      BoardPanel target;
      int next;
      switch(code) {
      case 6:
         target = this;
         next = 6;
         break;
      case 10:
         target = this;
         next = 4;
         break;
      case 17:
         // Code 17 also marks the game as abandoned and hides the highlight. handleKey later
         // clears abandoned when the player confirms.
         abandoned = true;
         this.highlightVisible = false;
         target = this;
         next = 17;
         break;
      default:
         return;
      }

      target.bonusState = next;
   }

   // Splits a value into its five decimal digits, most significant first.
   private static int[] splitDigits(int value) {
      int[] out = new int[5];

      for(int i = 0; i < 5; ++i) {
         int[] dest;
         int slot;
         int part;
         switch(i) {
         case 0:
            dest = out;
            slot = 0;
            part = value / 10000;
            break;
         case 1:
            dest = out;
            slot = 1;
            part = value / 1000;
            break;
         case 2:
            dest = out;
            slot = 2;
            part = value / 100;
            break;
         case 3:
            dest = out;
            slot = 3;
            part = value / 10;
            break;
         case 4:
            dest = out;
            slot = 4;
            part = value;
            break;
         default:
            continue;
         }

         // Example with 12345: slot 2 takes 12345 / 100 = 123, and 123 % 10 = 3. Digits above the
         // ten-thousands place are dropped, so 123456 gives 2,3,4,5,6.
         dest[slot] = part % 10;
      }

      return out;
   }

   // Splits a value into count decimal digits, then reverses them so the most significant comes first.
   private static int[] toDigitArray(int value, int count) {
      int[] digits = new int[count];
      int pick = 0;
      int half = 0;

      // The switch only covers slots 0 to 4, so for a count of 6 or more the extra slots stay 0.
      // The digits are filled least significant first.
      for(int i = 0; i < count; ++i) {
         int[] dest;
         int slot;
         int part;
         switch(i) {
         case 0:
            dest = digits;
            slot = 0;
            part = value;
            break;
         case 1:
            dest = digits;
            slot = 1;
            part = value / 10;
            break;
         case 2:
            dest = digits;
            slot = 2;
            part = value / 100;
            break;
         case 3:
            dest = digits;
            slot = 3;
            part = value / 1000;
            break;
         case 4:
            dest = digits;
            slot = 4;
            part = value / 10000;
            break;
         default:
            continue;
         }

         dest[slot] = part % 10;
      }

      // half is count / 2 for counts 1 to 6, which is the number of swaps needed to reverse the
      // array. Any other count skips the reversal. Example: 407 with count 3 fills {7,0,4}, makes
      // one swap and returns {4,0,7}.
      switch(count) {
      case 1:
         pick = 0;
         half = pick;
         break;
      case 2:
      case 3:
         pick = 1;
         half = pick;
         break;
      case 4:
      case 5:
         pick = 2;
         half = pick;
         break;
      case 6:
         pick = 3;
         half = pick;
      }

      for(int i = 0; i < half; ++i) {
         int tmp = digits[i];
         digits[i] = digits[count - 1 - i];
         digits[count - 1 - i] = tmp;
      }

      return digits;
   }

   /**
    * Rebuilds a number from one row of digitTable, weighting the five digits 10000 down to 1,
    * which is the reverse of splitDigits. For example, the row {0,1,2,0,5} gives 1205.
    */
   private void drawScoreRow(Graphics graphics, int row, int y) {
      int sum = 0;

      for(int i = 0; i < 5; ++i) {
         int acc;
         int digit;
         int weight;
         if (i == 0) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 10000;
         } else if (i == 1) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 1000;
         } else if (i == 2) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 100;
         } else if (i == 3) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 10;
         } else {
            if (i != 4) {
               continue;
            }

            acc = sum;
            digit = this.digitTable[row][i];
            weight = 1;
         }

         sum = acc + digit * weight;
      }

      // Width 0 draws the number left-aligned, with no padding columns.
      this.drawNumber(graphics, centerX - 10, y, sum, 0);
      // numberImages 10 and 11 go 28 and 48 pixels right of centre at screenHeight - 86. That row
      // is fixed, whatever y the caller passes.
      Painter.drawImage(graphics, centerX + 28, cMidlet.screenHeight - 14 - 30 - 40 - 45 + 43, this.numberImages[10]);
      Painter.drawImage(graphics, centerX + 48, cMidlet.screenHeight - 14 - 30 - 40 - 45 + 43, this.numberImages[11]);
   }

   /**
    * Draws value with numberImages 0 to 9, one digit every 10 pixels.
    */
   private void drawNumber(Graphics graphics, int x, int y, int value, int width) {
      int remaining = value;

      int len;
      // len counts the decimal digits. For 0 and for negative values it stays 0.
      for(len = 0; remaining > 0; ++len) {
         remaining /= 10;
      }

      // A zero has no digits for the loops below, so a single "0" is drawn at column width - 1.
      // With width 0 that column is x - 10.
      if (value == 0) {
         Painter.drawImage(graphics, x + 10 * (width - 1), y, this.numberImages[0]);
      }

      // Right-aligns within width columns and leaves the leading columns blank rather than
      // zero-filled. Example: 42 with width 5 draws 2 at x+40 and 4 at x+30.
      if (width > len) {
         for(int k = width - 1; k >= width - len; --k) {
            Painter.drawImage(graphics, x + 10 * k, y, this.numberImages[value % 10]);
            value /= 10;
         }

      } else {
         // When the number is as wide as width or wider, it is drawn from x using exactly len
         // columns.
         for(int k = len - 1; k >= 0; --k) {
            Painter.drawImage(graphics, x + 10 * k, y, this.numberImages[value % 10]);
            value /= 10;
         }

      }
   }

   /**
    * Prepares a new board. boardSize grows by one each time, which raises the scoreGain that
    * onRoundEnd awards.
    */
   private void resetRound() {
      ++this.boardSize;
      this.halfWidth = this.maxTime / 4;
      bonusType = 0;
      ballCount = 0;
      // Sprites 23 and 25 are restarted 30 pixels below baselineY. spawnActors and spawnActorsAt
      // use sprites from index 0 upward, so a count above 23 would reuse these slots.
      this.sprites[23].start(centerX, baselineY + 30, 0);
      this.sprites[23].frameIndex = -1;
      this.sprites[25].start(centerX, baselineY + 30, 0);
      this.sprites[25].frameIndex = -1;
      phase3 = 1;
      shakeElapsed = 0;
   }

   /**
    * outcome 0 is a won round; any other value is a lost one. Both paths set bonusState to 8 and
    * then advance round and attemptCount.
    */
   private void onRoundEnd(int outcome) {
      int carry = 0;
      baselineY = cMidlet.screenHeight - 14 - 30 - 29;
      if (outcome == 0) {
         this.choosing = true;
         ++this.bonusRounds;
         // An eighth of the gauge is added to bonusTimer2 before the gauge is reduced.
         int i = this.halfWidth / 8;
         this.bonusTimer2 += i;
         this.animTick = 0;
         this.effectTimer = 0;
         this.bonusState = 8;
         // The gauge drops by score plus bonusSum percent of it. Example: score 40 and bonusSum 25
         // take off 40 + 10 = 50.
         this.halfWidth -= score + score * bonusSum / 100;
         ++bonusType;
         int zeroed = 0;
         int base;
         int difficulty;
         int unit;
         // The threshold passed to ruleSet.isExpired depends on the mode. Mode 6 uses 3000 +
         // difficulty*1000, mode 3 uses 4000 + difficulty*500, and every other mode uses 2000 +
         // difficulty*500. Example: mode 3 at difficulty 1 gives 4500.
         if (this.gameMode == 6) {
            base = 3000;
            difficulty = this.difficulty;
            unit = 1000;
         } else {
            base = this.gameMode == 3 ? 4000 : 2000;
            difficulty = this.difficulty;
            unit = 500;
         }

         int target = base + difficulty * unit;
         int size;
         int factor;
         if (GameBase.doubleMode == 1) {
            size = this.boardSize;
            factor = 20;
         } else {
            size = this.boardSize;
            factor = 10;
         }

         // Example: boardSize 3 gives 30, or 60 when doubleMode is 1.
         scoreGain = size * factor;
         roundScore += scoreGain;
         // A positive bonusPoints is added on every win and starts sprite 20 at baselineY.
         if (bonusPoints > 0) {
            bonusTimer = 0;
            bonusActive = true;
            roundScore += bonusPoints;
            this.sprites[20].start(centerX, baselineY, 0);
            this.sprites[20].frameIndex = -1;
         }

         if (roundScore >= 999999) {
            roundScore = 999999;
         }

         if (this.bonusVisible) {
            totalBonus += this.bonusAmount;
         }

         // bonusCount counts consecutive wins while the threshold has not expired. Once it
         // expires, bonusCount resets and bonusState2 becomes 2.
         if (!this.ruleSet.isExpired(target)) {
            ++bonusCount;
         } else {
            bonusCount = 0;
            bonusState2 = 2;
         }

         hitStreak = 0;
         // Set once per game, the first time roundScore passes a positive bestScore.
         if (!bonusReached && this.bestScore > 0 && roundScore > this.bestScore) {
            bonusReached = true;
         }

         // roundOver is only cleared here, when cMidlet.scaleRatio of halfWidth against maxTime on
         // a 100 scale comes out below 70.
         if (cMidlet.scaleRatio(this.halfWidth, this.maxTime, 100) < 70) {
            roundOver = false;
         }

         phase3 = 2;
         shakeElapsed = 0;
         // Challenge 4 is met at 200 points. Setting challengeMode to -1 stops the check from
         // firing again, and forceFinish is only set when the game is not abandoned.
         if (challengeMode == 4 && roundScore >= 200) {
            if (!abandoned) {
               forceFinish = true;
            }

            challengeMode = -1;
         }
      } else {
         this.choosing = false;
         // bonusTimer2 survives a loss once at least one round has been won.
         if (this.bonusRounds <= 0) {
            this.bonusTimer2 = 0;
         }

         this.animTick = 0;
         this.effectTimer = 0;
         this.bonusState = 8;
         // The gauge rises by score minus groupSumC percent of it, then is clamped to maxTime.
         // Example: score 40 and groupSumC 25 add 40 - 10 = 30.
         this.halfWidth += score - score * groupSumC / 100;
         if (this.halfWidth >= this.maxTime) {
            this.halfWidth = this.maxTime;
         }

         bonusCount = 0;
         bonusState2 = 2;
         phase3 = 3;
         shakeElapsed = 0;
      }

      ++this.round;
      this.cursorOnLast = false;
      this.blinkTimer = 0;
      ++this.attemptCount;
   }

   /**
    * Places count sprites 7 pixels apart around centerX, 100 pixels above baselineY. Sprites in
    * the first half get a negative random speed and the rest a positive one. Example: count 4 puts
    * them at centerX-14, -7, 0 and +7, with indices 0 and 1 moving negatively.
    */
   private void spawnActors(int count) {
      for(int i = 0; i < count; ++i) {
         int speed = cMidlet.randomRange(1, 6);
         if (i < count / 2) {
            this.sprites[i].start(centerX - 7 * count / 2 + i * 7, baselineY - 100, -speed);
         } else {
            this.sprites[i].start(centerX - 7 * count / 2 + i * 7, baselineY - 100, speed);
         }

         this.sprites[i].frameIndex = cMidlet.randomRange(0, 4);
         this.sprites[i].baseFrame = cMidlet.randomRange(0, 3);
      }

      // The sound plays once per burst, after every sprite has started.
      cMidlet.playSound(0, false);
   }

   /**
    * Same split as spawnActors, but the sprites are packed 2 pixels apart starting at baseX - 20
    * on rowY, and they use higher baseFrame values.
    */
   private void spawnActorsAt(int count, int baseX, int rowY) {
      for(int i = 0; i < count; ++i) {
         int speed = cMidlet.randomRange(1, 6);
         if (i < count / 2) {
            this.sprites[i].start(baseX - 20 + i * 2, rowY, -speed);
         } else {
            this.sprites[i].start(baseX - 20 + i * 2, rowY, speed);
         }

         this.sprites[i].frameIndex = cMidlet.randomRange(1, 4);
         this.sprites[i].baseFrame = cMidlet.randomRange(3, 6);
      }

      cMidlet.playSound(0, false);
   }

   /**
    * The gauge drops by groupSumD percent of score; for example, score 40 and groupSumD 50 take
    * off 20. flashIcon is also added to roundScore.
    */
   private void applyPenalty() {
      this.halfWidth -= score * groupSumD / 100;
      roundScore += flashIcon;
      ++ballCount;
      // Challenge 2 is met once the bonusCount streak reaches targetScore, and only while goals
      // are enabled.
      if (goalEnabled && challengeMode == 2 && !goalReached && targetScore <= bonusCount) {
         goalReached = true;
      }

      // bonusPending and the zeroed flashTimer start the bonus flash display.
      bonusState2 = 1;
      flashTimer = 0;
      bonusPending = true;
      if (roundScore >= 999999) {
         roundScore = 999999;
      }

   }

   public final void handleKey(int key) {
      // action is the mapped game action, while some checks below use the raw key instead. In
      // MIDP, raw codes 48 to 57 are the keys '0' to '9', 42 is '*' and 35 is '#'.
      int action = cMidlet.mapKey(key);
      int nextState;
      if (inMenu) {
         switch(menuState) {
         case -1:
            if (action == -2) {
               // The pause menu has rows 0 to 4 and wraps at both ends.
               menuRow = menuRow == 4 ? 0 : menuRow + 1;
               return;
            }

            if (action == -1) {
               menuRow = menuRow == 0 ? 4 : menuRow - 1;
               return;
            }

            // Only action -5 or raw key -6 activates a row. The '*' key resumes the game directly.
            if (action != -5 && key != -6) {
               if (key == 42) {
                  this.resumeGame();
               }

               return;
            }

            switch(menuRow) {
            case 0:
               this.resumeGame();
               return;
            case 1:
               this.startPhase();
               return;
            case 2:
               resetPhase();
               return;
            case 3:
            // Rows 3 and 4 lead to the same end phase.
            case 4:
               setEndPhase();
            default:
               return;
            }
         case 0:
            this.resumeGame();
            return;
         case 1:
            if (action == -1) {
               // Page 0 cycles option columns 0 to 3; page 1 cycles languages 0 to 5.
               if (optionPage == 0) {
                  optionCol = optionCol == 0 ? 3 : optionCol - 1;
               } else {
                  cMidlet.language = cMidlet.language == 0 ? 5 : cMidlet.language - 1;
               }

               return;
            }

            if (action == -2) {
               if (optionPage == 0) {
                  optionCol = optionCol == 3 ? 0 : optionCol + 1;
               } else {
                  cMidlet.language = cMidlet.language == 5 ? 0 : cMidlet.language + 1;
               }

               return;
            }

            if (action != -5 && key != -6) {
               // Back is only handled on page 0. It returns to the pause menu and drops any popup.
               if (key != -8 && action != -7 || optionPage != 0 || optionPage != 0) {
                  return;
               }

               menuState = -1;
               if (super.popup != null) {
                  super.popup = null;
                  return;
               }

               return;
            } else {
               if (optionPage == 0) {
                  // Column 0 toggles sound and stops any playing sound when sound is turned off.
                  // Sound 8 is then requested either way.
                  if (optionCol == 0) {
                     cMidlet.soundEnabled = !cMidlet.soundEnabled;
                     if (!cMidlet.soundEnabled) {
                        cMidlet.stopSound();
                     }

                     cMidlet.playSound(8, false);
                     return;
                  }

                  if (optionCol == 1) {
                     // Column 1 counts optionLevel down, wrapping from 0 to 4.
                     GameBase.optionLevel = GameBase.optionLevel == 0 ? 4 : GameBase.optionLevel - 1;
                     return;
                  }

                  if (optionCol == 2) {
                     GameBase.optionToggle = !GameBase.optionToggle;
                     return;
                  }

                  if (optionCol == 3) {
                     optionPage = 1;
                     return;
                  }

                  return;
               }

               // Confirming on the language page reloads text for the selected language and
               // returns to page 0 with the cursor on the language column.
               optionPage = 0;
               optionCol = 3;
               int chosen = cMidlet.language;
               loadLanguage(chosen);
               return;
            }
         case 6:
            if (action != -5 && action != -6) {
               if (action != -7 && key != -8) {
                  return;
               }

               // A back key breaks out of the switch so that menuState is reset to -1 below.
               nextState = -1;
               break;
            }

            cMidlet.setScreen(GameBase.midlet.screen, -1);
            return;
         case 2:
            if (action == -4) {
               // Rows 0 to 7 wrap in both directions.
               optionRow = optionRow == 7 ? 0 : optionRow + 1;
               return;
            }

            if (action == -3) {
               optionRow = optionRow == 0 ? 7 : optionRow - 1;
               return;
            }

            if (key != -8 && action != -7) {
               return;
            }

            nextState = -1;
            break;
         case 7:
            if (action != -5 && action != -6) {
               if (action != -7 && key != -8) {
                  return;
               }

               nextState = -1;
               break;
            }

            ((cMidlet)midlet).quit();
            return;
         default:
            return;
         }

         menuState = nextState;
      } else {
         // Key -6 pauses the game unless a menu is open, the game is abandoned, or the screen is
         // 5, 9 or 15, which handle that key themselves.
         if (!menuOpen && !abandoned) {
            if (key == -6) {
               switch(GameBase.screenState) {
               case 5:
               case 9:
               case 15:
                  break;
               default:
                  this.pauseGame();
               }
            }
         }

         switch(GameBase.screenState) {
         case 5:
            // At the exit prompt, -7 selects choice 1 and -6 or -5 select choice 0. Either one
            // stops the fade-out.
            if (this.bonusState == 13 && this.mode == 1) {
               int choice;
               switch(key) {
               case -7:
                  fadeOut = false;
                  choice = 1;
                  break;
               case -6:
               case -5:
                  fadeOut = false;
                  choice = 0;
                  break;
               default:
                  return;
               }

               exitChoice = choice;
               return;
            }
            break;
         case 6:
            switch(this.bonusState) {
            case 6:
               // In phase 2 the first key press shows the highlight; later presses do nothing.
               if (this.phase == 2 && !this.highlightVisible) {
                  this.highlightVisible = true;
                  return;
               }

               return;
            case 7:
               this.cheerTimer = 0;
               this.bonusTicks = 0;
               // In modes other than 4, 6 and 8, '#' or key -8 deletes the last entry. If
               // entryCount is already 0, it goes to -1 and is set back to 0, so slot 0 is
               // cleared.
               if (this.gameMode != 4 && this.gameMode != 8 && this.gameMode != 6) {
                  switch(key) {
                  case -8:
                  case 35:
                     if (this.entryCount-- <= 0) {
                        this.entryCount = 0;
                     }

                     this.answers[this.entryCount] = -1;
                     BoardPanel target;
                     boolean hasEntries;
                     if (this.entryCount == 0) {
                        hasEntries = false;
                        target = this;
                     } else {
                        hasEntries = true;
                        target = this;
                     }

                     target.cursorOnLast = hasEntries;
                     this.blinkTimer = 0;
                  default:
                  }
               }

               if (this.gameMode == 4) {
                  // Mode 4 accepts '1' to '9' and stores the digit at the current inputPos without
                  // advancing it.
                  if (49 <= key && key <= 57) {
                     int digit = key - 48;
                     if (this.order.length > this.inputPos) {
                        this.activeSlot = digit;
                        this.answerBuffer[this.inputPos] = this.activeSlot;
                        this.lastInputPos = this.inputPos;
                     }
                  }
               } else if (this.gameMode == 6) {
                  // Mode 6 uses a 64-cell grid, 8 cells wide: actions -4 and -3 move one cell and
                  // -2 and -1 move a whole row. For example, -2 from cell 10 gives 18. Only the
                  // candidate position is computed here; cursor itself is not changed.
                  int pos = this.cursor;
                  int blocked = 0;
                  switch(action) {
                  case -4:
                     pos = pos + 1;
                     break;
                  case -3:
                     --pos;
                     break;
                  case -2:
                     pos += 8;
                     break;
                  case -1:
                     pos -= 8;
                  }

                  // Input is blocked outside cells 0 to 63, when failFlag is 1, or when
                  // answerBuffer is full.
                  if (pos < 64 && pos >= 0 && this.failFlag != 1) {
                     if (this.inputPos > this.answerBuffer.length - 1) {
                        blocked = 1;
                     } else {
                        if (this.cellTypes[pos] != -1) {
                           if (this.cellTypes[pos] == 12) {
                              blocked = 1;
                           }

                           // A typed cell is blocked unless it has type 13 and cellAttrs[cellBase
                           // + 2] is also 13. Type 12 is blocked either way, and type -1 is always
                           // open.
                           if (this.cellTypes[pos] != 13 || this.cellTypes[pos] == 13 && this.cellAttrs[this.cellBase + 2] != 13) {
                              blocked = 1;
                           }
                        }

                     }
                  } else {
                     blocked = 1;
                  }

                  if (blocked != 1) {
                     this.lastInputPos = this.inputPos;
                     this.answerBuffer[this.inputPos] = key;
                  }
               } else if (this.phase == 3 && this.digits.length > this.entryCount && 48 <= key && key <= 57) {
                  this.activeSlot = key - 48;
                  this.answers[this.entryCount] = this.activeSlot;
                  ++this.entryCount;
                  this.blinkTimer = 0;
                  this.displayMode = 0;
                  this.digitEntered = true;
                  this.blinkTimer = 0;
                  cMidlet.playSound(29, true);
               }

               ((GameBase)this).refresh();
               break;
            case 17:
               int mapped;
               // Confirming here clears abandoned and turns doubleMode off; -7 instead switches
               // the screen.
               if ((mapped = cMidlet.mapKey(key)) == -5 || mapped == -6) {
                  this.highlightVisible = true;
                  abandoned = false;
                  doubleMode = 0;
               } else if (mapped == -7) {
                  cMidlet.setScreen(midlet.screen, 0);
               }
            }
            break;
         case 9:
            switch(key) {
            case -6:
            case -5:
               // Confirm clears the round progress fields before moving to the mode-select screen.
               this.halfWidth = 0;
               this.choosing = false;
               this.round = 1;
               this.answers = null;
               this.entryCount = 0;
               this.animTick = 0;
               this.lastCell = 0;
               this.bonusTimer2 = 0;
               this.bonusRounds = 0;
               ((GameBase)this).setScreenState(10);
               break;
            default:
               return;
            }

            return;
         case 10:
            // Keys '1' to '8' choose gameMode 1 to 8, and the state is then rebuilt for that mode.
            if (key >= 49 && key <= 56) {
               this.gameMode = key - 48;
               this.resetState();
               return;
            }

            return;
         case 15:
            switch(key) {
            case -6:
            case -5:
            case 53:
               // Confirm or '5' clears the same fields, moves to screen 5 with mode 1 and finishes
               // the round. The end images are then released before System.gc is called.
               this.halfWidth = 0;
               this.choosing = false;
               this.round = 1;
               this.answers = null;
               this.entryCount = 0;
               this.animTick = 0;
               this.lastCell = 0;
               this.bonusTimer2 = 0;
               this.bonusRounds = 0;
               ((GameBase)this).setScreenState(5);
               this.mode = 1;
               finishRound();
               this.endImages = null;
               System.gc();
               break;
            default:
               return;
            }
         }
      }

   }
}
