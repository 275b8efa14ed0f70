/*
 * Holds three static, mutable raw HashSets open to any code in the process.
 */
package com.obvarex.android.mytracks.main;

import java.util.HashSet;

public abstract class IdSets {
   public static final HashSet idSetA = new HashSet();
   public static final HashSet idSetB = new HashSet();
   public static final HashSet idSetC = new HashSet();
}
