/*
 * Wraps one Parcelable state value and reports every change to its Observer instances through
 * java.util.Observable.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.Observable;

/**
 * A state that tells its observers of every setState, with a Bundle holding "oldState" and
 * "newState". Setting the state it already has notifies too, which is how a step is repeated.
 */
public class ObservableState<T extends Parcelable> extends Observable {
	/** Read and written under this object's lock. */
	public T state;

	public ObservableState(T state)
	{
		this.state = state;
	}

	public void setState(T newState)
	{
		Bundle change = new Bundle();
		// Only the swap is locked. Notification runs outside the lock, on the thread that called
		// setState.
		synchronized (this) {
			change.putParcelable("oldState", state);
			change.putParcelable("newState", newState);
			state = newState;
		}
		// Observable sends nothing unless setChanged comes first, and this call is why setting the
		// same value still notifies.
		setChanged();
		notifyObservers(change);
	}
}
