import com.bsg.nokiacolor.BSCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The race: the player's hovercraft (craft 0) and three rivals lap an oval track seen from above.
 * Three laps a race and three races a cup.
 */
public class HoverRaceCanvas extends BSCanvas implements Runnable {
  static final int LAPS = 3;
  static final int RACES = 3;
  // Progress is counted in 1/64 degrees round the track.
  static final int LAP = 360 * 64;
  // Points for 1st to 4th; a cup's total stays under 256, since HSS keeps it in one byte.
  static final int [] POINTS = {10, 6, 3, 1};
  static final int [] COLOURS = {0xFFFF00, 0xFF4040, 0x4040FF, 0xFF40FF};

  Command RaceComplete = new Command ("RaceComplete", Command.SCREEN, 1);
  Command showScores = new Command ("showScores", Command.SCREEN, 1);
  Command remGrfx = new Command ("remGrfx", Command.SCREEN, 1);
  Command addGrfx = new Command ("addGrfx", Command.SCREEN, 1);

  /** Soft key label side: -1 left, 1 right, 0 none. */
  int optSide = -1;
  int cup;
  int race;
  /** Row 0 the player, rows 1 to 3 the rivals; element 0 the points carried through the cup. */
  int [][] carriedScores = new int [4][1];
  int wonMelody = 76;
  int deadMelody = 40;

  // Each craft's progress, speed (1/16 pixel a step), lane (pixels off the track's centre line,
  // negative inside) and place (0 while racing).
  int [] run = new int [4];
  int [] speed = new int [4];
  int [] lane = new int [4];
  int [] place = new int [4];
  int finished;
  /** Game actions held down, one bit each. */
  int keys;
  Thread thread;

  public HoverRaceCanvas () {
    langT = new String [] {"Menu", "You", "Ace", "Max", "Zip", "Best scores", "Gold", "Silver",
      "Bronze", "Points", "You win the cup!", "Standings", "Best scores", "Standings", "Race",
      "Lap"};
    // HSS sets the standings in langA [1] and the best scores in langA [5].
    langA = new int [] {Font.SIZE_SMALL, Font.STYLE_BOLD, 0, 0, 0, Font.STYLE_BOLD};
    help = "Up or 2 thrusts, down or 8 brakes, left/right or 4/6 steer. The inside line is " +
      "shorter. Three laps a race, three races a cup; places score 10, 6, 3 and 1. " +
      "A soft key gives up the race and goes back to the menu.";
  }

  protected void newCup (int c) {
    cup = c;
    race = 0;
    carriedScores = new int [4][1];
    begin (menu.display);
  }

  protected void continueCup () {
    byte [] b = load ("Save");
    cup = b [0];
    race = b [1];
    for (int i = 0; i < 4; i++)
      carriedScores [i][0] = b [2 + i] & 0xFF;
    begin (menu.display);
  }

  /** Saves the cup, so that Continue starts this race again, and puts the craft on the grid. */
  private void begin (Display d) {
    save ("Save", new byte [] {(byte)cup, (byte)race, (byte)carriedScores [0][0],
      (byte)carriedScores [1][0], (byte)carriedScores [2][0], (byte)carriedScores [3][0]});
    for (int i = 0; i < 4; i++) {
      run [i] = speed [i] = place [i] = 0;
      lane [i] = 4 * i - 6;
    }
    finished = score = 0;

    if (menu.mainMenu.size () > 0)
      menu.commandAction (remGrfx, this);
    menu.previous = this;
    // Shown again, the canvas would be hidden after it is shown, which stops the thread.
    if (d.getCurrent () != this)
      d.setCurrent (this);
  }

  void endRace (Display d) {
    for (int i = 0; i < 4; i++)
      carriedScores [i][0] += POINTS [place [i] - 1];

    if (++race < RACES)
      begin (d);
    else {
      score = carriedScores [0][0];
      // The cup is over: coming back from a pause shows the menu, not the race.
      menu.previous = menu.mainMenu;
      menu.commandAction (showScores, this);
    }
  }

