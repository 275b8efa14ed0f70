/*
 * Client-side map facade over a remote delegate. Each method takes a request parcel from the
 * delegate, adds any arguments and sends it under a fixed transaction code. Calls made through Q
 * read a reply and recycle it; calls made through T read none. addPolyline, getProjection and
 * getUiSettings turn the returned binder into a proxy by asking for a local interface first and
 * otherwise wrapping the binder. UI settings are fetched once and cached in uiSettings. Listener
 * setters wrap the listener in a ListenerWrapper bound to this map.
 */
package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.f0_2;
import com.google.android.gms.internal.measurement.j6_2;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.HashMap;

import app.core.DispatchWrapper;
import delegates.MapDelegate;
import delegates.ProjectionDelegate;
import delegates.UiSettingsDelegate;
import dispatch.OnCameraMoveListener;
import errors.RemoteCallException;
import model.ExtendedMarker;
import model.MapStyleOptions;
import model.Marker;
import model.MarkerOptions;
import model.Polyline;
import model.PolylineOptions;
import app.ui.NavigationHelper;
import app.credentials.ViewLayoutHelper;
import remote.MarkerDelegate;
import remote.MarkerDelegateStub;
import remote.ParcelHelper;
import remote.PolylineDelegate;
import remote.PolylineDelegateProxy;
import remote.PolylineDelegateStub;
import wrappers.ObjectWrapper;

public final class GoogleMap
{
    /**
     * The remote map delegate; every request parcel is built from it and sent through it.
     */
    public final MapDelegate delegate;
    
    /**
     * Filled on the first getUiSettings call and reused after that.
     */
    public DelegateHolder uiSettings;
    
    public GoogleMap(final MapDelegate delegate) {
        new HashMap<>();
        new HashMap<>();
        f0_2.i(delegate);
        this.delegate = delegate;
    }
    
