package com.mirerel.freesoftware.samjr.monitors;

/*
 * 
 * This is the user's interface, we want to allow
 * them to do just about anything they want after
 * the updates happen.
 * 
 */
public interface GenericChangeListener {
	
	/*
	 * call this to execute any action. this method
	 * will be triggered by each refresh cycle
	 */
	public void change();
}
