/*
 * Holds two public static int arrays of five and six consecutive constant values.
 */
package com.obvarex.android.mytracks;

public final class R$styleable {
   public static final int[] attrsSet5 = new int[]{2130968691, 2130968692, 2130968693, 2130968694, 2130968695};
   public static final int[] attrsSet6 = new int[]{2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926};
}
