package com.ixvitro.bossmailQNew.activity.voip.service;

import android.app.Activity;

import org.doubango.ngn.services.INgnBaseService;

/**
 * A service to manage Screen transitions
 *
 */
public interface IScreenService  extends INgnBaseService{
	/**
	 * Sets the text of the progress indicator the implementation keeps. Nothing is returned, so
	 * callers cannot tell whether it was shown.
	 */
	public abstract void setProgressInfoText(String text);

	/**
	 * Returns a boolean like the show methods. What false means is left to each implementation.
	 */
	public abstract boolean back();
	
	/**
	 * show a class by its name
	 * @param className the class name
	 * @return boolean true if the class have been correctly found and shown, false otherwise
	 */
	public abstract boolean show(String className);
	
	/**
	 * Show a class
	 * @param screenClass the class to show
	 * @return boolean true if the class have been correctly found and shown, false otherwise
	 */
	public abstract boolean show(Class<? extends Activity> screenClass);
	
	/**
	 * Show a class with an id
	 * @param screenClass the class to show
	 * @param id the id
	 * @return boolean true if the class have been correctly found and shown, false otherwise
	 */
	public abstract boolean show(Class<? extends Activity> screenClass, String id);
	
	/**
	 * Bring a screen to the front
	 * @param action the action
	 * @param args the arguments
	 * @return boolean true if the screen have been correctly brought to the front, false otherwise
	 */
	public abstract boolean bringToFront(int action, String[]... args);
	
	/**
	 * Bring a screen to the front
	 * @param args the arguments
	 * @return boolean true if the screen have been correctly brought to the front, false otherwise
	 */
	public abstract boolean bringToFront(String[]... args);
	
	/**
	 * Remove a screen from the stack
	 * @param className the class name to remove
	 * @return true if the class have been correctly found and removed, false otherwise
	 */
	public abstract boolean destroy(String className);
	
	/**
	 * Executes the specified action on the UI thread.
	 * @param action
	 */
	public abstract void runOnUiThread(Runnable action);
}
