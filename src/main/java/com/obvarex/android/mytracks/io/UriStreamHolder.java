/*
 * Plain mutable holder pairing a Uri with an InputStream; both fields start null.
 */
package com.obvarex.android.mytracks.io;

import android.net.Uri;

import java.io.InputStream;

public final
class UriStreamHolder {
    public Uri uri;
    public InputStream inputStream;
}