  /** One step of the race; the thread calls it every 50 ms. */
  synchronized void step () {
    if (finished == 4)
      return;

    if ((keys & 1 << UP) != 0)
      speed [0] = Math.min (speed [0] + 2, 48);
    else
      speed [0] = Math.max (speed [0] - ((keys & 1 << DOWN) != 0 ? 4 : 1), 0);
    // Running clockwise, the inside of the track is on the craft's right.
    if ((keys & 1 << LEFT) != 0)
      lane [0] = Math.min (lane [0] + 1, 8);
    if ((keys & 1 << RIGHT) != 0)
      lane [0] = Math.max (lane [0] - 1, -8);

    int r = (getWidth () + getHeight ()) / 4 - 12;
    for (int i = 0; i < 4; i++) {
      // Rivals speed up to a pace that is higher in harder cups.
      if (i > 0)
        speed [i] = Math.min (speed [i] + 1, 34 + 8 * cup + 2 * i);
      if (place [i] == 0) {
        run [i] += speed [i] * 229 / (r + lane [i]);
        if (run [i] >= LAPS * LAP)
          place [i] = ++finished;
      }
    }

    // Once the player or all three rivals are home, the rest are placed by how far they got.
    if (place [0] > 0 || finished == 3) {
      while (finished < 4) {
        int b = -1;
        for (int i = 0; i < 4; i++)
          if (place [i] == 0 && (b < 0 || run [i] > run [b]))
            b = i;
        place [b] = ++finished;
      }
      menu.commandAction (RaceComplete, this);
    }
    repaint ();
  }

  public void run () {
    while (thread == Thread.currentThread ()) {
      step ();
      try {
        Thread.sleep (50);
      } catch (InterruptedException e) {}
    }
  }

  protected void showNotify () {
    thread = new Thread (this);
    thread.start ();
  }

  protected void hideNotify () {
    thread = null;
    // A key released while another screen shows never reaches the race.
    keys = 0;
  }

  protected void keyPressed (int k) {
    if (k == KEY_SOFTKEY1 || k == KEY_SOFTKEY2)
      showMenu ();
    else
      keys |= 1 << getGameAction (k);
  }

  protected void keyReleased (int k) {
    if (k != KEY_SOFTKEY1 && k != KEY_SOFTKEY2)
      keys &= ~(1 << getGameAction (k));
  }

  protected void showMenu () {
    if (menu.mainMenu.size () == 0)
      menu.commandAction (addGrfx, this);
    super.showMenu ();
  }

  public void paint (Graphics g) {
    int w = getWidth ();
    int h = getHeight ();
    // Radii of the track's centre line; the track is 20 pixels wide.
    int rx = w / 2 - 12;
    int ry = h / 2 - 12;

    g.setColor (0x208020);
    g.fillRect (0, 0, w, h);
    g.setColor (0x808080);
    g.fillArc (w / 2 - rx - 10, h / 2 - ry - 10, 2 * rx + 20, 2 * ry + 20, 0, 360);
    g.setColor (0x208020);
    g.fillArc (w / 2 - rx + 10, h / 2 - ry + 10, 2 * rx - 20, 2 * ry - 20, 0, 360);
    g.setColor (0xFFFFFF);
    g.drawLine (w / 2 + rx - 10, h / 2, w / 2 + rx + 10, h / 2);

    // The player last, on top.
    for (int i = 3; i >= 0; i--) {
      int a = run [i] / 64;
      g.setColor (COLOURS [i]);
      g.fillRect (w / 2 + (int)((rx + lane [i]) * MathFP.cos (a) >> 24) - 3,
        h / 2 + (int)((ry + lane [i]) * MathFP.sin (a) >> 24) - 3, 6, 6);
    }

    g.setColor (0xFFFFFF);
    g.setFont (getFont (langA [0]));
    g.drawString (langT [14] + " " + (race + 1) + "/" + RACES + "  " + langT [15] + " " +
      Math.min (run [0] / LAP + 1, LAPS) + "/" + LAPS, w / 2, h / 2,
      Graphics.HCENTER | Graphics.BASELINE);
    if (optSide != 0)
      g.drawString (langT [0], optSide < 0 ? 2 : w - 2, h - 2, Graphics.BOTTOM |
        (optSide < 0 ? Graphics.LEFT : Graphics.RIGHT));
  }
}
