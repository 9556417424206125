/*
 * Declares six state codes, 0 to 5, along with methods to read the state, report a height, draw
 * onto a Canvas, change state with a title and report a result through a Context.
 */
package com.fenvivex.hhbus.refresh;

import android.content.Context;
import android.graphics.Canvas;

public interface Headable {
  static final int STATE_REST = 0;
  static final int STATE_LOADING = 1;
  static final int STATE_SUCCESS = 2;
  static final int STATE_FAIL = 3;
  static final int STATE_PULL = 4;
  static final int STATE_RELEASE = 5;

  int getState();

  int getHeight();

  boolean draw(Canvas canvas, int top, int height, int y, int state);

  void stateChange(int state, String title);

  void toastResultInOtherWay(Context context, int state);
}
