/*
 * Declares an empty final class with no fields or methods.
 */
package com.obvarex.android.mytracks;

public final class R$array {
}
