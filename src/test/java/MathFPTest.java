/*
 * Checks MathFP's trigonometry at known angles within small tolerances, taking degrees and
 * returning 8.24 fixed point, and its mul, div and sqrt on exact values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MathFPTest {
  static final long ONE = 1 << 24;

  @Test
  public void tablesAndArithmetic () {
    assertEquals (ONE, MathFP.sin (90), ONE / 1000);
    assertEquals (-ONE, MathFP.sin (-90), ONE / 1000);
    assertEquals (0, MathFP.sin (180), ONE / 1000);
    assertEquals (ONE / 2, MathFP.cos (60), ONE / 1000);
    assertEquals (MathFP.PI / 6, MathFP.asin (ONE / 2), ONE / 100);
    assertEquals (MathFP.PI / 4, MathFP.atan (ONE), ONE / 50);

    assertEquals (3 * ONE, MathFP.mul (3 * ONE / 2, 2 * ONE));
    assertEquals (3 * ONE / 4, MathFP.mul (3 * ONE / 2, ONE / 2));
    assertEquals (3 * ONE / 2, MathFP.div (3 * ONE, 2 * ONE));
    assertEquals (2 * ONE / 3, MathFP.div (2 * ONE, 3 * ONE), 1);
    assertEquals (2 * ONE, MathFP.sqrt (4 * ONE));

    try {
      // One unit above 1.0 lies outside asin's domain, so an ArithmeticException must follow.
      MathFP.trueAsin (ONE + 1);
      fail ();
    } catch (ArithmeticException e) {}
  }
}
