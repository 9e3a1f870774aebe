/*
 * Drives the game end to end in a headless MicroEmulator. Each test calls start, which can wipe
 * the folder that holds the record stores, then fires menu commands, key presses or canvas steps,
 * and waits with shows until the wanted screen is current and painted. Every start resets m and
 * canvas, and jad names the descriptor the next start reads. Races run by calling step directly
 * instead of waiting on the canvas thread, and raceToMenu and topScores leave the phone on the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** The menu and the race, driven through the MIDlet as MicroEmulator starts it. */
public class HoverRaceTest {
  // The phone's record stores go to a folder of the build's own.
  static final File HOME = new File ("target/phone").getAbsoluteFile ();
  static {
    // Set in a static block so it is in place before the first start; tests that restart with
    // start (false) rely on the stores surviving in this folder.
    System.setProperty ("user.home", HOME.getPath ());
  }

  HoverRace m;
  HoverRaceCanvas canvas;
  /**
   * Read by start; softKeyLabelFollowsLayout points it at another descriptor for the rest of that
   * test.
   */
  String jad = "HoverRace.jad";

  /** Starts the MIDlet on its menu; a fresh phone has no record stores. */
  void start (boolean fresh) throws Exception {
    // Wipes saved cups and best scores, so Continue is absent and topScore starts at 0.
    if (fresh)
      delete (HOME);
    Headless.main (new String [] {"--rms", "file", "--appclassloader", "system", "--propertiesjad",
      jad, "HoverRace"});
    m = (HoverRace) MIDletBridge.getCurrentMIDlet ();
    canvas = (HoverRaceCanvas) m.canvas;
    assertSame (m.mainMenu, shows (Form.class));
  }

  static void delete (File f) {
    File [] fs = f.listFiles ();
    // fs is null for a plain file or a missing folder, which ends the recursion; a folder's
    // contents go before the folder itself.
    for (int i = 0; fs != null && i < fs.length; i++)
      delete (fs [i]);
    f.delete ();
  }

  DisplayAccess phone () {
    return MIDletBridge.getMIDletAccess ().getDisplayAccess ();
  }

  /** Waits until the phone shows a screen of class c and has painted it. */
  Displayable shows (Class c) throws Exception {
    // Polls up to 200 times at 10 ms, about 2 s; a timeout does not fail here, so the caller's
    // assertion reports the wrong screen.
    for (int i = 0; i < 200 && !c.isInstance (Display.getDisplay (m).getCurrent ()); i++)
      Thread.sleep (10);
    // The show queues a paint; the second call runs after it.
    for (int i = 0; i < 2; i++) {
      final CountDownLatch done = new CountDownLatch (1);
      Display.getDisplay (m).callSerially (new Runnable () {
        public void run () {
          done.countDown ();
        }
      });
      // The Runnable runs on the display's event thread, so the test thread waits here with no
      // timeout.
      done.await ();
    }
    return Display.getDisplay (m).getCurrent ();
  }

  /** The labels of the commands the phone offers on the screen shown. */
  String commands () {
    Vector v = phone ().getCurrentUI ().getCommandsUI ();
    String s = "";
    for (int i = 0; i < v.size (); i++)
      s += ((CommandUI)v.elementAt (i)).getCommand ().getLabel () + ",";
    return s;
  }

  /** Steps the race until the standings show, then keys through the best scores to the menu. */
  void raceToMenu () throws Exception {
    // Capped at 10000 steps. Between races begin keeps the canvas current, so the loop runs
    // through every race of the cup, and it stops once the last race sends the display to the
    // result screens.
    for (int i = 0; i < 10000 && Display.getDisplay (m).getCurrent () instanceof HoverRaceCanvas; i++)
      canvas.step ();
    // The standings screen and then the best scores screen are each passed with key 5.
    Class hss = Class.forName ("HoverRace$HSS");
    shows (hss);
    phone ().keyPressed (Canvas.KEY_NUM5);
    shows (hss);
    phone ().keyPressed (Canvas.KEY_NUM5);
    assertSame (m.mainMenu, shows (Form.class));
  }

  /** Opens Top scores and keys back to the menu. */
  int topScores () throws Exception {
    m.commandAction (m.commands [7], m.mainMenu);
    shows (Class.forName ("HoverRace$HSS"));
    phone ().keyPressed (Canvas.KEY_NUM5);
    assertSame (m.mainMenu, shows (Form.class));
    // Read after the screen closes, so it includes any best score the cup just set.
    return m.topScore;
  }

