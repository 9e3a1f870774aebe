package com.bsg.nokiacolor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Base of the game's canvas: the texts, fonts and sounds the menu and the result screens use, and
 * what BSMenu asks of the game.
 */
public abstract class BSCanvas extends FullCanvas {
  /** Set by BSMenu, so the canvas can fire its commands through menu.commandAction. */
  protected BSMenu menu;
  public String [] langT;
  /** Font attributes: a face, a style and a size bit of Font OR-ed together. */
  public int [] langA;
  /** Shown by the menu's Instructions. */
  protected String help;
  /** The player's points for the cup just finished; 0 while a cup is under way. */
  protected int score;

  public Font getFont (int a) {
    // Font's face bits are 32 and 64, its size bits 8 and 16, its style bits 1, 2 and 4.
    return Font.getFont (a & 0x60, a & 0x07, a & 0x18);
  }

  public int getScore () {
    return score;
  }

  /** Plays one MIDI note. */
  public void playSound (int note) {
    try {
      Manager.playTone (note, 200, 100);
    } catch (Exception e) {}
  }

  protected abstract void newCup (int cup);

  protected abstract void continueCup ();

  /** Shows the menu, which startApp shows again after a pause. */
  protected void showMenu () {
    menu.previous = menu.mainMenu;
    menu.display.setCurrent (menu.mainMenu);
  }

  /** Record 1 of the named record store, or null when there is none. */
  protected static byte [] load (String name) {
    try {
      RecordStore rs = RecordStore.openRecordStore (name, false);
      byte [] b = rs.getRecord (1);
      rs.closeRecordStore ();
      return b;
    } catch (Exception e) {
      return null;
    }
  }

  protected static void save (String name, byte [] b) {
    try {
      RecordStore rs = RecordStore.openRecordStore (name, true);
      if (rs.getNumRecords () == 0)
        rs.addRecord (b, 0, b.length);
      else
        rs.setRecord (1, b, 0, b.length);
      rs.closeRecordStore ();
    } catch (Exception e) {}
  }
}
