package com.vallaza.services.thread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class creates and manages threads. Based on parameter passed, this class creates the threads and run them or puts in the queue.
 * The limit of active threads can also be controlled by passing parameter. 
 * Threads with similar table names, same parent id within the same group will be synchronized.
 * 
 */

public class AMThreadQueueManager extends Thread {

	private static int maxActiveThreads = 0;
	private static long sleepTimeMillis = 10;
	private static final String THREAD_MANAGER_SLEEP_TIME_PROPERTY = "informia.ThreadManagerSleepTime";

	// This is the thread list
	// consisting of pending threads
	private static ArrayList<AMThreadQueueElement> threadList = new ArrayList<AMThreadQueueElement>();
	// Consisting of active thread list
	private static ArrayList<AMThreadQueueElement> activeThreadList = new ArrayList<AMThreadQueueElement>();
	/**
	 * Maps each active element to the Java thread running it, so an abort can stop the live
	 * threads.
	 */
	private static HashMap<AMThreadQueueElement,Thread> activeJavaThreadObjects = new HashMap<AMThreadQueueElement,Thread>();

	// true while the single managing thread, which manages all other threads, is running.
	private static boolean isActive = false;

	private static int activeThreadCount = 0;
	private static int threadCount = 0;

	private static final String REMOVE = "REMOVE";
	private static final String ADD = "ADD";
	private static final String COUNT = "COUNT";
	private static final String RUNNING = "RUNNING";
	private static final String CONTAINS = "CONTAINS";
	private static final String ABORT_PENDING_IN_GROUP = "ABORT_PENDING_IN_GROUP";
	private static final String PARENT_DONE = "PARENT_DONE";
	private static final boolean SUCCESS = true;
	private static final boolean ERROR = false;
	private static final int DEFAULT_MAX_THREADS = 10;
	private static final String MAX_THREAD_PARAM = "informia.maxActiveAMThread";

	private static boolean abortRequested = false;
	private static final String ALLOW_INTRA_TABLE_MULTI_THREADING_PARAM = "informia.allowIntraTableMultiThreading";
	private static boolean allowIntraTableMultiThreading = true;
	private static final Log log = LogFactory.getLog(AMThreadQueueManager.class);
	private static final String JOB_PREFIX="SCHEDULEJOB$";
	private static final String JOB_STEP_PREFIX="JOBSTEP$";

	private static Thread tqm = null;
	
	/**
	 * This static block initializes the maximum active threads allowed at any time for a given process based on system property. 
	 *
	 */
	static {

		final String maxActiveThreadsProperty = System.getProperty(AMThreadQueueManager.MAX_THREAD_PARAM);

		if (maxActiveThreadsProperty != null) {

			// A non-numeric value fails class initialisation; values below 1 are raised to 1.
			maxActiveThreads = new Integer(maxActiveThreadsProperty);

			if (maxActiveThreads < 1)
				maxActiveThreads = 1;
		} else {
			maxActiveThreads = AMThreadQueueManager.DEFAULT_MAX_THREADS;
		}

		sleepTimeMillis = 10L;

		if (System.getProperty(THREAD_MANAGER_SLEEP_TIME_PROPERTY) != null) {
			sleepTimeMillis = Integer.parseInt(System.getProperty(THREAD_MANAGER_SLEEP_TIME_PROPERTY).trim());
		}
		log.debug("Using sleep interval of " + sleepTimeMillis + "ms");

		final String propertyValue = System.getProperty(ALLOW_INTRA_TABLE_MULTI_THREADING_PARAM);
		if (propertyValue != null)
			allowIntraTableMultiThreading = (new Boolean(propertyValue)).booleanValue();      
		
		tqm = null;
	}

