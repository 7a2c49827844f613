/*
 * Tests the social service through ServiceLocator.request(service, code, args, callback, sync) and
 * the TaskWorker queue that runs asynchronous requests. Code 8 reads a key and code 9 stores a key
 * and value. The callback records "service code result err" along with the thread it ran on. In
 * these tests err 1 goes with a known key or a store, 0 with an unknown key, and 2 with a failing
 * service. A synchronous request answers before it returns, so answers arrive in request order.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import game.core.GameState;
import mominis.gameconsole.services.g;
import mominis.gameconsole.services.h;

/** The social service through ServiceLocator, and the task worker behind it. */
public class ServiceTest extends GameCase {

	/**
	 * Copy-on-write lists, because asynchronous callbacks add to them from the worker thread while
	 * the test thread reads them.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<>();
	private final List<Thread> threads = new CopyOnWriteArrayList<>();
	private final ServiceCallback callback = (service, code, result, err) -> {
		answers.add(service + " " + code + " " + result.intValue() + " " + err);
		threads.add(Thread.currentThread());
	};

	@Test
	public void savedRecordsReadBackByKeyAndUnknownKeysAreRejected() {
		GameState.records[0] = 4321 * 2880;
		GameState.records[1] = 6 * 2880;
		go(2);
		// The menu stage saves the records, and the service then reads them under the same keys as
		// the records file; an unknown key answers result 0 with err 0.
		ServiceLocator.request(0, 8, new Object[] {"highScore@1"}, callback, true);
		ServiceLocator.request(0, 8, new Object[] {"levelReached@1"}, callback, true);
		ServiceLocator.request(0, 8, new Object[] {"unknown@1"}, callback, true);
		assertEquals(List.of("0 8 " + 4321 * 2880 + " 1", "0 8 " + 6 * 2880 + " 1", "0 8 0 0"), answers);
	}

	@Test
	public void asyncSubmitAnswersOnTheWorkerAndSyncReadRunsInTheCaller() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The asynchronous store returns before its answer arrives, so a latch waits up to two
		// seconds for it. The store answers result 1; the synchronous read that follows sees 7.
		ServiceLocator.request(0, 9, new Object[] {"bonus@1", 7f}, (s, code, result, err) -> {
			callback.onResult(s, code, result, err);
			done.countDown();
		}, false);
		assertTrue(done.await(2, TimeUnit.SECONDS));
		ServiceLocator.request(0, 8, new Object[] {"bonus@1"}, callback, true);
		assertEquals(List.of("0 9 1 1", "0 8 7 1"), answers);
		// The asynchronous answer arrives on another thread, while the synchronous one runs on the
		// caller's.
		assertNotSame(Thread.currentThread(), threads.get(0));
		assertSame(Thread.currentThread(), threads.get(1));
	}

	@Test
	public void failingServiceAnswersErrorTwoEvenWhenBindingFails() {
		g bound = ServiceLocator.socialService;
		// Every method of this g throws h, so both the read and the store answer result 0 with err
		// 2. The original service is put back in finally because it is static and other tests use
		// it.
		ServiceLocator.bindSocialService(new g() {
			public String a(Intent i) throws h { throw new h(); }
			public Number b(String key) throws h { throw new h(); }
			public void a(String key, float value) throws h { throw new h(); }
		}, new Intent());
		try {
			ServiceLocator.request(0, 8, new Object[] {"highScore@1"}, callback, true);
			ServiceLocator.request(0, 9, new Object[] {"highScore@1", 1f}, callback, true);
		} finally {
			ServiceLocator.socialService = bound;
		}
		assertEquals(List.of("0 8 0 2", "0 9 0 2"), answers);
	}

	@Test
	public void badRequestsAreRefusedAndTheWorkerSurvivesAFailedTask() {
		// Null args, service 1 and code 5 are refused by throwing when synchronous. Code 5 sent
		// asynchronously does not throw and never answers, yet the worker goes on to store 3 with
		// a null callback, and the read sees it.
		assertThrows(RuntimeException.class, () -> ServiceLocator.request(0, 8, null, callback, true));
		assertThrows(IllegalArgumentException.class, () -> ServiceLocator.request(1, 8, new Object[] {"k"}, callback, true));
		assertThrows(IllegalArgumentException.class, () -> ServiceLocator.request(0, 5, new Object[] {"k"}, callback, true));
		ServiceLocator.request(0, 5, new Object[] {"k"}, callback, false);
		ServiceLocator.request(0, 9, new Object[] {"k", 3f}, null, false);
		ServiceLocator.request(0, 8, new Object[] {"k"}, callback, true);
		assertEquals(List.of("0 8 3 1"), answers);

		// After destroy, requests and a second destroy throw. initialize brings the locator back
		// for later tests, and a second initialize throws.
		ServiceLocator.destroy();
		assertThrows(RuntimeException.class, () -> ServiceLocator.request(0, 8, new Object[] {"k"}, callback, true));
		assertThrows(IllegalStateException.class, ServiceLocator::destroy);
		ServiceLocator.initialize();
		assertThrows(RuntimeException.class, ServiceLocator::initialize);
	}

	@Test
	public void workerRunsATaskSubmittedRightAfterStart() throws Exception {
		// A task submitted right after start must still run within two seconds.
		TaskWorker worker = new TaskWorker();
		worker.start();
		CountDownLatch ran = new CountDownLatch(1);
		worker.submit(ran::countDown, false);
		assertTrue(ran.await(2, TimeUnit.SECONDS));
		worker.stop();
	}

	@Test
	public void workerKeepsOrderRunsSyncInTheCallerAndRefusesWorkAfterStop() throws Exception {
		TaskWorker worker = new TaskWorker();
		worker.start();
		List<String> log = new CopyOnWriteArrayList<>();
		Thread caller = Thread.currentThread();
		// Task a sleeps 50 ms, yet b still runs after it and c after both. The tasks run one at a
		// time in order, and a synchronous submit returns only after the tasks queued before it,
		// having run in the caller.
		worker.submit(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			log.add("a " + (Thread.currentThread() == caller));
		}, false);
		worker.submit(() -> log.add("b " + (Thread.currentThread() == caller)), false);
		worker.submit(() -> log.add("c " + (Thread.currentThread() == caller)), true);
		assertEquals(List.of("a false", "b false", "c true"), log);
		// four threads submitting at once: every task runs
		AtomicInteger runs = new AtomicInteger();
		// 4 threads × 200 tasks gives 800. The empty synchronous task after the joins returns only
		// after all queued tasks have run, so the count is final.
		Thread[] submitters = new Thread[4];
		for (int i = 0; i < submitters.length; i++) {
			submitters[i] = new Thread(() -> {
				for (int k = 0; k < 200; k++) worker.submit(runs::incrementAndGet, false);
			});
			submitters[i].start();
		}
		for (Thread t : submitters) t.join();
		worker.submit(() -> {}, true);
		assertEquals(800, runs.get());
		worker.stop();
		// After stop, submit and start both throw, and "d" never runs, so the log keeps three
		// entries.
		assertThrows(IllegalStateException.class, () -> worker.submit(() -> log.add("d"), true));
		assertThrows(IllegalStateException.class, worker::start);
		assertEquals(3, log.size());
	}
}
