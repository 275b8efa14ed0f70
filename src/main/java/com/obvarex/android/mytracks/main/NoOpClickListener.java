/*
 * A click listener that does nothing; attaching it makes a view take clicks without acting on
 * them.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