	/**
	 * This method is used to retrieve all running threads
	 * Also to fetch all pending threads retrieval happens here.
	 * 
	 * @return list of thread strings
	 */
	public static ArrayList<String> getAllThreadList() {
		
			// The lists are copied before the log strings are built from them.
			ArrayList<AMThreadQueueElement> lstTemp1 = new ArrayList<AMThreadQueueManager.AMThreadQueueElement>();
		
			ArrayList<AMThreadQueueElement> lstTemp2 = new ArrayList<AMThreadQueueManager.AMThreadQueueElement>();
			synchronized (AMThreadQueueManager.class) {
				lstTemp1.addAll(activeThreadList);
				lstTemp2.addAll(threadList);
			}
		
			AMThreadQueueElement element;
			ArrayList<String> lstThreads = new ArrayList<String>();
		
			//Build active threads's log string
			for (Iterator<AMThreadQueueElement> iterator = lstTemp1.iterator(); iterator.hasNext();) {
				element = iterator.next();
				String parentIdStr = "";
				// Parent ids are joined with commas, for example "ParentIds=3,7", or "null" when
				// there are none.
				int parentIds[] = element.getParentIds();
				if (parentIds != null) {
					for (int i : parentIds) {
						if (parentIdStr.trim().length() > 0) {
							parentIdStr += ",";
						}
						parentIdStr += i;
					}
				}
				if (parentIdStr.trim().length() == 0) {
					parentIdStr = "null";
				}
				AMThread thread = element.getThread();
				lstThreads.add("ThreadId=" + element.getId() + " ThreadName=" + element.getName() + " Status=Running GroupId=" + element.getGroupId() + " ParentIds=" + parentIdStr + " Priority="
						+ thread.getPriority());
		
			}
		
			//Builds Thread Pending thread's string
			for (Iterator<AMThreadQueueElement> iterator = lstTemp2.iterator(); iterator.hasNext();) {
				element = iterator.next();
					String parentIdStr = "";
					int parentIds[] = element.getParentIds();
					if (parentIds != null) {
						for (int i : parentIds) {
							if (parentIdStr.trim().length() > 0) {
								parentIdStr += ",";
							}
							parentIdStr += i;
						}
					}
					
					if (parentIdStr.trim().length() == 0) {
						parentIdStr = "null";
					}
					
					final AMThread thread = element.getThread();
					lstThreads.add("ThreadId=" + element.getId() + " ThreadName=" + element.getName() + " Status=Pending GroupId=" + element.getGroupId() + " ParentIds=" + parentIdStr + " Priority="
							+ thread.getPriority());
			}

			return lstThreads;
	}

	/**
	 * This method adds or removes thread from active thread list
	 *  
	 * @param AMThreadQueueElement element
	 * @param Thread javaThread
	 * @param String mode
	 * @return int activeWorkerThreats
	 */
	private static synchronized int manageActiveList( AMThreadQueueElement element, Thread javaThread, String mode) {

		AMThreadQueueElement queueElement;
		if (REMOVE.equals(mode)) {

			// Removes specified queue element from thread list
			activeThreadCount--;
			activeThreadList.remove(element);
			activeJavaThreadObjects.remove(element);
		} else if (ADD.equals(mode)) {

			// Adds new queue element to thread list
			++activeThreadCount;
			activeThreadList.add(element);
			activeJavaThreadObjects.put(element,javaThread);

		} else if (COUNT.equals(mode)) {

			// returns active worker thread count
			int activeWorkerThreads=0;
			// Counts only worker threads. Elements whose name starts with a job or job-step
			// prefix, whose name is null, or whose thread has priority -1 are left out. Example:
			// three active, one named "SCHEDULEJOB$x", gives 2.
			for (int i = 0; i < activeThreadCount; i++) {
				AMThreadQueueElement e=(AMThreadQueueElement) activeThreadList.get(i);
				//Avoid counting system job threads and JOB SCHEDULES and steps
				final String name=e.getName();
				final AMThread thread=e.getThread();

				if (name!=null && !name.startsWith(JOB_PREFIX) && !name.startsWith(JOB_STEP_PREFIX) && (thread==null|| thread.getPriority()!=-1)){
					activeWorkerThreads++;
				}

			}
			return activeWorkerThreads;

		} else if (RUNNING.equals(mode)) {

			// Returns 1 when the element must wait. With intra-table multithreading off, any
			// active element with the same name blocks it; with it on, only one with the same name
			// and the same id blocks it.
			for (int i = 0; i < activeThreadCount; i++) {

				queueElement = (AMThreadQueueElement) activeThreadList.get(i);

				final int elementId = element.getId();
				final int queueElementId = queueElement.getId();
				if (!allowIntraTableMultiThreading && queueElement.getName().equals(element.getName()))
					return 1;
				if (allowIntraTableMultiThreading && queueElement.getName().equals(element.getName()) && (elementId == queueElementId))
					return 1;

				// An element also waits while one of its parents in the same group is active.
				if (element.getParentIds() != null) {

					final int[] parents = element.getParentIds();

					for (int j = 0; j < parents.length; j++) {
						if (queueElement.getId() == parents[j] && element.getGroupId().equals(queueElement.getGroupId())) {
							return 1;
						}

					}
				}

			}

			// no elements found return 0
			return 0;
		} else if (CONTAINS.equals(mode)) {

			for (int i = 0; i < activeThreadCount; i++) {

				queueElement = (AMThreadQueueElement) activeThreadList.get(i);
				if (queueElement.getId() == element.getId() && queueElement.getName().equals(element.getName())) {
					return 1;
				}
			}
			return 0;
		}

		// no elements found return 0 as default
		return 0;
	}

