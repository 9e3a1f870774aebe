/*
 * Stand-in for the Nokia UI API's FullCanvas, which belongs to the phone and which no registry
 * serves: a MIDP Canvas in full-screen mode, with only the members this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
  public static final int KEY_SOFTKEY1 = -6;
  public static final int KEY_SOFTKEY2 = -7;

  protected FullCanvas () {
    setFullScreenMode (true);
  }
}
