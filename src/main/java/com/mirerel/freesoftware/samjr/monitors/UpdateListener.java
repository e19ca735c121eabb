package com.mirerel.freesoftware.samjr.monitors;

/*
 * 
 * This will be an interface used to let other classes
 * know when an update has started and when it has finished
 * 
 */
public interface UpdateListener{
	/**
	 * This method is to be called when an update starts.
	 * implementers of this interface should activate a
	 * timer when this method is called or do some other
	 * custom action in this method.
	 *
	 */
	public abstract void updateStarted();
	
	/**
	 * This method is to be used when a database update has
	 * finished. Implementers of this interface should stop
	 * timers, update GUI elements, or perform some other
	 * action when this method is called.
	 *
	 */
	public abstract void updateFinished();
}