	/**
	 * This method adds or remove threads from pending threads list
	 * 
	 * @param AMThreadQueueElement element
	 * @param String mode
	 * @return int
	 */
	private static synchronized int manageThreadList( AMThreadQueueElement element, String mode) {

		AMThreadQueueElement queueElement = null;
		if (REMOVE.equals(mode)) {

			// removes specified queue element from thread list
			threadList.remove(element);

			--threadCount;

		} else if (ABORT_PENDING_IN_GROUP.equals(mode)) {

			final ArrayList<AMThreadQueueElement> abortList = new ArrayList<>();

			// Matches are collected first and removed afterwards, so the scan indices do not shift
			// under removals.
			for (int i = 0; i < threadCount; i++) {

				queueElement = (AMThreadQueueElement) threadList.get(i);
				// queue element is from this group; abort it
				if (element.getGroupId().equals(queueElement.getGroupId())) {
					abortList.add(queueElement);
				}
			}
			// abort all queue elements in abort list
			for (int i = 0; i < abortList.size(); i++) {
				queueElement = (AMThreadQueueElement) abortList.get(i);
				queueElement.getThread().abort();
				// remove from thread list
				threadList.remove(queueElement);
				--threadCount;
			}

		} else if (ADD.equals(mode)) {

			// addes a new element to thread list
			boolean elementAdded = false;
			if (threadCount != 0) {
				for (int i = 0; i < threadCount; i++) {

					queueElement = (AMThreadQueueElement) threadList.get(i);

					//Add this element before a lower priority element
					if (queueElement.getPriority() > element.getPriority()) {
						threadList.add(i, element);
						elementAdded = true;
						break;
					}
				}
			}

			if (!elementAdded)
				threadList.add(element);

			++threadCount;

		} else if (COUNT.equals(mode)) {
			// returns thread list count
			return threadCount;
		} else if (PARENT_DONE.equals(mode)) {

			// Returns 1 while a parent of the element is still pending in the same group, and 0
			// when it has no parents or none are pending.
			if (element.getParentIds() != null) {
				for (int i = 0; i < threadCount; i++) {

					queueElement = (AMThreadQueueElement) threadList.get(i);
					final int[] parents = element.getParentIds();

					for (int j = 0; j < parents.length; j++) {
						if (queueElement.getId() == parents[j] && element.getGroupId().equals(queueElement.getGroupId())) { return 1; }
					}
				}

			}
		} else if (CONTAINS.equals(mode)) {

			for (int i = 0; i < threadCount; i++) {

				queueElement = (AMThreadQueueElement) threadList.get(i);
				if (queueElement.getId() == element.getId() && queueElement.getName().equals(element.getName())) {
					return 1;
				}
			}

			return 0;
		}

		// returns 0 as default value.
		return 0;
	}

	/**
	 * This method removes thread from active threads
	 * 
	 * @param AMThreadQueueElement element
	 * @param boolean status
	 */
	private static void unqueueThread(AMThreadQueueElement element, boolean status) {

		// abort all pending threads of this group
		if (status != SUCCESS) {

			log.debug("Status is not success for thread " + element.getId() + " ; aborting all threads of groupId=" + element.getGroupId());
			manageThreadList(element, AMThreadQueueManager.ABORT_PENDING_IN_GROUP);
		}

		manageActiveList(element, null, AMThreadQueueManager.REMOVE);
		log.debug("Succesfully removed thread");
	}

