/*
 * Serves as a Parcelable base that carries a parent's saved state, with EMPTY_STATE marking that
 * there is no parent. The Parcelable constructor rejects null and maps the marker to null. The
 * Parcel constructor maps a null read to the marker.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.z_2;

public abstract class SavedState
        implements Parcelable {

    public SavedState() {
        this.superState = null;
    }

    public SavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // Passing EMPTY_STATE stores null, so the marker never chains further.
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    public SavedState(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        // A parcel that holds null yields EMPTY_STATE, not null.
        this.superState = state != null ? state : EMPTY_STATE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }

    public final Parcelable superState;

    public static final EmptyState EMPTY_STATE = new EmptyState();

    public static final Creator<SavedState> CREATOR = new z_2(5);

}