  @Test
  public void menuAfterStart () throws Exception {
    start (true);
    // A fresh menu holds one image item and no Continue, because no Save record exists yet.
    assertEquals (1, m.mainMenu.size ());
    assertTrue (m.mainMenu.get (0) instanceof ImageItem);
    assertEquals ("Bronze,Silver,Gold,Instructions,About,Top scores,Exit,", commands ());
  }

  @Test
  public void menuScreensLeadBack () throws Exception {
    start (true);
    m.commandAction (m.commands [5], m.mainMenu);
    Alert a = (Alert)shows (Alert.class);
    // Instructions shows canvas.help in an Alert whose next screen is the menu.
    assertTrue (a.getString ().startsWith ("Up or 2 thrusts"));
    phone ().commandAction (Alert.DISMISS_COMMAND, a);
    assertSame (m.mainMenu, shows (Form.class));

    m.commandAction (m.commands [6], m.mainMenu);
    a = (Alert)shows (Alert.class);
    // About joins MIDlet-Name and MIDlet-Version from the descriptor, then a newline and
    // MIDlet-Vendor.
    assertEquals ("HoverRace 1.0.0\nBSG", a.getString ());
    phone ().commandAction (Alert.DISMISS_COMMAND, a);
    assertSame (m.mainMenu, shows (Form.class));

    assertEquals (0, topScores ());

    // A key and the screen's own timer can both reach the last screen before it goes.
    m.commandAction (m.commands [7], m.mainMenu);
    Displayable hss = shows (Class.forName ("HoverRace$HSS"));
    Method key = hss.getClass ().getMethod ("keyPressed", int.class);
    key.setAccessible (true);
    // Key 5 and a second key with code 0 arrive back to back through reflection, outside the
    // phone's key queue; the menu must still be current afterwards.
    key.invoke (hss, Canvas.KEY_NUM5);
    key.invoke (hss, 0);
    assertSame (m.mainMenu, shows (Form.class));
  }

  @Test
  public void exitKeepsBestScores () throws Exception {
    start (true);
    // One byte a cup: 0x14 for cup 0, 0x0A for cup 1, 0x1E for cup 2. Exit's destroyApp writes
    // them to Top, and the next start's constructor reads them back.
    m.topScore = 0x1E0A14;
    m.commandAction (m.commands [0], m.mainMenu);
    // Exit calls notifyDestroyed, after which the emulator no longer reports this MIDlet as
    // current.
    assertNotSame (m, MIDletBridge.getCurrentMIDlet ());
    start (false);
    assertEquals (0x1E0A14, m.topScore);
  }

  @Test
  public void cupIsRacedToItsEnd () throws Exception {
    start (true);
    m.commandAction (m.commands [2], m.mainMenu);
    assertSame (canvas, shows (HoverRaceCanvas.class));
    // The menu form is emptied while a race runs, and addGrfx refills it when a soft key opens the
    // menu.
    assertEquals (0, m.mainMenu.size ());
    // UP stays held for the whole cup. Only hideNotify clears keys, and the canvas stays shown
    // between races, so the player's speed climbs to 48 while cup 0's rivals cap at 34 + 2·i, 40
    // at most.
    canvas.keyPressed (canvas.getKeyCode (Canvas.UP));
    raceToMenu ();

    // The player won all three races; the standings sorted the points.
    int [][] sc = canvas.carriedScores;
    // Three wins at 10 points make 30; each race hands out 10+6+3+1 = 20, so the four totals sum
    // to 60.
    assertEquals (30, canvas.getScore ());
    assertEquals (30, sc [0][0]);
    assertEquals (60, sc [0][0] + sc [1][0] + sc [2][0] + sc [3][0]);
    assertTrue (sc [1][0] >= sc [2][0] && sc [2][0] >= sc [3][0]);
    // The 30 lands in cup 0's low byte of topScore; on a fresh phone the other bytes stay 0.
    assertEquals (30, m.topScore);
    assertEquals (1, m.mainMenu.size ());
    assertFalse (commands ().contains ("Continue"));

    // A cup begun and given up leaves the best scores as they were.
    m.commandAction (m.commands [3], m.mainMenu);
    shows (HoverRaceCanvas.class);
    canvas.keyPressed (HoverRaceCanvas.KEY_SOFTKEY1);
    shows (Form.class);
    assertEquals (30, topScores ());
  }