	/**
	 * This thread is constantly running and trying to find out if a thread should be moved 
	 * from pending thread pool to active thread pool if the maximum thread count is not reached.
	 * 
	 */
	public void run() {

		log.debug("Started self thread " + getName() + " with ID " + getId());

		while (true) {

			AMThreadQueueElement element;

			int tempCount = manageThreadList(null, COUNT);

			// Both counts are re-read on every iteration; the scan stops once worker slots reach
			// maxActiveThreads. Job and job-step threads are not counted against that limit.
			for (int i = 0; i < manageThreadList(null, COUNT)
					&& manageActiveList(null, null, COUNT) < AMThreadQueueManager.maxActiveThreads; i++) {

				element = null;

				try {
					// The list may have shrunk since the count was read
					element = (AMThreadQueueElement) threadList.get(i);

				} catch (IndexOutOfBoundsException e) {
					element = null;
				}

				if (element != null && manageActiveList(element, null, AMThreadQueueManager.RUNNING) == 0
						&& manageThreadList(element, PARENT_DONE) == 0) {

					// If the pending count changed since it was last read, index i may now point
					// at a different element; the scan restarts on the next pass instead of
					// starting it.
					if (tempCount != manageThreadList(null, COUNT)) {

						tempCount = manageThreadList(null, COUNT);
						break;
					}

					Thread javaThread;

					// start this element and put it in active list
					// create java thread and add the queue element as runnable
					// element
					javaThread = new Thread(element);
					// The element is put in the active list before its thread starts and before it
					// leaves the pending list. The REMOVE from its own finally block therefore
					// cannot run ahead of this ADD, and the element is in at least one list at all
					// times, so the CONTAINS polls in queueThreadList never see it finished too
					// early.
					manageActiveList(element, javaThread, ADD);
					javaThread.start();
					// also remove it from thread list
					manageThreadList(element, REMOVE);

					// At most one element is started per pass, then the manager sleeps, so the
					// pending list is rescanned from the top with fresh counts.
					break;
				}

			}
			// The manager ends when nothing is pending or active; a later addThread then starts a
			// new one. The check and the flag hold the lock addThread takes, so a thread added
			// while this manager ends is never left pending without a manager.
			synchronized (AMThreadQueueManager.class) {
				if (threadCount==0 && activeThreadCount==0){
					log.debug("threadCount="+threadCount+" activeThreadCount="+activeThreadCount);
					isActive = false;
					break;
				}
			}

			try {
				sleep(sleepTimeMillis);
			} catch (InterruptedException e) {}
			if (abortRequested){
				log.debug("Abort is requested. Aborting active threads");
				
				 // Only threads recorded in this map are stopped.
				 synchronized (AMThreadQueueManager.class) {
				 for (AMThreadQueueElement q:activeJavaThreadObjects.keySet()){
					 Thread t=activeJavaThreadObjects.get(q);
					 if (t.isAlive()){
						 t.stop();
						 t=null;
					 }
				 }
				 }
				 log.debug("All active threads aborted.");
				break;
			}
		}
		// After an abort both flags are cleared so that a later queueThread can start a fresh manager.
		synchronized (AMThreadQueueManager.class) {
			if (abortRequested) {
				abortRequested=false;
				isActive = false;
			}
		}

		log.debug("Removing self thread" + getName() + " with ID " + getId());
	}

	/**
	 * This method stops all the running threads
	 */
	public static void abortAllThreads(){
		synchronized (AMThreadQueueManager.class) {
			if (!isActive)
				return;
			abortRequested=true;
		}
		if (tqm!=null){
			
			// Interrupting cuts the manager's sleep short, so the abort flag is checked on this
			// pass.
			tqm.interrupt();
		}
		
	}
	/**
	 * This method queues AMThread to thread list
	 * 
	 * @param AMThread thread
	 */
	public static void queueThread(AMThread thread) {

		addThread(thread);

	}

