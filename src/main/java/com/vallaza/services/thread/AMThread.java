package com.vallaza.services.thread;

/**
 * This interface standardizes dependent threads execution. <br>
 * It should be implemented by any class which needs to run as a managed thread.
 * The application should implement this interface and add AMThreadQueueManager
 * calls to queue or group these threads and manage dependency on them. <br>
 * All threads implementing this interface should keep their business logic in the run() method.
 */

public interface AMThread {

	/**
	 * Gets the id of the thread.
	 * 
	 * @return The id of the thread
	 */
	public int getId();

	/**
	 * Gets the name of the thread.
	 * 
	 * @return The name of the thread.
	 */
	public String getName();

	/**
	 * Gets priority of the thread.
	 * 
	 * @return The priority of the thread.
	 */
	public int getPriority();

	/**
	 * The parent ids of the thread. The threads with the given parent ids
	 * should complete before this thread can run.
	 * 
	 * @return The parent ids of the thread.
	 */
	public int[] getParentIds();

	/**
	 * The group name of the thread. All threads with the same group name are
	 * considered as a single cluster of threads.
	 * 
	 * @return The group name of the thread.
	 */
	public String getGroupId();

	/**
	 * This method should have all the business logic to be performed by the
	 * thread.
	 * 
	 * @return true if the thread completed successfully, false otherwise.
	 */
	public boolean run();

	/**
	 * Notifies the thread that it has completed.
	 */
	public void notifyCompletion();

	/**
	 * Aborts the thread.
	 */
	public void abort();

	/**
	 * This method should implement the pause logic of the thread.
	 */
	public boolean pause();

	/**
	 * This method would distinguish in the thread queue manager whether the
	 * thread is paused or executed.
	 */
	public boolean isPaused();
}
