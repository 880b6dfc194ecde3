/*
 * Holds event listeners in a copy-on-write list, so each iteration reads a snapshot and listeners
 * added meanwhile do not disturb a loop in progress; adding the same listener twice keeps both
 * entries.
 */
package app.events;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList implements Serializable, Iterable<EventListener>  {
	
	private final CopyOnWriteArrayList<EventListener> listeners = 
			new CopyOnWriteArrayList<EventListener>();
	
	public void addListener(EventListener listener) {
		this.listeners.add(listener);
	}
	
	public int listenerCount() {
		return this.listeners.size();
	}
	
	@Override
	public Iterator<EventListener> iterator() {
		return this.listeners.iterator();
	}
}