	/**
	 * This method adds AMThread to thread list based on criteria
	 * 
	 * @param thread
	 * @return
	 */
	private static AMThreadQueueElement addThread(AMThread thread) {

		// create a thread element for this thread
		final AMThreadQueueManager amThreadQueueManager = new AMThreadQueueManager();
		// The element is an inner class instance and needs an enclosing instance; this manager
		// object is never started.
		final AMThreadQueueElement element = amThreadQueueManager.new AMThreadQueueElement();
		element.setThread(thread);

		log.debug("Adding thread " + thread.getName() + ":" + thread.getId());
		synchronized (AMThreadQueueManager.class) {
		// An element with the same id and name, pending or active, is rejected with an
		// AMThreadQueueException and is not queued.
		if (manageThreadList(element, AMThreadQueueManager.CONTAINS) > 0 || manageActiveList(element, null, AMThreadQueueManager.CONTAINS) > 0) {
			final AMThreadQueueException e = new AMThreadQueueManager().new AMThreadQueueException("A similar thread exists. thread_id=" + thread.getId());
			throw e; }

		// add to thread list
		manageThreadList(element, ADD);

		// Starts the manager only when none is running; there is at most one.
		if (!isActive) {
			// create a thread for this queue manager itself
			isActive = true;
			log.debug("Starting new self thread");
			final AMThreadQueueManager queueManager = new AMThreadQueueManager();
			tqm=queueManager;
			queueManager.start();
		}
		}

		return element;
	}

	/**
	 * This method queues threads in synch mode
	 * 
	 * @param amThreadList
	 */
	public static void queueThreadList(List<AMThread> amThreadList) {

		AMThreadQueueElement element;
		final ArrayList<AMThreadQueueElement> lstQueueThreads = new ArrayList<AMThreadQueueElement>();

		// Adds all threads to threadList
		for (int i = 0; i < amThreadList.size(); i++) {
			element = addThread(amThreadList.get(i));
			lstQueueThreads.add(element);
		}

		// Wait for the thread to get completed

		boolean allDone = false;
		// flag which indicates if all elements are removed from active threads
		boolean allElementsDone = false;

		// Blocks until every queued element has left both lists, polling every sleepTimeMillis. An
		// empty list returns after one sleep.
		while (!allDone) {

			allElementsDone = true;

			// synchronize; wait for all threads to complete
			for (int i = 0; i < lstQueueThreads.size(); i++) {

				element = (AMThreadQueueElement) lstQueueThreads.get(i);
				// element is still in thread list or active thread
				// list
				if ((manageThreadList(element, AMThreadQueueManager.CONTAINS) != 0)
						|| (manageActiveList(element, null, AMThreadQueueManager.CONTAINS) != 0)) {
					allElementsDone = false;
					break;
				}
			}
			// all elements complete = done
			if (allElementsDone) {
				allDone = true;
			}
			try {
				sleep(sleepTimeMillis);
			} catch (InterruptedException e) {}
		}

	}

	/**
	 * This method monitor threads in asynch mode
	 * 
	 * @param amThreadList
	 */
	public static void monitorThreadListAsynch(List<AMThread> amThreadList) {

		// see if all element not in thread list and completed active list

		AMThreadQueueElement element;
		boolean allDone = false;
		// flag which indicates if all elements are removed from active threads
		boolean allElementsDone = false;

		while (!allDone) {

			allElementsDone = true;

			// synchronize; wait for all threads to complete
			for (int i = 0; i < amThreadList.size(); i++) {

				// create a new Queue element
				final AMThreadQueueManager queueManager = new AMThreadQueueManager();
				// A new wrapper serves only as a lookup key; CONTAINS compares id and name, not
				// identity, so it matches the queued element.
				element = queueManager.new AMThreadQueueElement();
				element.setThread(amThreadList.get(i));

				// element is still in thread list or active thread
				// list
				if ((manageThreadList(element, AMThreadQueueManager.CONTAINS) != 0)
						|| (manageActiveList(element, null, AMThreadQueueManager.CONTAINS) != 0)) {
					allElementsDone = false;
					break;
				}
			}
			// all elements complete = done
			if (allElementsDone) {
				allDone = true;
			}
			try {
				sleep(sleepTimeMillis);
			} catch (InterruptedException e) {}
		}

	}

	/**
	 * This class is collection of parameters and methods for thread
	 * 
	 *
	 */
	private class AMThreadQueueElement implements Runnable {

		private AMThread thread;

		public AMThreadQueueElement() {}

		public int getId() {
			return thread.getId();
		}

		public String getGroupId() {
			// A null group id becomes the empty string, so group comparisons never see null; all
			// such threads count as one group.
			if (thread.getGroupId() == null) {
				return "";
			}

			return thread.getGroupId();
		}

		public int getPriority() {
			return thread.getPriority();
		}

		public int[] getParentIds() {
			return thread.getParentIds();
		}

		public void setThread(AMThread thread) {
			this.thread = thread;
		}

		public AMThread getThread() {
			return thread;
		}

