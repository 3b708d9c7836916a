/*
 * Builds two groups of four demo tasks with fixed ids, priorities and parent-id lists, and hands
 * each one to AMThreadQueueManager.queueThread. Each task's run calls the static pause, which
 * spins through a long empty loop and throws when the task's name equals the shared
 * exceptionThread. run turns that exception into a logged error, status "E" and a false return.
 * main sets exceptionThread before the first startThreads call, so the failing name is in place
 * before any task is queued.
 */
package com.vallaza.services.thread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Log4jConfigurer;

public class AMDemoThread implements AMThread {
	private static final Log log = LogFactory.getLog(AMDemoThread.class);

	private String threadName = "";
	private int priority = 0;
	private int[] parent;
	private int id = 0;
	private int groupId = 0;
	/**
	 * Static, so one value is shared by every instance and read by pause; in main it names t2,
	 * which makes t2 fail.
	 */
	private static String exceptionThread = "";
	/**
	 * Holds "S" from construction; run changes it to "E" when pause throws, and notifyCompletion
	 * reports whichever value it holds.
	 */
	private String status = "S";

	public AMDemoThread(int id, String name, int priority, int[] parent,
			int groupId) {
		this.threadName = name;
		this.priority = priority;
		this.parent = parent;
		this.groupId = groupId;
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.threadName;
	}

	public int getPriority() {
		return this.priority;
	}

	/**
	 * Returns the stored array itself; in main it is null for the root tasks t1 and t5.
	 */
	public int[] getParentIds() {
		return parent;
	}

	public String getGroupId() {
		return "" + this.groupId;
	}

	public void notifyCompletion() {
		log.debug("Thread " + threadName + " of group " + getGroupId()
				+ " is completed with status " + status);
	}

	public void abort() {
		log.error("Thread " + threadName + " of group " + getGroupId()
				+ " is aborted.");
	}

	/**
	 * Static synchronized means the lock is on the class, so at most one task of any group is
	 * inside this loop at a time.
	 */
	public static synchronized void pause(String threadName) throws Exception {

		log.debug("AMDemoThread.start pause for " + threadName);
		// Busy loop to simulate work
		for (int i = 0; i < 1000000000; i++)
			;
		// The match is by name alone, so equally named tasks in different groups would both throw.
		if (exceptionThread.equals(threadName)) {
			log.debug("AMDemoThread.throwingException for " + threadName);
			throw new Exception("An AMDemoThread exception occurred.");
		}

		log.debug("AMDemoThread.end pause of " + threadName);
	}

	/**
	 * Run method of the thread.
	 */
	public boolean run() {

		log.debug("AMDemoThread.Starting " + threadName);

		try {
			pause(threadName);

		} catch (Exception e) {

			log.error("Thread " + threadName + " of group " + getGroupId()
					+ " gave error " + e.getMessage());

			// Recorded before returning, so a later notifyCompletion logs status "E".
			status = "E";

			// The finally block still logs the end message before false reaches the caller.
			return false;
		} finally {
			log.debug("AMDemoThread.End " + threadName);
		}
		return true;
	}

	public boolean pause() {

		return false;
	}

	public boolean isPaused() {

		return false;
	}

	/**
	 * The four arrays are parallel, with index i describing one task. id.length drives the loop,
	 * so the others must be at least that long. Each parent entry must be an int[] or null for the
	 * cast to succeed, and every task gets the same groupId.
	 */
	public static void startThreads(int[] id, String[] threadName,
			int[] priority, Object[] parent, int groupId) {

		for (int i = 0; i < id.length; i++) {
			AMThreadQueueManager.queueThread(new AMDemoThread(id[i],
					threadName[i], priority[i], (int[]) parent[i], groupId));
		}

	}

	/**
	 * The main method, it defines the thread objects and starts them.
	 * 
	 * @param args
	 *            Not used
	 */
	public static void main(String[] args) throws Exception {

		Log4jConfigurer.initLogging("work/main/src/config/log4j.properties");

		String[] threadName = new String[4];
		int[] priority = new int[4];
		int[] id = new int[4];

		Object[] parent = new Object[4];

		// The thread with this name throws an exception while running
		exceptionThread = "t" + 2;

		threadName[0] = "t1";
		priority[0] = 1;
		id[0] = 1;
		// Group 1 dependencies: t1 has no parent, t2 and t4 wait on t1, and t3 waits on both t1
		// and t2.
		parent[0] = null;

		threadName[1] = "t2";
		priority[1] = 2;
		id[1] = 2;
		parent[1] = new int[] { 1 };

		threadName[2] = "t3";
		priority[2] = 3;
		id[2] = 3;
		parent[2] = new int[] { 1, 2 };

		threadName[3] = "t4";
		priority[3] = 4;
		id[3] = 4;
		parent[3] = new int[] { 1 };

		AMDemoThread.startThreads(id, threadName, priority, parent, 1);

		for (int i = 0; i < 10000; i++)
			;

		threadName = new String[4];
		priority = new int[4];
		id = new int[4];
		parent = new Object[4];

		threadName[0] = "t5";
		priority[0] = 1;
		id[0] = 5;
		parent[0] = null;

		threadName[1] = "t6";
		priority[1] = 2;
		id[1] = 6;
		parent[1] = new int[] { 5 };

		threadName[2] = "t7";
		priority[2] = 3;
		id[2] = 7;
		parent[2] = new int[] { 5 };

		threadName[3] = "t8";
		priority[3] = 4;
		id[3] = 8;
		parent[3] = new int[] { 6 };

		// Group 2 uses group id 2: t5 is the root, t6 and t7 wait on t5, and t8 waits on t6.
		AMDemoThread.startThreads(id, threadName, priority, parent, 2);

		System.out.println("Out of Main");

	}
}
