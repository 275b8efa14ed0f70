/*
 * Keeps one object of varying kind in `wrapped` and casts it in each method, so a single class can
 * act as a layout bounds callback, a window-inset listener, task and latch listeners, a one-way
 * remote send, a settings-file reader, a child remover and a UI-settings proxy. The constructor
 * used decides which methods will work: a CountDownLatch for the listener callbacks, a
 * LayoutManager for the parent bounds, a File for the settings reader, a RecyclerView for child
 * removal, a NavigationRailView for insets. A method whose cast does not match the stored object
 * throws ClassCastException. The UI-settings setters each take a request parcel from the wrapped
 * delegate, write one int and send it under their own transaction code, turning RemoteException
 * into RemoteCallException.
 */
package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.internal.l_2;
import com.google.android.gms.common.internal.u_2;
import com.google.android.gms.internal.measurement.j6_2;
import com.google.android.material.navigationrail.NavigationRailView;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import codec.ParcelCodec;
import coroutines.SuspendedCall;
import delegates.UiSettingsDelegate;
import errors.RemoteCallException;
import graphics.InsetValues;
import insets.InsetsListener;
import insets.RelativePadding;
import io.StreamUtils;
import layout.BoundsCallback;
import layout.ItemLayoutParams;
import layout.LayoutManager;
import remote.ParcelHelper;
import result.Results;
import service.ServiceClient;
import service.ServiceProxy;
import storage.FileStore;
import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.PendingTask;
import tasks.SignalListener;
import tasks.SuccessListener;
import tasks.TaskImpl;
import tasks.TaskSource;
import text.EditTextHelper;
import view.WindowInsetsHolder;
import view.WindowInsetsImpl;