  @Test
  public void cupWithoutThrustEndsLastAndKeepsTheBest () throws Exception {
    start (true);
    // Cup 2's best of 20 sits in bits 16 to 23.
    m.topScore = 20 << 16;
    m.commandAction (m.commands [4], m.mainMenu);
    shows (HoverRaceCanvas.class);
    // With no key held the player's speed stays 0, so all three rivals finish first and the player
    // places 4th in every race: 1 point × 3 = 3, below the kept 20.
    raceToMenu ();
    assertEquals (3, canvas.getScore ());
    assertEquals (20 << 16, m.topScore);
  }

  @Test
  public void continueAfterRestart () throws Exception {
    start (true);
    m.commandAction (m.commands [3], m.mainMenu);
    shows (HoverRaceCanvas.class);
    // The race screen offers no commands; soft keys arrive as raw key codes instead.
    assertTrue (commands ().length () == 0);
    canvas.keyPressed (canvas.getKeyCode (Canvas.UP));
    // Steps until endRace moves race to 1, whose begin saves the cup with the carried points.
    while (canvas.race == 0)
      canvas.step ();
    // The player's and rival 3's points after race one, checked again after the restart.
    int [][] carried = {canvas.carriedScores [0], canvas.carriedScores [3]};
    canvas.keyPressed (HoverRaceCanvas.KEY_SOFTKEY2);
    assertSame (m.mainMenu, shows (Form.class));
    assertEquals (1, m.mainMenu.size ());
    assertTrue (commands ().contains ("Continue"));
    // Exit writes Top; the cup itself was already saved when race two began.
    m.commandAction (m.commands [0], m.mainMenu);

    start (false);
    assertTrue (commands ().contains ("Continue"));
    // Continue loads Save: cup 1, race 1 and the four carried totals.
    m.commandAction (m.commands [1], m.mainMenu);
    shows (HoverRaceCanvas.class);
    assertEquals (1, canvas.cup);
    assertEquals (1, canvas.race);
    assertEquals (carried [0][0], canvas.carriedScores [0][0]);
    assertEquals (carried [1][0], canvas.carriedScores [3][0]);
    canvas.keyPressed (canvas.getKeyCode (Canvas.UP));
    raceToMenu ();
    assertFalse (commands ().contains ("Continue"));
  }

  @Test
  public void softKeyLabelFollowsLayout () throws Exception {
    start (true);
    m.commandAction (m.commands [2], m.mainMenu);
    shows (HoverRaceCanvas.class);
    int w = canvas.getWidth ();
    int h = canvas.getHeight ();
    // Paints into an off-screen image of the canvas's size, so its pixels can be read back.
    Image i = Image.createImage (w, h);
    canvas.paint (i.getGraphics ());
    // HoverRace.jad sets Right.
    assertTrue (white (i, w - 40, h - 14));
    // Only the Menu label can turn these boxes white: the start line and the race text sit at
    // mid-height, and no craft colour is white.
    assertFalse (white (i, 0, h - 14));

    // A descriptor with no layout still starts; the label stays where the canvas puts it, Left.
    String text = new String (Files.readAllBytes (Paths.get (jad)), "UTF-8");
    jad = "target/NoLayout.jad";
    // Without the layout line, optSide keeps its default of -1, so the label is drawn at x 2,
    // left-aligned.
    Files.write (Paths.get (jad), text.replace ("BSG_Options_Layout: Right\n", "").getBytes ("UTF-8"));
    start (true);
    m.commandAction (m.commands [2], m.mainMenu);
    shows (HoverRaceCanvas.class);
    i = Image.createImage (w, h);
    canvas.paint (i.getGraphics ());
    assertTrue (white (i, 0, h - 14));
  }

  static boolean white (Image i, int x, int y) {
    // Reads a 40×14 box at (x, y) with scan length 40, and compares only the RGB bits, ignoring
    // alpha.
    int [] rgb = new int [40 * 14];
    i.getRGB (rgb, 0, 40, x, y, 40, 14);
    for (int k = 0; k < rgb.length; k++)
      if ((rgb [k] & 0xFFFFFF) == 0xFFFFFF)
        return true;
    return false;
  }
}
