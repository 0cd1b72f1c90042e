/*
 * Reads and sets a map's on-screen controls and gesture switches by forwarding each call to a
 * delegate of type a.j. The class holds no state of its own besides that delegate. Getters query
 * the delegate on every call rather than caching, and every method rethrows RemoteException as the
 * unchecked RuntimeRemoteException.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class j {
    /**
     * Set once in the constructor and never reassigned; every method depends on it being non-null.
     */
    private final com.google.android.gms.maps.a.j a;

    /**
     * Package-private, so instances can be created only from within com.google.android.gms.maps.
     */
    j(com.google.android.gms.maps.a.j delegate) {
        this.a = delegate;
    }

    /**
     * Each getter costs one delegate call per invocation, since no result is remembered here.
     */
    public final boolean isCompassEnabled() {
        try {
            return this.a.isCompassEnabled();
        } catch (RemoteException e) {
            // RuntimeRemoteException is unchecked, so a failing delegate call reaches the caller
            // as a runtime exception rather than as a false result.
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isIndoorLevelPickerEnabled() {
        try {
            return this.a.isIndoorLevelPickerEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isMapToolbarEnabled() {
        try {
            return this.a.isMapToolbarEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isMyLocationButtonEnabled() {
        try {
            return this.a.isMyLocationButtonEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isRotateGesturesEnabled() {
        try {
            return this.a.isRotateGesturesEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isScrollGesturesEnabled() {
        try {
            return this.a.isScrollGesturesEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isTiltGesturesEnabled() {
        try {
            return this.a.isTiltGesturesEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isZoomControlsEnabled() {
        try {
            return this.a.isZoomControlsEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final boolean isZoomGesturesEnabled() {
        try {
            return this.a.isZoomGesturesEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * A single delegate call covers all gestures; this class does not call the individual rotate,
     * scroll, tilt or zoom setters here, so any per-gesture effect comes from the delegate.
     */
    public final void setAllGesturesEnabled(boolean enabled) {
        try {
            this.a.setAllGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setCompassEnabled(boolean enabled) {
        try {
            this.a.setCompassEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setIndoorLevelPickerEnabled(boolean enabled) {
        try {
            this.a.setIndoorLevelPickerEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setMapToolbarEnabled(boolean enabled) {
        try {
            this.a.setMapToolbarEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setMyLocationButtonEnabled(boolean enabled) {
        try {
            this.a.setMyLocationButtonEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setRotateGesturesEnabled(boolean enabled) {
        try {
            this.a.setRotateGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setScrollGesturesEnabled(boolean enabled) {
        try {
            this.a.setScrollGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setTiltGesturesEnabled(boolean enabled) {
        try {
            this.a.setTiltGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Zoom controls and zoom gestures are separate switches with separate delegate calls; setting
     * one here does not touch the other.
     */
    public final void setZoomControlsEnabled(boolean enabled) {
        try {
            this.a.setZoomControlsEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Like every setter here, this returns nothing and does not read the value back, so a caller
     * wanting confirmation must call the matching getter.
     */
    public final void setZoomGesturesEnabled(boolean enabled) {
        try {
            this.a.setZoomGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
