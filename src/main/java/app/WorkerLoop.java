package app;

class WorkerLoop implements Runnable {
	
	final TaskWorker owner;
	
    WorkerLoop(TaskWorker owner) {
        
    	this.owner = owner;
    	
    }
    
    @Override
    public void run() {
        try {
            // The lock is held for the whole loop and released only while awaiting. So submit can
            // hand over a task only while the worker waits, or before it first takes the lock.
            owner.lock.lock();
            while (!owner.stopped.get()) {
                //Wait for a task to be submitted, unless one was submitted before this first wait
                while (owner.pendingTask == null) owner.taskAvailable.await();
                
                //Do the work
                try {
                	
                	owner.pendingTask.run();
                	
                }catch(Exception e) {
                	
                	// Task failures are printed so the loop keeps serving later tasks.
                	e.printStackTrace();
                	
                }
                
                //Clear the finished task
                owner.pendingTask = null;
                
                //Signal done task
                owner.taskDone.signal();
                
            }
        } catch (InterruptedException ex) {
            // stop interrupts the await, which ends the loop; finally releases the lock.
            return;
        } finally {
            owner.lock.unlock();
        }
    }
    
    
}