public final class DelegateHolder implements BoundsCallback, l_2, InsetsListener, SuccessListener, FailureListener,
        SignalListener, CompleteListener
{
    /**
     * The one object every method casts and works on; set once in a constructor and never
     * reassigned.
     */
    public final Object wrapped;
    
    @Override
    public int getChildStart(final View view) {
        // Start of the child's full vertical extent: its top minus the decoration inset and top
        // margin. For example, top 100, inset 8 and margin 4 give 88.
        final ItemLayoutParams layoutParams = (ItemLayoutParams)view.getLayoutParams();
        return view.getTop() - ((ItemLayoutParams)view.getLayoutParams()).insets.top - ((ViewGroup.MarginLayoutParams)layoutParams).topMargin;
    }

    @Override
    public void accept(final Object o, final Object o2) {
        // Expects `o` to be a ServiceClient whose service is the proxy, `o2` the TaskSource to
        // complete, and `wrapped` the u_2 object to send.
        try {
            final TaskSource source = (TaskSource)o2;
            final j6_2 service = (ServiceProxy)((ServiceClient)o).getService();
            final u_2 data = (u_2)this.wrapped;
            final Parcel parcel = Parcel.obtain();
            // The interface token goes first, ahead of the payload, so the receiving side can
            // match the descriptor before reading arguments.
            parcel.writeInterfaceToken(service.q);
            final int sentinel = ParcelCodec.sentinel;
            parcel.writeInt(1);
            data.writeToParcel(parcel, 0);
            try {
                // one-way transaction: no reply is awaited
                service.f.transact(1, parcel, null, 1);
            }
            finally {
                // Recycled in finally so the parcel goes back to the pool even when transact
                // throws.
                parcel.recycle();
            }
            // The task is completed with null straight after the one-way send, because no reply
            // from the service is read.
            source.setResult(null);
        }
        catch (Throwable throwable) {
            // rethrow lets any Throwable, checked or not, leave accept unchanged instead of being
            // wrapped.
            throw rethrow(throwable);
        }
    }

    @Override
    public WindowInsetsHolder applyWindowInsets(final View view, final WindowInsetsHolder windowInsets, final RelativePadding padding) {
        // Two inset sets are read by type mask. `insets` feeds the top, bottom and start padding,
        // and `otherInsets` only competes for the start side.
        final WindowInsetsImpl impl = windowInsets.impl;
        final InsetValues insets = impl.getInsets(519);
        final InsetValues otherInsets = impl.getInsets(128);
        final NavigationRailView navigationRailView = (NavigationRailView)this.wrapped;
        // Each edge has its own nullable override flag: M for top, N for bottom and O for start.
        // When the flag is null, the view's fitsSystemWindows is used instead.
        final Boolean topFlag = navigationRailView.M;
        final boolean booleanValue = true;
        boolean fitsSystemWindows;
        if (topFlag != null) {
            fitsSystemWindows = topFlag;
        }
        else {
            fitsSystemWindows = navigationRailView.getFitsSystemWindows();
        }
        if (fitsSystemWindows) {
            // Adds to the padding passed in, so the caller's base padding is kept and the inset is
            // layered on top of it.
            padding.top += insets.top;
        }
        final Boolean bottomFlag = navigationRailView.N;
        boolean fitsSystemWindows2;
        if (bottomFlag != null) {
            fitsSystemWindows2 = bottomFlag;
        }
        else {
            fitsSystemWindows2 = navigationRailView.getFitsSystemWindows();
        }
        if (fitsSystemWindows2) {
            padding.bottom += insets.bottom;
        }
        final Boolean startFlag = navigationRailView.O;
        boolean fitsSystemWindows3;
        if (startFlag != null) {
            fitsSystemWindows3 = startFlag;
        }
        else {
            fitsSystemWindows3 = navigationRailView.getFitsSystemWindows();
        }
        if (fitsSystemWindows3) {
            boolean rightToLeft = booleanValue;
            // Layout direction 1 is right-to-left, where the start edge sits on the right.
            if (view.getLayoutDirection() != 1) {
                rightToLeft = false;
            }
            if (rightToLeft) {
                // Takes the larger of the two right insets. For example, 24 and 40 add 40 to the
                // start padding.
                padding.start += Math.max(insets.right, otherInsets.right);
            }
            else {
                padding.start += Math.max(insets.left, otherInsets.left);
            }
        }
        // End padding is passed through unchanged; only top, bottom and start can grow here.
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        // The insets are returned as received, not consumed, so later listeners still see them.
        return windowInsets;
    }
    
    @Override
    public int getParentStart() {
        // The parent's usable area begins below its top padding.
        return ((LayoutManager)this.wrapped).getPaddingTop();
    }
    
    @Override
    public int getParentEnd() {
        final LayoutManager layoutManager = (LayoutManager)this.wrapped;
        // For example, height 1000 with bottom padding 50 gives 950.
        return layoutManager.height - layoutManager.getPaddingBottom();
    }
    
    @Override
    public void onComplete() {
        ((CountDownLatch)this.wrapped).countDown();
    }
    
    @Override
    public View getChildAt(final int n) {
        return ((LayoutManager)this.wrapped).getChildAt(n);
    }
    
    @Override
    public int getChildEnd(final View view) {
        // Mirror of getChildStart for the bottom edge. For example, bottom 200, inset 8 and margin
        // 4 give 212.
        final ItemLayoutParams layoutParams = (ItemLayoutParams)view.getLayoutParams();
        return view.getBottom() + ((ItemLayoutParams)view.getLayoutParams()).insets.bottom + ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin;
    }
    
    // Returns null when the file is missing or cannot be read or parsed.
    public JSONObject loadCachedSettings() {
        // Levels 3 and 2 are debug and verbose; each message is logged only when the tag is
        // enabled at that level.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        FileInputStream inputStream = null;
        JSONObject settings = null;
        try {
            final File file = (File)this.wrapped;
            // A missing file is not an error: no stream is opened and null is returned.
            if (!file.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            }
            else {
                inputStream = new FileInputStream(file);
                // Reads the whole file as text before parsing. A malformed body throws, is logged
                // below, and leaves settings null.
                settings = new JSONObject(StreamUtils.readFully(inputStream));
            }
        }
        catch (Exception ex) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", ex);
        }
        finally {
            // Runs on every path, including after a read or parse failure, and also when no stream
            // was opened.
            StreamUtils.closeQuietly(inputStream, "Error while closing settings cache file.");
        }
        return settings;
    }
    
    public void removeChildAt(final int n) {
        final RecyclerView recyclerView = (RecyclerView)this.wrapped;
        // A null child at `n` skips the o call and the animation clear, but removeViewAt still
        // runs for that index.
        final View childAt = recyclerView.getChildAt(n);
        if (childAt != null) {
            recyclerView.o(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(n);
    }
    
    public void startLoading() {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            // S() supplies the request parcel and T sends it under the given code. The setters
            // below repeat this shape with other codes.
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            // Always sends 1; this method takes no flag.
            parcel.writeInt(1);
            settings.T(2, parcel);
        }
        catch (RemoteException ex) {
            // Remote failures reach callers as the unchecked RemoteCallException.
            throw new RemoteCallException(ex, 9);
        }
    }
    
    @Override
    public void onComplete(final PendingTask task) {
        // Bridges a finished task to a suspended call. An exception resumes the call with a
        // failure result, a canceled task cancels it, and otherwise the task's result resumes it.
        final Exception exception = task.getException();
        if (exception == null) {
            // Cancellation is checked only when there is no exception, so a task that failed is
            // reported as a failure rather than a cancel.
            if (((TaskImpl)task).canceled) {
                ((SuspendedCall)this.wrapped).cancel(null);
            }
            else {
                ((SuspendedCall)this.wrapped).resumeWith(task.getResult());
            }
        }
        else {
            ((SuspendedCall)this.wrapped).resumeWith(Results.failure(exception));
        }
    }
    
    @Override
    public void onFailure(final Exception ex) {
        ((CountDownLatch)this.wrapped).countDown();
    }
    
    @Override
    public void onSuccess(final Object o) {
        ((CountDownLatch)this.wrapped).countDown();
    }
    
    public void setCompassEnabled(final boolean b) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            // The boolean is sent as int 1 or 0 under code 18.
            parcel.writeInt((int)(b ? 1 : 0));
            settings.T(18, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public void setRotateGesturesEnabled(final boolean b) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            parcel.writeInt((int)(b ? 1 : 0));
            // Same encoding as setCompassEnabled, sent under code 3.
            settings.T(3, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public void setScrollGesturesEnabled() {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            // Takes no argument and always sends 1, under code 4.
            parcel.writeInt(1);
            settings.T(4, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public void setTiltGesturesEnabled() {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            // Fixed value 1, sent under code 6.
            parcel.writeInt(1);
            settings.T(6, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public void setZoomControlsEnabled() {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            // Fixed value 1, sent under code 7.
            parcel.writeInt(1);
            settings.T(7, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public void setZoomGesturesEnabled(final boolean b) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            // The boolean is sent as 1 or 0 under code 1.
            parcel.writeInt((int)(b ? 1 : 0));
            settings.T(1, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }

    public void setAllGesturesEnabled() {
        try {
            if (false) {
                throw new RemoteException();
            }
            final UiSettingsDelegate settings = (UiSettingsDelegate)this.wrapped;
            final Parcel parcel = settings.S();
            final int sentinel = ParcelHelper.sentinel;
            // Fixed value 1, sent under code 5.
            parcel.writeInt(1);
            settings.T(5, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public DelegateHolder(final Object wrapped) {
        this.wrapped = wrapped;
    }
    
    public DelegateHolder() {
        // A count of 1 means a single onComplete, onSuccess or onFailure call is enough to open
        // the latch.
        this.wrapped = new CountDownLatch(1);
    }
    
    public DelegateHolder(final EditText text) {
        // Stores an EditTextHelper built from the field, not the EditText itself.
        this.wrapped = new EditTextHelper(text);
    }
    
    public DelegateHolder(final FileStore fileStore) {
        // Points at a fixed JSON file name inside the store's root directory. The file need not
        // exist yet; loadCachedSettings checks for that.
        this.wrapped = new File((File)fileStore.rootDir, "com.crashlytics.settings.json");
    }
    
    /**
     * Casting to the inferred type T lets a checked throwable escape without being declared or
     * wrapped. The RuntimeException return type only exists so callers can write `throw
     * rethrow(t)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
    {
        throw (T)t;
    }
}
