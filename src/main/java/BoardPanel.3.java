/*
 * Draws one frame of the board screen, and its own drawing also advances several popup animations.
 * Every call first draws the option layer and a top strip with the best and current round scores.
 * When bonusState is a board state it then draws the scene, the cards and timed floating-number
 * popups. Overlays follow, chosen by GameBase.screenState: 9, 15 or 5. A demo or abandoned panel
 * comes next, and a dialog comes last. The popup timers are static and go up once per paint call,
 * so each animation lasts a set number of paints, not a set time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardPanel extends GameBase
{
   /**
    * Public static, so it is shared by every instance; paint never reads it.
    */
   public static int score;

   /**
    * Chooses the screenState 5 panel: 1 draws the frame, the full results text and the badges, 2
    * draws only the frame and the HUD image, and any other value draws neither.
    */
   private int gameMode = 0;

   /**
    * Read at index hudIndex - 1, so hudIndex must be at least 1 whenever gameMode is 1 or 2 in
    * screenState 5.
    */
   public Image[] hudImages = null;

   /**
    * Shown in the top strip and in the results panel; once roundScore reaches it, a blinking badge
    * appears. At 1000 or more it makes the demo panel choose its text by bonusStage.
    */
   private int bestScore = 0;

   /**CONTAGEM DE FRAME TICK*/
   private int tick = 0;

   /**SCORE NIVEL ATUAL*/
   private static int roundScore;

   /**INDICE EM bob*/
   private static int bobIndex;

   /**DESLOCAMENTO VERTICAL DOS PAINEIS*/
   public static final int[] bob;

   public static final int[] basey;

   public static final int[] basex;

   public static final int[] bonusTable;

   /**
    * Anchor offsets subtracted from the HUD image position, using the same hudIndex - 1 index as
    * hudImages.
    */
   public static final int[] offsetX2;

   public static final int[] offsetY2;

   /**
    * Per-image anchor offsets for endImages, paired by index; paint reads indices 0 through 12.
    */
   public static final int[] anchorX;

   public static final int[] anchorY;

   /**
    * Drawn as bonusCount - 1 in the rising flash popup.
    */
   private static int bonusCount;

   /**
    * Counts paints of the flash popup; it runs from 1 to 19 and resets to 0 on the 20th call.
    */
   private static int flashTimer;

   /**
    * Vertical origin for the flash and bonus popups, and for the restart height of cards 25 and
    * 21.
    */
   private static int baselineY;

   private static boolean bonusPending;

   /**
    * Passed to drawNumber as its glyph set for popup numbers; element 10 is also drawn alone just
    * before each icon number.
    */
   public Image[] comboNoImages = null;

   /**
    * Offsets the blinking text id (80 + hudIndex) and selects the HUD image (hudIndex - 1).
    */
   private int hudIndex;

   /**
    * Only the first 27 slots are drawn, and null slots are skipped; slots 21 and 25 are restarted
    * by the flash popup.
    */
   public AnimSprite[] cards = null;

   /**
    * Counts paints of the right-side banner popup; it resets after passing 20.
    */
   private static int bannerTimer;

   /**
    * Counts paints of the bonus popup, which lasts 10 paints.
    */
   private static int bonusTimer;

   private static boolean bannerActive;

   private static boolean bonusActive;

   /**
    * Values 4 and 6 draw the walking sprite of the default end dialog 30 pixels lower (centerY +
    * 62 instead of centerY + 32).
    */
   private int stageType = 1;

   /**
    * Only the values 6, 7, 8, 14 and 17 draw the board, its cards and the popups.
    */
   private int bonusState = 1;

   /**
    * Only indices 3 and 4 are drawn, as blinking badges in the results panel.
    */
   public Image[] badgeImages;

   /**
    * End-dialog images: 0 is the base image, 1–4 and 5–8 are the extra images of dialog types 3
    * and 4, and 9–12 are the walking frames.
    */
   public Image[] endImages = null;

   /**
    * Selects the screenState 15 drawing; 1 draws circles only, and any value besides 1 to 4 uses
    * the default walking layout.
    */
   private int dialogType = 0;

   /**
    * Only its parity is used, to swap between two walking frames; it must not be negative, or % 2
    * gives -1 and picks the wrong image.
    */
   private int paintFrameIdx = 0;

   /**
    * True picks walking frames 9–10, false picks 11–12.
    */
   private boolean facingLeft;

   /**
    * Each step moves the walking sprite 5 pixels: x = viewLeft + panePos * 5 - 45, so panePos 9
    * puts it at viewLeft.
    */
   private int panePos = 0;

   private static int bannerIcon;

   private static int flashIcon;

   private static int bonusPoints;

   public static int bonusStage;

   public static int bonusLevel;

   public static int bonusA;

   public static int bonusB;

   /**
    * Takes precedence over abandoned: the abandoned panel is drawn only when this is false.
    */
   public static boolean isDemo;

   /**
    * Switches the results panel to the layout that also shows bonusA + bonusB, and enables the
    * bonusLevel badge.
    */
   public static boolean bonusEarned;

   /**VERIFICA SE EXIBIR EFEITOS DE DIALOGO*/
   public static boolean drawExtras;

   private static boolean abandoned;

   /**
    * Together with tick > 9, shows two level-derived text lines and, later, the hint image.
    */
   private static boolean flashMode;

   /**
    * Indexed by tick % 10 only while that is below 4, so elements 0–3 are used.
    */
   public Image[] badgeImages3 = null;

   /**
    * Kept between paints so the hint stays in place for a whole 10-tick cycle; it is changed only
    * when tick % 10 is 0.
    */
   private static int hintX;

   private static int hintY;

   public final void paint( Graphics g )
   {
      Object obj = null;
      Object obj1 = null;
      int i = 0;
      int k = 0;

     // Drawn first so the strip and all overlays below paint over it.
     drawOptions(g);
                  
      int l;
      int j;
      int k1;
      String s;

      // Fills a 19-pixel strip at the top with color 0 so the score lines always draw over a
      // cleared band.
      GfxUtil.fillRect( g, 0, 0, cMidlet.screenWidth, 19, 0 );

      TextRenderer.selectFont( 0 );
      l = viewLeft;
      j = viewTop - 1;
      s = TextRenderer.readUtf( 108, language );
      TextRenderer.drawString( g, l, j, s,
            1 );
      
      // The number starts 5 pixels after the measured label width: a 40-pixel label puts it at
      // viewLeft + 45.
      int s00 = TextRenderer.measureWidth( TextRenderer.readUtf( 108, language ) );
      GfxUtil.drawNumber( g, null, viewLeft+5+s00, viewTop+1, bestScore, 0, true );

      TextRenderer.selectFont( 0 );
      // This label starts at x 0, while its number is placed from viewLeft plus the label width.
      l = 0;
      j = viewTop + 8;
      s = TextRenderer.readUtf( 107, language );
      TextRenderer.drawString( g, l, j, s, 1 );

      s00 = TextRenderer.measureWidth( TextRenderer.readUtf( 107, language ) );
      GfxUtil.drawNumber( g, null, viewLeft+5+s00, viewTop+10, roundScore, 0, true );

      if ( bonusState == 6 || bonusState == 7 || bonusState == 17
            || bonusState == 14 || bonusState == 8 )
      {
         // GAMEBOARD
         paintScene( g );

         drawPanel( g );
         drawStageIcons( g );        
         
         // Drawing cards after the panel and icons keeps them on top of the board.
         for ( int l2 = 0; l2 < 27; l2++ )
         {
               if ( cards[l2] != null)
                  cards[l2].drawFrame( g );
         }
                  
         // Baseline for the banner popup, 100 pixels above the bottom of the view.
         int l1 = viewTop + viewHeight - 100;

         if ( bannerActive )
         {
            // The timer goes up before the checks, so the first paint after activation sees 1.
            bannerTimer++;
            
            if(bannerTimer > 20){
               bannerActive = false;
               bannerTimer = 0;
            }
            else if ( bannerTimer > 12 || bannerTimer > 10 )
            {               
               GfxUtil.drawImage( g, viewLeft + viewWidth - 30, l1 - bannerTimer,comboNoImages[10]);
               GfxUtil.drawNumber( g, comboNoImages, viewLeft + viewWidth - 30, l1 - bannerTimer, bannerIcon,0, true );
            }
            
            // Actors are spawned only once per banner, because the timer passes 2 once before it
            // is reset.
            if ( bannerTimer == 2 )
               spawnActorsAt( 10, viewLeft + viewWidth - 40, centerY );
         }
         
         if ( bonusPending )
         {
            flashTimer++;

            // The 20th paint clears the flag and resets the timer, so that paint draws nothing for
            // this popup.
            if ( flashTimer > 19 )
            {
               bonusPending = false;
               flashTimer = 0;
            }
            else
            {
               // On paint 5, cards 25 and 21 restart 30 and 20 pixels above baselineY from frame
               // 0, so their animation always plays from the start.
               if ( flashTimer == 5 )
               {
                  cards[25].start( centerX, (baselineY - 30), 0 );
                  cards[25].frameIndex = 0;
                  
                  cards[21].start( centerX, (baselineY - 20), 0 );
                  cards[21].frameIndex = 0;
                  
                  cMidlet.playSound( 0, false );
               }               
               else if ( flashTimer == 15 )
                  cMidlet.playSound( 36, false );

               // Effectively paints 6 to 19: the count rises one pixel per paint from baselineY -
               // 16 to baselineY - 29.
               if ( flashTimer > 7 || flashTimer > 5 )
                  GfxUtil.drawNumber( g, comboNoImages, centerX - 15,
                     (baselineY - 10) - flashTimer, bonusCount - 1,
                        0 , false);
            }

            // This check also runs on the reset paint, but flashTimer is 0 by then, so nothing is
            // drawn.
            if ( flashIcon > 0 )
            {
               // Drawn on paints 11 to 19 at baselineY - (flashTimer - 10), which goes from
               // baselineY - 1 up to baselineY - 9.
               if ( flashTimer > 14 || flashTimer > 12 || flashTimer > 10 )
               {
                  GfxUtil.drawImage( g, centerX,
                     baselineY - (flashTimer - 10), comboNoImages[10]);
               
                  GfxUtil.drawNumber( g, comboNoImages, centerX,
                     baselineY - (flashTimer - 10), flashIcon, 0, true );
               }
            }
         }

         // With bonusPoints at 0 the timer does not advance, so bonusActive stays set until points
         // arrive.
         if ( bonusActive && bonusPoints > 0 )
         {
            bonusTimer++;

            if ( bonusTimer > 10 )
            {
               bonusActive = false;
               bonusTimer = 0;
            }
            else
            {
               if ( bonusTimer > 4 || bonusTimer > 2 )
               {
               }
                  
               // Rises 3 pixels per paint: paint 1 is at baselineY + 27 and paint 10 at baselineY.
               GfxUtil.drawImage( g, centerX, baselineY - bonusTimer * 3 + 30, comboNoImages[10]);
               
               GfxUtil.drawNumber( g, comboNoImages, centerX, baselineY - bonusTimer * 3 + 30,
                                   bonusPoints, 0, true );
            }
         }
         
         drawComboBanner( g, 118, 1, true );
      }
      
      if ( GameBase.screenState == 9 )
      {
         // Screen 9 draws a 122 by 60 frame above center, a text page, and a banner.
         drawFrame( g, centerX, centerY - 50, 122, 60 );

         TextRenderer.selectFont( 0 );
         super.textPage.loadPageBytes( 106, 30, 3, 1, language );
         TextRenderer.drawPage( g, centerX - 40, centerY - 35,
               4, 0 );
         drawComboBanner( g, 12, 1, true );
      }

      else if ( GameBase.screenState == 15 )
      {
         switch ( dialogType )
         {
            case 1:
               
               // Both circles are centered on centerX, centerY: a 140-pixel outer disc with a
               // 120-pixel disc inside, leaving a 10-pixel ring.
               GfxUtil.fillCircle(g,  centerX - 70, centerY - 70, 140, 140, 0xFF0000 );
               GfxUtil.fillCircle(g,  centerX - 60, centerY - 60, 120, 120, 0x3D0148 );
               
               break;
            case 2:
                         
                  GfxUtil.drawImage( g, centerX - anchorX[0], centerY - 30 - anchorY[0], endImages[0]);           
                 
               break;
               
            case 3:
               
                  // Every end layout begins with endImages[0] and then adds its own images at the
                  // same anchor-corrected center point.
                  GfxUtil.drawImage( g, centerX - anchorX[0], centerY - 30 - anchorY[0], endImages[0]);           
                  
                  GfxUtil.drawImage( g, centerX - anchorX[0], centerY - 30 - anchorY[0], endImages[0]);           
                  
                  GfxUtil.drawImage( g, centerX - anchorX[1], centerY - 30 - anchorY[1], endImages[1]);
                  GfxUtil.drawImage( g, centerX - anchorX[2], centerY - 30 - anchorY[2], endImages[2]);
                  GfxUtil.drawImage( g, centerX - anchorX[3], centerY - 30 - anchorY[3], endImages[3]);
                  GfxUtil.drawImage( g, centerX - anchorX[4], centerY - 30 - anchorY[4], endImages[4]);
               
            break;
               
            case 4:
                  GfxUtil.drawImage( g, centerX - anchorX[0], centerY - 30 - anchorY[0], endImages[0]);           
                                                
                  GfxUtil.drawImage( g, centerX - anchorX[5], centerY - 30 - anchorY[5], endImages[5]);
                  GfxUtil.drawImage( g, centerX - anchorX[6], centerY - 30 - anchorY[6], endImages[6]);
                  GfxUtil.drawImage( g, centerX - anchorX[7], centerY - 30 - anchorY[7], endImages[7]);
                  GfxUtil.drawImage( g, centerX - anchorX[8], centerY - 30 - anchorY[8], endImages[8]);
               
               break;
              
            default:   
                  GfxUtil.drawImage( g, centerX - anchorX[0], centerY - 30 - anchorY[0], endImages[0]);           
        	      
        	      // The frame index is 9 + paintFrameIdx % 2 or 11 + paintFrameIdx % 2. For
        	      // example, paintFrameIdx 7 facing right gives index 12, and the anchors at the
        	      // same index are subtracted.
        	      if(stageType == 4 || stageType == 6){ 
                     if ( facingLeft ){
                        GfxUtil.drawImage( g, viewLeft + ((panePos * 5) - 45) - anchorX[9+paintFrameIdx%2], (centerY + 47 + 15) - anchorY[9+paintFrameIdx %2], endImages[9+paintFrameIdx%2]);                     
                     }else{
                        GfxUtil.drawImage( g, viewLeft + ((panePos * 5) - 45) - anchorX[11+paintFrameIdx%2], (centerY + 47 + 15) - anchorY[11+paintFrameIdx %2], endImages[11+paintFrameIdx%2]);                     
                   }
                  }else{
        		     if ( facingLeft ){
                        GfxUtil.drawImage( g, viewLeft + ((panePos * 5) - 45) - anchorX[9+paintFrameIdx%2], (centerY + 32) - anchorY[9+paintFrameIdx %2], endImages[9+paintFrameIdx%2]);                     
                     }else{
                    	GfxUtil.drawImage( g, viewLeft + ((panePos * 5) - 45) - anchorX[11+paintFrameIdx%2], (centerY + 32) - anchorY[11+paintFrameIdx %2], endImages[11+paintFrameIdx%2]);                     
                     }
        	       }	 
             }
            
         drawComboBanner( g, 12, 1, true );
      }

      else if ( GameBase.screenState == 5 )
      {
         // k1 is the top of the text column; l3, the bob offset, moves the whole panel up and down
         // together.
         k1 = centerY - 80;
         int l3 = bob[bobIndex];

         // 128 by 142 outer rectangle with a 2-pixel light border. The 3-pixel dark bars just
         // outside each edge stop short of the ends, so corner images 14–17 cover the gaps.
         if ( gameMode == 1 || gameMode == 2 )
         {
            // MOLDURA DO PAINEL
        	 GfxUtil.fillRect( g, centerX - 64, centerY - 75 + l3, 128, 142, 0x5AB2FD );
             GfxUtil.fillRect( g, centerX - 64 + 2, centerY - 75 + 2 + l3, 124, 138,
                   0x153879 );
             
             GfxUtil.fillRect( g, centerX - 64 + 3, (centerY - 75 - 3) + l3, 122, 3, 0x153879 );
             GfxUtil.fillRect( g, centerX - 64 + 3, (centerY - 75 + 142) + l3, 122, 3, 0x153879 );
             GfxUtil.fillRect( g, centerX - 64 - 3, (centerY - 75 + 4) + l3, 3, 134, 0x153879 );
             GfxUtil.fillRect( g, centerX + 64, (centerY - 75 + 4) + l3, 3, 134, 0x153879 );

             // CANTOS
             GfxUtil.drawImage( g,( centerX - 64 )-GameBase.uiAnchorX[14],(( centerY - 75 ) + l3)-GameBase.uiAnchorY[14],GameBase.uiImages[14]);
             GfxUtil.drawImage( g,( centerX - 64 )-GameBase.uiAnchorX[15],(( centerY - 75 + 142 ) + l3)-GameBase.uiAnchorY[15],GameBase.uiImages[15]);
             GfxUtil.drawImage( g,( centerX + 64 )-GameBase.uiAnchorX[16],(( centerY - 75 ) + l3)-GameBase.uiAnchorY[16],GameBase.uiImages[16]);
             GfxUtil.drawImage( g,( centerX + 64 )-GameBase.uiAnchorX[17],(( centerY - 75 + 142 ) + l3)-GameBase.uiAnchorY[17],GameBase.uiImages[17]);
         }

         if ( gameMode == 1 )
         {
            TextRenderer.selectFont( 0 );
            super.textPage.loadPageBytes( 133, 30, 2, 1, language );
            TextRenderer.drawPage( g, centerX - 57 , k1 + 7 + l3,
                  1, 1 );

            // TEXTO PISCANTE
            if ( GameBase.frameCounter / 5 % 2 == 0 )
            {
               TextRenderer.selectFont( 0 );
               super.textPage.loadPageBytes( 80 + hudIndex, 15, 2, 1, language );
               TextRenderer
                     .drawPage( g, centerX - 57, k1 + 17 + l3, 0,
                           1 );
            }

            TextRenderer.selectFont( 1 );
            super.textPage.loadPageBytes( 107, 30, 2, 1, language );
            TextRenderer.drawPage( g, centerX - 55, k1 + 38 + l3,
                  1, 1 );

            GfxUtil
                  .drawNumber( g, null, centerX + 50, k1 + 40 + l3, roundScore, 0, false );
                        
            TextRenderer.selectFont( 1 );
            super.textPage.loadPageBytes( 108, 30, 2, 1, language );
            TextRenderer.drawPage( g, centerX - 55, (k1 + 48) + l3,
                  1, 1 );

            GfxUtil.drawNumber( g, null, centerX + 50, k1 + 50 + l3,
                  bestScore, 0, false );
                        
            // The two layouts shift the item row: with a bonus, the bonus sum sits above it;
            // without one, only itemCount is drawn, 5 pixels lower.
            if ( bonusEarned )
            {
            	 GfxUtil.drawImage( g,( centerX - 30 ) - GameBase.uiAnchorX[25],(( centerY - 7 ) + l3)  - GameBase.uiAnchorY[25], GameBase.uiImages[25] );     	                 
               
            	 GfxUtil.drawImage( g,( centerX - 10 ) - GameBase.uiAnchorX[11],(( centerY - 7 ) + l3) - GameBase.uiAnchorY[11], GameBase.uiImages[11] );                 
                  
            	 GfxUtil.drawNumber(g, null, centerX + 50, (centerY - 17) + l3, bonusA + bonusB, 0, false );
            	 
            	GfxUtil.drawImage( g,(centerX) - GameBase.uiAnchorX[10],(( centerY + 3 ) + l3) - GameBase.uiAnchorY[10], GameBase.uiImages[10] );
            	GfxUtil.drawNumber( g, null, centerX + 50, (centerY - 7) + l3, itemCount, 0, false );
            	}
            else
            {
            	GfxUtil.drawImage( g,( centerX - 30 ) - GameBase.uiAnchorX[25],(( centerY - 2 ) + l3)  - GameBase.uiAnchorY[25], GameBase.uiImages[25] );     	                                 
            	GfxUtil.drawNumber( g, null, centerX + 50, (centerY - 10) + l3, itemCount, 0, false );
            }

            // The template must contain "%d" at index 1 or later, or indexOf returns -1 and
            // substring throws. For example, "Level %d" with level 3 becomes "Level 3".
            String s1 = TextRenderer.readUtf( 63, language );
            int j2 = s1.indexOf( "%d", 1 );
            String s2 = new StringBuffer().append( s1.substring( 0, j2 ))
                  .append( Integer.toString( level )).append(
                        s1.substring( j2 + 2, s1.length() )).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( s2, 19, 5, 1 );
            TextRenderer.drawPage( g, centerX, k1 + 79 + l3, 0, 0 );

            TextRenderer.selectFont( 0 );
            super.textPage.loadPageBytes( 105, 30, 2, 1, language );
            TextRenderer.drawPage( g, centerX, k1 + 134 + l3, 1,
                  0 );
                        
            drawComboBanner( g, 9, 1, true );
            drawComboBanner( g, 10, 2, false );
         }

         if ( gameMode == 1 || gameMode == 2 )
         {
            if ( tick % 10 == 0 )
            {
            }
            
            // Runs for both panel modes, so hudIndex - 1 must index hudImages, offsetX2 and
            // offsetY2 even when gameMode is 2.
            GfxUtil.drawImage( g, centerX+42-offsetX2[hudIndex - 1],(k1 + 22 + l3) - offsetY2[hudIndex - 1], hudImages[hudIndex - 1] );
         }
         
         if ( gameMode == 1 )
         {
            // Blinks at half duty: visible while tick % 10 is 0 to 4, and only once roundScore has
            // reached bestScore.
            if ( bestScore <= roundScore && tick % 10 < 5)          
               GfxUtil.drawImage( g, centerX+32,(k1 + 11 + l3), badgeImages[4]);
            
            if ( bonusEarned && bonusLevel <= roundScore && tick % 10 < 5)
               GfxUtil.drawImage( g, centerX+29,(k1 + 24 + l3), badgeImages[3]);
         }

         // The two-character prefix of each template is replaced by a text chosen from the level.
         // Text ids step every 3 levels from 14: level 20 gives 120 + 2 = 122 and 123. Levels 12
         // to 16 all give 120 because division truncates toward zero, and level 10 gives 119.
         if ( flashMode == true && tick > 9)
         {
        	String s1 = TextRenderer.readUtf( 109, language );
            String s2 = new StringBuffer().append(s1.substring(0,0)).
            append(TextRenderer.readUtf( 120+(( level - 14 ) / 3), language )).
            append(s1.substring(2,s1.length())).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( s2, 19, 5, 1 );
            TextRenderer.drawPage( g, centerX, k1 + 99 + l3, 0, 0 );
            
            String s0 = TextRenderer.readUtf( 110, language );
            String s3 = new StringBuffer().append(s0.substring(0, 0)).
            append(TextRenderer.readUtf( 121+(( level - 14 ) / 3), language )).
            append(s0.substring(2, s0.length())).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( s3, 19, 5, 1 );
            TextRenderer.drawPage( g, centerX, k1 + 116 + l3, 0, 0 );

        	// The hint appears from tick 29, for the first 4 ticks of every 10-tick cycle, with
        	// badgeImages3 indices 0 to 3.
        	if ( tick >= 29 && tick % 10 < 4)
        	{
        		// NOVA POSICAO ALEATORIA A CADA CICLO
        		if (tick % 10 == 0 ){
        			// Positions lie on a 20-pixel grid from (centerX - 70, centerY - 70); a random
        			// value of 3 gives centerX - 10.
        			hintX = (centerX-70) + 20 * cMidlet.randomRange(0, 7);
        			hintY = (centerY-70) + 20 * cMidlet.randomRange(0, 7);
        		}
        		
        		GfxUtil.drawImage( g, hintX, hintY, badgeImages3[tick % 10]);      			
        	}
        }
      }
      
      // The demo and abandoned panels read the same bob offset as the results panel, so all panels
      // bob in step.
      int l4 = bob[bobIndex];
      
      if ( isDemo )
      {
    	   // Same framing scheme as the results panel, at 122 by 90, plus image 21 at the
    	   // top-right corner.
    	   GfxUtil.fillRect( g, centerX - 61, centerY - 40 + l4, 122, 90, 0x5AB2FD );
           GfxUtil.fillRect( g, centerX - 61 + 2, centerY - 40 + 2 + l4, 118, 86, 0x153879 );
             
           GfxUtil.fillRect( g, centerX - 61 + 3, (centerY - 40 - 3) + l4, 116, 3, 0x153879 );
           GfxUtil.fillRect( g, centerX - 61 + 3, (centerY - 40 + 90) + l4, 116, 3, 0x153879 );
           GfxUtil.fillRect( g, centerX - 61 - 3, (centerY - 40 + 4) + l4, 3, 82, 0x153879 );
           GfxUtil.fillRect( g, centerX + 61, (centerY - 40 + 4) + l4, 3, 82, 0x153879 );
                     
           GfxUtil.drawImage( g,( centerX - 61 ) - GameBase.uiAnchorX[14],(( centerY - 40 ) + l4)  - GameBase.uiAnchorY[14], GameBase.uiImages[14] );        
           GfxUtil.drawImage( g,( centerX - 61 ) - GameBase.uiAnchorX[15],(( centerY - 40 + 90 ) + l4) - GameBase.uiAnchorY[15], GameBase.uiImages[15] );
           GfxUtil.drawImage( g,( centerX + 61 ) - GameBase.uiAnchorX[16],(( centerY - 40 ) + l4)  - GameBase.uiAnchorY[16], GameBase.uiImages[16] );
           GfxUtil.drawImage( g,( centerX + 61 ) - GameBase.uiAnchorX[17],(( centerY - 40 + 90 ) + l4)  - GameBase.uiAnchorY[17], GameBase.uiImages[17] );
           GfxUtil.drawImage( g,( centerX + 60 ) - GameBase.uiAnchorX[21],(( centerY - 40 ) + l4)  - GameBase.uiAnchorY[21], GameBase.uiImages[21] );    
         
         if ( GameBase.gameType == 2 )
         {
           String s1 = TextRenderer.readUtf( 80, language );
            int j2 = s1.indexOf( "%d", 1 );
            String s2 = new StringBuffer().append( s1.substring( 0, j2 ))
                  .append( Integer.toString( bonusLevel ) ).append(
                        s1.substring( j2 + 2, s1.length() )).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( s2, 19, 5, 1 );
            TextRenderer.drawPage( g, centerX, centerY - 30 + l4, 1, 0 );
            
            drawComboBanner( g, 12, 1, true );
         }
         else
         {
        	 // Below 1000 the text is always 76 with bonusLevel, whatever bonusStage holds.
        	 if(bestScore < 1000){
        		  String s1 = TextRenderer.readUtf( 76, language );
                   int j2 = s1.indexOf( "%d", 1 );
                   String s2 = new StringBuffer().append( s1.substring( 0, j2 ))
                         .append( Integer.toString( bonusLevel ) ).append(
                               s1.substring( j2 + 2, s1.length() )).toString();
              TextRenderer.selectFont( 1);
              TextRenderer.loadPageString( s2, 19, 5, 1 );
              TextRenderer.drawPage( g, centerX,
            		  centerY - 30 + l4, 1, 0 ); 
        	 }
        	 else
            	{
        		   String s1 = null; 
   	            	
        		   switch ( bonusStage )
    	            {
	                  case 0 :
	                  {
	                	 s1 = TextRenderer.readUtf( 77, language );
		                int j2 = s1.indexOf( "%d", 1 );
		                String s2 = new StringBuffer().append( s1.substring( 0, j2 ))
		                .append( Integer.toString(bonusLevel) ).append(
		                s1.substring( j2 + 2, s1.length() )).toString();                   
                        s1 = s2;                         
	                     break;    
	                  }
                  
	                  case 1 :
	                  {             
	            	     s1 = TextRenderer.readUtf( 76, language );
		                int j2 = s1.indexOf( "%d", 1 );
		                String s2 = new StringBuffer().append( s1.substring( 0, j2 ))
		                .append(Integer.toString(bonusLevel) ).append(
		                		 s1.substring( j2 + 2, s1.length() )).toString();
                        s1 = s2;
                        break;    
	                  }
                       
	                  case 2 :
	                  {
	    	             s1 = TextRenderer.readUtf( 78, language);
		                 int j2 = s1.indexOf( "%d", 1 );
		                 String s2 = new StringBuffer().append( s1.substring( 0, j2 ))
		                 .append( Integer.toString( bonusLevel ) ).append(
		                	    s1.substring( j2 + 2, s1.length() )).toString();
                         s1 = s2;                 
	                     break;
	                  }
                   
	                  case 3 :
	                  {    
	    		         // Text 81 + bonusLevel goes in place of "%s" in text 79, and everything
	    		         // after the placeholder is dropped; bonusLevel 2 reads text 83.
	    		         s1 = (TextRenderer.readUtf( 81+bonusLevel, language ));
                         String s0 = TextRenderer.readUtf( 79, language);
                         int j0 = s0.indexOf( "%s", 1 );
	                     String s2 = new StringBuffer().append(s0.substring(0,j0)).append(s1).toString();
                         s1 = s2;
	                     break;    
	                  }
    	           }
        		   
        		   // OUTROS ESTAGIOS NAO EXIBEM TEXTO
        		   if ( s1 != null )
        		   {
        		      TextRenderer.selectFont( 1 );
            	      TextRenderer.loadPageString( s1, 19, 5, 1 );
            	      TextRenderer.drawPage( g, centerX, centerY - 30 + l4, 1, 0 );
        		   }
            	} 
         }
         
         TextRenderer.selectFont( 0 );
         super.textPage.loadPageBytes( 119, 20, 2, 1, language );
         TextRenderer.drawPage( g,
               centerX - 55, (centerY + 20) + l4, 1, 0 );

         // Two icons are followed by the bonusA value, which is not added to bonusB here, unlike
         // the results panel.
         GfxUtil.drawImage( g,( centerX + 15 ) - GameBase.uiAnchorX[25],(( centerY + 43 ) + l4 ) - GameBase.uiAnchorY[25], GameBase.uiImages[25] );  
         
         GfxUtil.drawImage( g,( centerX + 30 ) - GameBase.uiAnchorX[11],(( centerY + 43 ) + l4) - GameBase.uiAnchorY[11], GameBase.uiImages[11] );

         GfxUtil.drawNumber( g, null, centerX + 40, (centerY + 35) + l4,
               bonusA, 0, true );
         
         drawComboBanner( g, 12, 1, true );
      }
      else if ( abandoned )
      {
    	  // Same framing as the other panels, at 128 by 80, with image 21 placed 20 pixels in from
    	  // the top-left corner.
    	  GfxUtil.fillRect( g, centerX - 64, centerY - 40 + l4, 128, 80, 0x5AB2FD );
    	  GfxUtil.fillRect( g, centerX - 64 + 2, centerY - 40 + 2 + l4, 124, 76, 0x153879 );
          
          GfxUtil.fillRect( g, centerX - 64 + 3, (centerY - 40 - 3) + l4, 122, 3, 0x153879 );
          GfxUtil.fillRect( g, centerX - 64 + 3, (centerY - 40 + 80) + l4, 122, 3, 0x153879 );
          GfxUtil.fillRect( g, centerX - 64 - 3, (centerY - 40 + 4) + l4, 3, 72, 0x153879 );
          GfxUtil.fillRect( g, centerX + 64, (centerY - 40 + 4) + l4, 3, 72, 0x153879 );
                  
          GfxUtil.drawImage( g,( centerX - 64 ) - GameBase.uiAnchorX[14],(( centerY - 40 ) + l4)  - GameBase.uiAnchorY[14], GameBase.uiImages[14] );                   
          GfxUtil.drawImage( g,( centerX - 64 ) - GameBase.uiAnchorX[15],(( centerY - 40 + 80 ) + l4)  - GameBase.uiAnchorY[15], GameBase.uiImages[15] );
          GfxUtil.drawImage( g,( centerX + 64 ) - GameBase.uiAnchorX[16],(( centerY - 40 ) + l4)  - GameBase.uiAnchorY[16], GameBase.uiImages[16] );
          GfxUtil.drawImage( g,( centerX + 64 ) - GameBase.uiAnchorX[17],(( centerY - 40 + 80 ) + l4) - GameBase.uiAnchorY[17], GameBase.uiImages[17] );
          GfxUtil.drawImage( g,( centerX - 64 + 20 ) - GameBase.uiAnchorX[21],(( centerY - 40 + 18 ) + l4) - GameBase.uiAnchorY[21], GameBase.uiImages[21] );

    		TextRenderer.selectFont( 1 );
    
    		super.textPage.loadPageBytes( 104, 20, 14, 1, language );
    		TextRenderer.drawPage( g, centerX, (centerY - 15) + l4, 1, 0);
    		
    		drawComboBanner( g, 9, 1, true );
    		drawComboBanner( g, 10, 2, false );
      }
     
     // Drawn last so a dialog covers every panel and popup.
     if(drawExtras)
      {
         drawDialog( g );
      }
   }

 }
