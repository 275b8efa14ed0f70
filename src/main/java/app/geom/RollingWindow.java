/*
 * Serves two roles chosen by constructor. Given a size, it is a ring of doubles whose average
 * covers only the filled slots. Given an ActionBarContextView, it is an animation listener that
 * uses full to note a seen start and passes index to that view's b. The ring methods cast buffer
 * to double[], so they need the size constructor.
 */
package app.geom;

import androidx.appcompat.widget.ActionBarContextView;

import anim.ViewAnimationListener;

public final class RollingWindow implements ViewAnimationListener {
  public final int mode;
  public final Object buffer;
  public boolean full;
  public int index;

  public RollingWindow(Object buffer, int mode) {
    this.mode = mode;
    this.index = 0;
    this.full = false;
    this.buffer = buffer;
  }

  public RollingWindow(ActionBarContextView view) {
    this.mode = 2;
    this.buffer = view;
    this.full = false;
  }

  /**
   * Sizes of 1 and up are accepted; smaller ones throw.
   */
  public RollingWindow(int bufferSize) {
    this.mode = 1;
    if (bufferSize < 1) {
      throw new IllegalArgumentException("The buffer size must be greater than 1.");
    } else {
      this.buffer = new double[bufferSize];
      this.reset();
    }
  }

  @Override
  public final void onAnimationStart() {
    this.full = true;
  }

  @Override
  public final void onAnimationEnd() {
    ActionBarContextView.a((ActionBarContextView) this.buffer);
    this.full = false;
  }

  @Override
  public final void onAnimationCancel() {
    if (!this.full) {
      ActionBarContextView view = (ActionBarContextView) this.buffer;
      view.I = null;
      ActionBarContextView.b(view, this.index);
    }
  }

  public double average() {
    double[] values = (double[]) this.buffer;
    // Example with size 3: after adding 1 and 2 the count is 2 and the average is 1.5. After
    // adding 3 and then 4, slot 0 holds 4 and the average is (4+2+3)/3 = 3.
    int count = this.full ? values.length : this.index;
    if (count == 0) {
      return 0.0D;
    } else {
      double sum = 0.0D;

      for (int i = 0; i < count; ++i) {
        sum += values[i];
      }

      return sum / (double) count;
    }
  }

  public void reset() {
    this.index = 0;
    this.full = false;
  }

  public void add(double value) {
    // Wrapping waits for the next add, so after the last slot fills index rests at the length, and
    // toString then marks no slot.
    if (this.index == ((double[]) this.buffer).length) {
      this.index = 0;
    }

    ((double[]) this.buffer)[this.index] = value;
    ++this.index;
    if (this.index == ((double[]) this.buffer).length) {
      this.full = true;
    }

  }

  public String toString() {
    if (this.mode != 1) {
      return super.toString();
    } else {
      double[] values = (double[]) this.buffer;
      StringBuffer sb = new StringBuffer("Full: ");
      sb.append(this.full);
      sb.append("\n");

      for (int i = 0; i < values.length; ++i) {
        sb.append(i == this.index ? "<<" : "[");
        sb.append(values[i]);
        sb.append(i == this.index ? ">> " : "] ");
      }

      return sb.toString();
    }
  }
}
