/*
 * Reports a height and draws onto a Canvas from position and state values.
 */
package com.fenvivex.hhbus.refresh;

import android.graphics.Canvas;

public interface Footable {
  int getHeight();

  boolean draw(Canvas canvas, int top, int height, int y, int state);
}