		public String getName() {
			return thread.getName();
		}

		/**
		 * This method runs a thread which is in queue
		 */
		public void run() {

			log.debug("Starting thread " + this.getName() + ":" + this.getId());
			// Stays ERROR if thread.run() throws, so the pending threads of the group are then
			// aborted; notifyCompletion is reached only on a normal return.
			boolean status = ERROR;
			try {
				status = thread.run();
				thread.notifyCompletion();
			} finally {
				log.debug("Removing thread " + this.getName() + ":" + this.getId());
				// Runs in finally, so the element always leaves the active list, even when run
				// throws.
				unqueueThread(this, status);
			}
		}

	}

	/**
	 * This is customize exception handling class for queue manager
	 * 
	 *
	 */
	private class AMThreadQueueException extends RuntimeException {

		AMThreadQueueException(String message) {
			super(message);
		}
	}

	private static void log(String message) {
		System.out.println(message);
		log.debug(message);
	}
	
	public static synchronized AMThread findThread(int jobStepId,int repId, String tableName) {
		//Find thread and return 

		final ArrayList<AMThreadQueueManager.AMThreadQueueElement> allElements = new ArrayList<AMThreadQueueManager.AMThreadQueueElement>();
		// Active elements come before pending ones, so an active match is returned first.
		allElements.addAll(AMThreadQueueManager.activeThreadList);
		allElements.addAll(AMThreadQueueManager.threadList);
		log.debug("Finding thread for "+tableName);
		if (jobStepId>0){
			for (AMThreadQueueElement element:allElements){
				final AMThread thread=element.getThread();
				final String threadName=thread.getName();
				final String groupId=element.getGroupId();
				
				// Example: jobStepId 12, repId 4, table ORDERS matches group "STEP$12" and name
				// "4$ORDERS", ignoring case. A jobStepId of 0 or less returns null.
				if (groupId.equals("STEP$"+jobStepId) && threadName.equalsIgnoreCase(""+repId+"$"+tableName)){
					log.debug("Thread for "+tableName+" found: ThreadId="+thread.getId()+" ThreadName="+threadName+" GroupId="+groupId);
					return thread;
				}
			}
		}
		
		return null;
	}
	
	public static synchronized boolean pauseThreads(int jobId,int jobStepId) {
		//Pause all threads of the job step
		
		final ArrayList<AMThreadQueueManager.AMThreadQueueElement> allElements = new ArrayList<AMThreadQueueManager.AMThreadQueueElement>();
		allElements.addAll(AMThreadQueueManager.activeThreadList);
		allElements.addAll(AMThreadQueueManager.threadList);
		log.debug("Pausing threads for jobStepId "+jobStepId);
		boolean paused=false;
		if (jobStepId>0){
			for (AMThreadQueueElement element:allElements){
				final AMThread thread=element.getThread();

				final String groupId=thread.getGroupId();
				
				if (element.getGroupId().equals("STEP$"+jobStepId)){
					log.debug("Pausing thread "+thread.getName());
					if (thread.pause())
						paused=true;
				}
			}
			// Logs an error when no thread of the step could be paused.
			if (!paused)
				log.error("Pausing of  Job "+jobId+" is not supported.");
		}
		
		return paused;
	}
	
	public static synchronized AMThread findJobStepThread(int jobId,int repId, String stepName) {
		//Find thread and return 

		final ArrayList<AMThreadQueueManager.AMThreadQueueElement> allElements = new ArrayList<AMThreadQueueManager.AMThreadQueueElement>();
		allElements.addAll(AMThreadQueueManager.activeThreadList);
		allElements.addAll(AMThreadQueueManager.threadList);
		log.debug("Finding job step thread for job id "+jobId+" and "+stepName);
		if (jobId>0){
			for (AMThreadQueueElement element:allElements){
				final AMThread thread=element.getThread();
				final String threadName=thread.getName();
				final String groupId=element.getGroupId();
				
				// Returns the first thread in group "JOB$" plus jobId whose name contains
				// stepName; a jobId of 0 or less returns null.
				if (groupId.equals("JOB$"+jobId) && threadName.contains(stepName)){
					log.debug("JOBSTEP thread for job id "+jobId+" and "+stepName+" found: ThreadId="+thread.getId()+" ThreadName="+threadName+" GroupId="+groupId);
					return thread;
				}
			}
		}
		
		return null;
	}
}