    public final Marker addMarker(final MarkerOptions p0) {
        try {
            f0_2.j(p0, "MarkerOptions must not be null.");
            final j6_2 delegate = this.delegate;
            final Parcel parcel = delegate.S();
            ParcelHelper.writeParcelable(parcel, p0);
            // Code 11 returns the new marker's binder, which the stub converts to a
            // MarkerDelegate.
            final Parcel reply = delegate.Q(11, parcel);
            final IBinder strongBinder = reply.readStrongBinder();
            final MarkerDelegate markerDelegate = MarkerDelegateStub.asInterface(strongBinder);
            reply.recycle();
            if (markerDelegate != null) {
                // markerType 1 selects ExtendedMarker; any other value gives a plain Marker.
                if (p0.markerType == 1) {
                    return new ExtendedMarker(markerDelegate);
                }
                return new Marker(markerDelegate);
            }
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
        // Reached only when the returned delegate is null, so callers can receive a null marker.
        return null;
    }
    
    public final Polyline addPolyline(final PolylineOptions p0) {
        try {
            f0_2.j(p0, "PolylineOptions must not be null");
            final j6_2 delegate = this.delegate;
            final Parcel parcel = delegate.S();
            ParcelHelper.writeParcelable(parcel, p0);
            final Parcel reply = delegate.Q(9, parcel);
            final IBinder strongBinder = reply.readStrongBinder();
            final int sentinel = PolylineDelegateStub.sentinel;
            PolylineDelegate polylineDelegate;
            // Unlike addMarker, a null binder still yields a Polyline, wrapping a null delegate.
            if (strongBinder == null) {
                polylineDelegate = null;
            }
            else {
                // A binder in the same process hands back its local object; otherwise a proxy with
                // this descriptor is built.
                final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                if (queryLocalInterface instanceof PolylineDelegate) {
                    polylineDelegate = (PolylineDelegate)queryLocalInterface;
                }
                else {
                    polylineDelegate = new PolylineDelegateProxy(strongBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 6);
                }
            }
            reply.recycle();
            return new Polyline(polylineDelegate);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final void moveCamera(final NavigationHelper p0) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final j6_2 delegate = this.delegate;
            // The helper's wrapped value must be an ObjectWrapper; it is sent as a binder
            // interface under code 5.
            final ObjectWrapper wrapper = (ObjectWrapper)p0.wrapped;
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(5, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final void animateCamera(final NavigationHelper p0) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final j6_2 delegate = this.delegate;
            final ObjectWrapper wrapper = (ObjectWrapper)p0.wrapped;
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            // After the update, the value 600 and a null interface follow. Callers cannot change
            // either.
            parcel.writeInt(600);
            ParcelHelper.writeStrongInterface(parcel, null);
            delegate.T(7, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final CameraPosition getCameraPosition() {
        try {
            final j6_2 delegate = this.delegate;
            final Parcel reply = delegate.Q(1, delegate.S());
            // Parsed before the reply is recycled, because a recycled parcel can no longer be
            // read.
            final CameraPosition cameraPosition = (CameraPosition)ParcelHelper.readParcelable(reply, CameraPosition.CREATOR);
            reply.recycle();
            return cameraPosition;
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final int getMaxZoomLevel() {
        try {
            final j6_2 delegate = this.delegate;
            final Parcel reply = delegate.Q(15, delegate.S());
            // The reply carries a single int, read before recycling.
            final int int1 = reply.readInt();
            reply.recycle();
            return int1;
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final ViewLayoutHelper getProjection() {
        try {
            final j6_2 delegate = this.delegate;
            final Parcel reply = delegate.Q(26, delegate.S());
            final IBinder strongBinder = reply.readStrongBinder();
            ProjectionDelegate projectionDelegate;
            if (strongBinder == null) {
                projectionDelegate = null;
            }
            else {
                final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                if (queryLocalInterface instanceof ProjectionDelegate) {
                    projectionDelegate = (ProjectionDelegate)queryLocalInterface;
                }
                else {
                    projectionDelegate = new ProjectionDelegate(strongBinder, "com.google.android.gms.maps.internal.IProjectionDelegate", 6);
                }
            }
            reply.recycle();
            // A null binder still produces a ViewLayoutHelper that holds null.
            return new ViewLayoutHelper(projectionDelegate);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final DelegateHolder getUiSettings() {
        try {
            // Only the first call makes the remote request; later calls return the cached holder.
            if (this.uiSettings == null) {
                final j6_2 delegate = this.delegate;
                final Parcel reply = delegate.Q(25, delegate.S());
                final IBinder strongBinder = reply.readStrongBinder();
                final int n = 6;
                final String s = "com.google.android.gms.maps.internal.IUiSettingsDelegate";
                UiSettingsDelegate settingsDelegate;
                if (strongBinder == null) {
                    settingsDelegate = null;
                }
                else {
                    final IInterface queryLocalInterface = strongBinder.queryLocalInterface(s);
                    if (queryLocalInterface instanceof UiSettingsDelegate) {
                        settingsDelegate = (UiSettingsDelegate)queryLocalInterface;
                    }
                    else {
                        settingsDelegate = new UiSettingsDelegate(strongBinder, s, n);
                    }
                }
                reply.recycle();
                // Wrapped in a DelegateHolder, whose setter methods send the individual
                // UI-settings calls through this delegate.
                this.uiSettings = new DelegateHolder(settingsDelegate);
            }
            return this.uiSettings;
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }

    public final void stopAnimation(final NavigationHelper p0) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final j6_2 delegate = this.delegate;
            final ObjectWrapper wrapper = (ObjectWrapper)p0.wrapped;
            final Parcel parcel = delegate.S();
            // Same shape as moveCamera, but sent under code 4.
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(4, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }

    public final void setInfoWindowAdapter(final InfoWindowAdapter infoWindowAdapter) {
        final j6_2 delegate = this.delegate;

        try {
            if (false) {
                throw new RemoteException();
            }
            // There is no null check here, unlike the camera-idle and map-click setters; the
            // adapter goes straight into a ListenerWrapper.
            final ListenerWrapper wrapper = new ListenerWrapper(this, infoWindowAdapter);
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(33, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final void setPadding(final MapStyleOptions mapStyleOptions) {
        try {
            final j6_2 delegate = this.delegate;
            final Parcel parcel = delegate.S();
            // Sends the style options under code 91. The single int in the reply is read and
            // discarded.
            ParcelHelper.writeParcelable(parcel, mapStyleOptions);
            final Parcel reply = delegate.Q(91, parcel);
            reply.readInt();
            reply.recycle();
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }

    public final void setMapType(final int n) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final j6_2 delegate = this.delegate;
            final Parcel parcel = delegate.S();
            // The value is passed on as given, with no range check here.
            parcel.writeInt(n);
            delegate.T(16, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final void setMyLocationEnabled() {
        try {
            if (false) {
                throw new RemoteException();
            }
            final j6_2 delegate = this.delegate;
            final Parcel parcel = delegate.S();
            final int sentinel = ParcelHelper.sentinel;
            // Always sends 1; the method takes no flag.
            parcel.writeInt(1);
            delegate.T(22, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }

    public final void setOnCameraIdleListener(final ActivityResultCallback activityResultCallback) {
        final j6_2 delegate = this.delegate;

        try {
            if (false) {
                throw new RemoteException();
            }
            ListenerWrapper wrapper;
            // A null callback sends a null binder instead of a wrapper.
            if (activityResultCallback == null) {
                wrapper = null;
            }
            else {
                wrapper = new ListenerWrapper(this, activityResultCallback);
            }
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(97, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }

    public final void setOnInfoWindowClickListener(final OnInfoWindowClickListener onInfoWindowClickListener) {
        final j6_2 delegate = this.delegate;

        try {
            if (false) {
                throw new RemoteException();
            }
            // Always wrapped, with no null branch, before being sent under code 32.
            final ListenerWrapper wrapper = new ListenerWrapper(this, onInfoWindowClickListener);
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(32, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final void setOnMapClickListener(final OnMapClickListener onMapClickListener) {
        final j6_2 delegate = this.delegate;

        try {
            if (false) {
                throw new RemoteException();
            }
            ListenerWrapper wrapper;
            // Null handling matches setOnCameraIdleListener; the request goes out under code 28.
            if (onMapClickListener == null) {
                wrapper = null;
            }
            else {
                wrapper = new ListenerWrapper(this, onMapClickListener);
            }
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(28, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final void setOnMapLoadedCallback(final DispatchWrapper dispatchWrapper) {
        final j6_2 delegate = this.delegate;
        try {
            if (false) {
                throw new RemoteException();
            }
            ListenerWrapper wrapper;
            // A null callback sends a null binder under code 29.
            if (dispatchWrapper == null) {
                wrapper = null;
            }
            else {
                wrapper = new ListenerWrapper(this, dispatchWrapper);
            }
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(29, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }

    public final void setOnMarkerClickListener(final OnMarkerClickListener markerClickListener) {
        final j6_2 delegate = this.delegate;

        try {
            if (false) {
                throw new RemoteException();
            }
            // Always wrapped, with no null branch, before being sent under code 30.
            final ListenerWrapper wrapper = new ListenerWrapper(this, markerClickListener);
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            delegate.T(30, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
    
    public final void setOnCameraMoveListener(final OnCameraMoveListener onCameraMoveListener) {
        try {
            if (false) {
                throw new RemoteException();
            }
            final j6_2 delegate = this.delegate;
            final ListenerWrapper wrapper = new ListenerWrapper(this, onCameraMoveListener);
            final Parcel parcel = delegate.S();
            ParcelHelper.writeStrongInterface(parcel, wrapper);
            // A null binder follows the listener wrapper in the same request.
            parcel.writeStrongBinder(null);
            delegate.T(38, parcel);
        }
        catch (RemoteException ex) {
            throw new RemoteCallException(ex, 9);
        }
    }
}
