/*
 * Runs the game's menu, built on BSMenu around a HoverRaceCanvas, and a full-screen score screen
 * reached from it. The constructor reads the BSG_Options_Layout property to set the canvas's
 * optSide. commandAction routes canvas and menu commands, and opens HSS after a race or from
 * commands[7]. HSS shows either a race ranking or the best score for each cup, packed one byte per
 * cup into topScore. It moves on when a key is pressed or ten seconds after a paint.
 */
import com.bsg.nokiacolor.BSMenu;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class HoverRace extends BSMenu {
  public HoverRace () {
    super (new HoverRaceCanvas (), true, true, new int [] {0, 0});

    String side = this.getAppProperty ("BSG_Options_Layout");
    if (side == null)
      side = "";

    // Left, Right and None set optSide to -1, 1 and 0. A missing property becomes the empty string
    // so equals can run, and any other value leaves optSide as the canvas set it.
    if (side.equals ("Left"))
      ((HoverRaceCanvas)canvas).optSide = -1;
    else if (side.equals ("Right"))
      ((HoverRaceCanvas)canvas).optSide = 1;
    else if (side.equals ("None"))
      ((HoverRaceCanvas)canvas).optSide = 0;

    System.gc ();
  }
  
  public void commandAction (Command c, Displayable d) {
    if (c == ((HoverRaceCanvas)canvas).RaceComplete) {
      ((HoverRaceCanvas)canvas).endRace (display);
    }
    else if (c == ((HoverRaceCanvas)canvas).showScores) {
      try {
        // If the delete throws, commands[1] stays in the menu and the error is ignored.
        RecordStore.deleteRecordStore ("Save");
        removeMainMenuCommand (commands [1]);
      } catch (Exception e) {}

      // Runs the addGrfx branch, which appends /titlesm.png to mainMenu, before the end-of-race
      // screen opens.
      commandAction (((HoverRaceCanvas)canvas).addGrfx, null);
      display.setCurrent (new HSS (this, true));
    }
    else if (c == ((HoverRaceCanvas)canvas).remGrfx) {
      mainMenu.delete (0);
      System.gc ();
    }
    else if (c == ((HoverRaceCanvas)canvas).addGrfx) {
      System.gc ();

      try {
        mainMenu.append (Image.createImage ("/titlesm.png"));
      } catch (Exception e) {}
    }
    else if (c == commands [7]) {
      previous = mainMenu;
      display.setCurrent (new HSS (this, false));
    }
    else {
      super.commandAction (c, d);
    }
  }
  
  /**
   * EOG picks the ranking view for the first paint, and exit decides whether the next key returns
   * to mainMenu or repaints. When a race score beats the cup's stored best, the first key
   * therefore leads into the best-score view, which stores it.
   */
  private static class HSS extends FullCanvas {

    /**
     * Armed by each paint. While it is null, keyPressed ignores input, so keys before the first
     * paint do nothing.
     */
    private Timer timer;
    boolean exit;
    boolean EOG;
    boolean hiScoreNoise;
    private final HoverRace race;

    HSS (HoverRace race, boolean eog) {
      this.race = race;
      exit = false;
      EOG = eog;
      hiScoreNoise = EOG;
    }
    
    private static class Delay extends TimerTask {

      private final HSS hss;

      private Delay (HSS hss) {
        this.hss = hss;
      }

      /**
       * Fires ten seconds after a paint and acts as a key press with code 0.
       */
      public void run () {
        hss.keyPressed (0);
      }
    }
    
    public void keyPressed (int i) {
      // A key and the timer can both come before the next paint; only the first moves on.
      synchronized (this) {
        if (timer == null)
          return;
        timer.cancel ();
        timer = null;
      }
      
      if (exit) {
        race.display.setCurrent (race.mainMenu);
      }
      else repaint ();
    }

    public void paint (Graphics g) {
      // mask[spot] picks byte spot of topScore. For example, topScore 0x123456 with cup 1 gives
      // 0x3400 >> 8 = 0x34 = 52.
      int [] mask = new int [] {0x0000FF, 0x00FF00, 0xFF0000};
      int spot = ((HoverRaceCanvas)(race.canvas)).cup;
      
      // Cancels the previous timer so that at most one Delay is pending per paint.
      if (timer != null)
        timer.cancel ();
      timer = new Timer ();
      timer.schedule (new Delay (this), 10000);

      // Cleared so that any later paint shows the best-score view.
      if (EOG) {
        EOG = false;

        // exit is set when this cup's stored best is at least the race score, so the next key
        // skips the best-score view.
        if (((race.topScore & mask [spot]) >> spot * 8) >= race.canvas.getScore ())
          exit = true;

        try {
          g.drawImage (Image.createImage ("/win.png"), 0, 0, 0);
        } catch (Exception e) {}

        g.setFont (race.canvas.getFont (race.canvas.langA [1]));

        int dist = g.getFont ().getHeight ();
        int w = 10 + g.getFont ().stringWidth (race.canvas.langT [13]) +
          g.getFont ().stringWidth (race.canvas.langT [9]);
        // Labels right-align at centre+x and values left-align 10 px further. Widths 60 and 20
        // give w 90 and x 15, so labels span centre-45 to centre+15 and values centre+25 to
        // centre+45, filling the box.
        int x = (g.getFont ().stringWidth (race.canvas.langT [13]) -
          g.getFont ().stringWidth (race.canvas.langT [9])) / 2 - 5;

        g.setColor (0xFFFFFF);
        g.fillRect (getWidth () / 2 - w / 2 - 2,
          getHeight () / 2 - dist * 4 / 2 - 2, w + 4, dist * 5 + 4);

        g.setColor (0);
        g.drawRect (getWidth () / 2 - w / 2 - 2,
          getHeight () / 2 - dist * 4 / 2 - 2, w + 4, dist * 5 + 4);

        g.drawString (race.canvas.langT [11], getWidth () / 2 + x,
          getHeight () / 2 - dist * 2, Graphics.RIGHT |
          Graphics.TOP);

        g.drawString (race.canvas.langT [9], getWidth () / 2 +
          x + 10, getHeight () / 2 - dist * 2,
          Graphics.LEFT | Graphics.TOP);

        String [] sa = new String [] {race.canvas.langT [1], race.canvas.langT [2],
          race.canvas.langT [3], race.canvas.langT [4]};
        int [][] sc = ((HoverRaceCanvas)(race.canvas)).carriedScores;

        String s;

        // Exchange sort, descending on each row's [0] entry, with the names in sa swapped
        // alongside. Only column 0 of the rows moves.
        for (int k = 0; k < sc.length - 1 ; k++)
          for (int t = k + 1; t < sc.length; t++) {
            if (sc [t][0] > sc [k][0]) {
              int swap = sc [k][0];
              s = sa [k];
              sc [k][0] = sc [t][0];
              sc [t][0] = swap;
              sa [k] = sa [t];
              sa [t] = s;
            }
          }

        for (int z = 0; z < sc.length; z++) { 
          g.drawString (sa [z], getWidth () / 2 + x,
            getHeight () / 2 + dist * z, Graphics.RIGHT |
            Graphics.BOTTOM);

          g.drawString ("" + sc [z][0], getWidth () / 2 + x +
            10, getHeight () / 2 + dist * z,
            Graphics.LEFT | Graphics.BOTTOM);
        }

        // Reference comparison works because sa holds the same String objects taken from langT. If
        // langT[1]'s entry ranks first, the langT[10] banner is drawn and wonMelody plays; if it
        // ranks last, deadMelody plays.
        if (sa [0] == race.canvas.langT [1]) {
          dist = g.getFont ().getHeight ();
          w = 4 + g.getFont ().stringWidth (race.canvas.langT [10]);

          g.setColor (0xFFFFFF);
          g.fillRect (getWidth () / 2 - w / 2 - 2, 0, w + 4, dist + 4);

          g.setColor (0);
          g.drawRect (getWidth () / 2 - w / 2 - 2, 0, w + 4, dist + 4);

          g.drawString (race.canvas.langT [10], getWidth () / 2,
            4, Graphics.TOP | Graphics.HCENTER);
          
          race.canvas.playSound (((HoverRaceCanvas)(race.canvas)).wonMelody);
        }
        
        if (sa [sa.length - 1] == race.canvas.langT [1]) {
          race.canvas.playSound (((HoverRaceCanvas)(race.canvas)).deadMelody);
        }
      }
      else {
        try {
          g.drawImage (Image.createImage ("/win.png"), 0, 0, 0);
        } catch (Exception e) {}

        g.setFont (race.canvas.getFont (race.canvas.langA [5]));

        int dist = g.getFont ().getHeight ();
        int w = 10 + g.getFont ().stringWidth (race.canvas.langT [12]) +
          g.getFont ().stringWidth (race.canvas.langT [9]);
        int x = (g.getFont ().stringWidth (race.canvas.langT [12]) -
          g.getFont ().stringWidth (race.canvas.langT [9])) / 2 - 5;

        g.setColor (0xFFFFFF);
        g.fillRect (getWidth () / 2 - w / 2 - 2,
          getHeight () / 2 - dist * 2 - 2, w + 4, dist * 4 + 4);

        g.setColor (0);
        g.drawRect (getWidth () / 2 - w / 2 - 2,
          getHeight () / 2 - dist * 2 - 2, w + 4, dist * 4 + 4);

        g.drawString (race.canvas.langT [5], getWidth () / 2 + x,
          getHeight () / 2 - dist * 2, Graphics.RIGHT |
          Graphics.TOP);

        g.drawString (race.canvas.langT [6], getWidth () / 2 + x,
          getHeight () / 2, Graphics.RIGHT | Graphics.BOTTOM);

        g.drawString (race.canvas.langT [7], getWidth () / 2 + x,
          getHeight () / 2 + dist, Graphics.RIGHT | Graphics.BOTTOM);

        g.drawString (race.canvas.langT [8], getWidth () / 2 + x,
          getHeight () / 2 + dist * 2, Graphics.RIGHT | Graphics.BOTTOM);

        g.drawString (race.canvas.langT [9], getWidth () / 2 +
          x + 10, getHeight () / 2 - dist * 2,
          Graphics.LEFT | Graphics.TOP);

        /* each cup's best score is packed into one byte of topScore */

        if (((race.topScore & mask [spot]) >> spot * 8) < race.canvas.getScore ()) {
          // Clears the cup's byte, then adds the score shifted into place. Other cups stay intact
          // only while the score is within 0 to 255.
          race.topScore &= ~mask [spot];
          race.topScore += race.canvas.getScore () << (spot * 8);
          race.canvas.playSound (race.topScoreSound);
        }

        for (int i = 0; i < 3; i++) {
          // Rows run from byte 2 down to byte 0, so langT[6] shows cup 2 and langT[8] shows cup 0.
          g.drawString ("" + ((race.topScore & mask [2 - i]) >> (2 - i) * 8),
            getWidth () / 2 + x + 10,
            getHeight () / 2 + dist * i,
            Graphics.LEFT | Graphics.BOTTOM);
        }

        // From this view, the next key or the timeout returns to mainMenu.
        exit = true;
      }
    }
  }
}
