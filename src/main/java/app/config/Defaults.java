/*
 * Holds one shared static instance, built once with the argument 25.
 */
package app.config;

import com.google.android.gms.measurement.internal.c0_2;

public abstract class Defaults {

    public static final c0_2 value = new c0_2(25);

}
