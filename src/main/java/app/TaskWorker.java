package app;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskWorker {
	
	/**
	 * At most one asynchronous task is held at a time. The worker clears it when the task is done.
	 */
	Runnable pendingTask = null;
	
    final Lock lock = new ReentrantLock();
    final Condition taskDone   = lock.newCondition();
    final Condition taskAvailable  = lock.newCondition();
    final AtomicBoolean stopped = new AtomicBoolean(false);
    private Thread workerThread;
    
    public TaskWorker() {
    	
    	workerThread = new Thread(new WorkerLoop(this));
    	
    }
    
    public synchronized void start() {
    	
    	if(stopped.get() || workerThread.isAlive()) {
    		
    		throw new IllegalStateException();
    		
    	}
    	
    	workerThread.start();
    	
    }
    
    
    
    public void submit(Runnable task, boolean sync) {
    	
    	synchronized(this) {
    		
    		if(stopped.get() || !workerThread.isAlive()) {
    			
    			throw new IllegalStateException();
    			
    		}
    		
    	}
    	
    	// A synchronous task runs in the caller while the lock is held, so it never overlaps a
    	// worker task. If the wait is interrupted, the task is dropped without running.
    	try {
    		
    		// Obtain the lock
    		lock.lock();
    		
    		// Wait for the previous tasks to end
    		while(pendingTask != null) {
    			
    			taskDone.await();
    			
    		}
    		
    		// Run the task in the invoking thread when synchronous,
    		// otherwise hand it to the worker thread
    		if(sync) {
    			
    			// Run in the current thread
    			task.run();
    			
    		}else {
    			
    			// Fill asynchronous work
    			pendingTask = task;
    			
    			// Signal available work
    			taskAvailable.signal();
    			
    		}
    		
    	}catch(InterruptedException e) {
    		
    		return;
    		
    	}finally {
    		
    		lock.unlock();
    		
    	}
    	
    }
    
    public synchronized void stop() {
    	
    	if(stopped.get() || !workerThread.isAlive()) {
    		
    		throw new IllegalStateException();
    		
    	}
		
    	// After this, start, submit and stop throw IllegalStateException, because they check
    	// stopped before using the cleared thread field.
    	stopped.set(true);
		workerThread.interrupt();
		workerThread = null;
		
    }
    
}
