package com.bsg.nokiacolor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The game's main menu: new cups, Continue, Instructions, About, Top scores and Exit. The canvas
 * runs the game itself.
 */
public class BSMenu extends MIDlet implements CommandListener {
  public BSCanvas canvas;
  public Display display;
  public Form mainMenu;
  /** What startApp shows again when the MIDlet comes back from a pause. */
  public Displayable previous;
  /** Each cup's best score, one byte a cup; kept in the record store "Top". */
  public int topScore;
  public int topScoreSound = 84;
  /** Exit, Continue, cups 0 to 2, Instructions, About, Top scores. */
  public Command [] commands;
  private boolean saves;

  public BSMenu (BSCanvas canvas, boolean saves, boolean scores, int [] options) {
    this.canvas = canvas;
    this.saves = saves;
    canvas.menu = this;
    display = Display.getDisplay (this);

    commands = new Command [] {new Command ("Exit", Command.EXIT, 9),
      new Command ("Continue", Command.SCREEN, 1), new Command (canvas.langT [8], Command.SCREEN, 2),
      new Command (canvas.langT [7], Command.SCREEN, 3), new Command (canvas.langT [6], Command.SCREEN, 4),
      new Command ("Instructions", Command.HELP, 5), new Command ("About", Command.HELP, 6),
      new Command ("Top scores", Command.SCREEN, 7)};

    // Continue shows only while a cup is saved.
    mainMenu = new Form (getAppProperty ("MIDlet-Name"));
    for (int i = 0; i < commands.length; i++)
      if ((i != 1 || saves && BSCanvas.load ("Save") != null) && (i != 7 || scores))
        mainMenu.addCommand (commands [i]);
    mainMenu.setCommandListener (this);

    byte [] b = BSCanvas.load ("Top");
    if (b != null)
      topScore = (b [0] & 0xFF) | (b [1] & 0xFF) << 8 | (b [2] & 0xFF) << 16;
  }

  public void removeMainMenuCommand (Command c) {
    mainMenu.removeCommand (c);
  }

  public void commandAction (Command c, Displayable d) {
    if (c == commands [0]) {
      destroyApp (true);
      notifyDestroyed ();
    }
    else if (c == commands [1]) {
      canvas.continueCup ();
    }
    else if (c == commands [5]) {
      display.setCurrent (new Alert (c.getLabel (), canvas.help, null, AlertType.INFO), mainMenu);
    }
    else if (c == commands [6]) {
      display.setCurrent (new Alert (c.getLabel (), getAppProperty ("MIDlet-Name") + " " +
        getAppProperty ("MIDlet-Version") + "\n" + getAppProperty ("MIDlet-Vendor"), null,
        AlertType.INFO), mainMenu);
    }
    else {
      for (int i = 2; i < 5; i++) {
        if (c == commands [i]) {
          if (saves)
            mainMenu.addCommand (commands [1]);
          canvas.newCup (i - 2);
        }
      }
    }
  }

  protected void startApp () {
    if (previous == null)
      canvas.showMenu ();
    else
      display.setCurrent (previous);
  }

  protected void pauseApp () {}

  protected void destroyApp (boolean unconditional) {
    BSCanvas.save ("Top", new byte [] {(byte)topScore, (byte)(topScore >> 8), (byte)(topScore >> 16)});
  }
}
