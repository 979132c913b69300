/*
 * Drives a Task from BaseActivity.pulishTask, and straight through an IOThread, to the stub
 * server, recording each operation code its owner is called back with. Owner keeps the codes in
 * order and takes the task's data when code 3 arrives; every wait ends on code 6. A second
 * IOThread test shows that two tasks on one queue each get their own response body. The last test
 * checks TaskPriorityQueue ordering with no thread at all.
 */
package com.lib.engine;

import static org.junit.Assert.assertEquals;

import com.lib.activity.BaseActivity;
import com.lib.engine.base.IEventHandler;
import com.lib.engine.base.Task;
import com.lib.engine.base.TaskPriorityQueue;
import com.lib.engine.io.IOThread;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.stubserver.StubServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseActivity.pulishTask through IOManager and IOThread to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibEngineTest {

	/** The task's owner: records the operations it is called back with, and the data at success. */
	static class Owner implements IEventHandler {
		/**
		 * Operation codes in arrival order, so the assertions check the sequence as well as the
		 * set.
		 */
		final List<Integer> ops = new ArrayList<>();
		Object data;

		@Override
		public void handleTask(Task task, int operation) {
			ops.add(operation);
			// Code 3 is the only callback that reads the body; 1, 4 and 6 leave data untouched.
			if (operation == 3) {
				data = task.getData();
			}
		}
	}

	private Owner publish(String url) {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Owner owner = new Owner();
		// A null element: only the URL matters to the I/O path.
		Task task = new Task(null, url);
		task.setOwner(owner);
		activity.pulishTask(task);
		// Code 6 is awaited because it comes last in both the success and the failure sequence.
		TestSupport.idleUntil(() -> owner.ops.contains(6), 15000);
		return owner;
	}

	@Test
	public void taskGetsStartSuccessWithBodyAndFinish() throws Exception {
		TestSupport.server();
		Owner owner = publish("http://api.tool.autoprice.example/mobile/downCarPriceById.do?id=11");
		assertEquals(Arrays.asList(1, 3, 6), owner.ops);
		// The body is the server's JSON array as a String; its first object's totalPrice is 885000
		// for id 11.
		assertEquals(885000, new JSONArray((String) owner.data).getJSONObject(0).getInt("totalPrice"));
	}

	@Test
	public void taskForUnknownUrlFails() {
		TestSupport.server();
		Owner owner = publish("http://api.tool.autoprice.example/mobile/noSuchService.do");
		// A URL the server does not know gives 4 in place of 3, and 6 still follows.
		assertEquals(Arrays.asList(1, 4, 6), owner.ops);
	}

	/** One thread, two requests at once: a task queued before the thread exists, then another. */
	@Test
	public void eachRequestOfAThreadReportsOnItsOwnTask() throws Exception {
		StubServer server = TestSupport.server();
		TaskPriorityQueue queue = new TaskPriorityQueue();
		// Queued before the thread exists, so the thread must pick up work already waiting when it
		// starts.
		Owner first = queued(queue, 11);
		IOThread thread = new IOThread("IOThread_test", queue);
		Owner second = queued(queue, 12);
		TestSupport.idleUntil(() -> first.ops.contains(6) && second.ops.contains(6), 5000);
		// Stops the thread so it does not outlive the test.
		thread.exit();
		for (int id : new int[] {11, 12}) {
			Owner owner = id == 11 ? first : second;
			assertEquals(Arrays.asList(1, 3, 6), owner.ops);
			// Compared with the server's own price for the same id, so swapping the two bodies
			// would fail.
			assertEquals(server.price(id).get("totalPrice").getAsInt(),
					new JSONArray((String) owner.data).getJSONObject(0).getInt("totalPrice"));
		}
	}

	private static Owner queued(TaskPriorityQueue queue, int id) {
		Owner owner = new Owner();
		Task task = new Task(null, "http://api.tool.autoprice.example/mobile/downCarPriceById.do?id=" + id);
		task.setOwner(owner);
		// notify must be called while holding the queue's monitor, or Java throws
		// IllegalMonitorStateException; it wakes a thread waiting on the queue.
		synchronized (queue) {
			queue.addElement(task);
			queue.notify();
		}
		return owner;
	}

	@Test
	public void queueKeepsPriorityOrderAfterRemovals() {
		// Trace: high1, high2, med, med2, low2 after the adds; removing low2 and then get(2),
		// which is med, leaves high1, high2, med2; the last three adds give the expected order,
		// with equal priorities kept in insertion order.
		TaskPriorityQueue queue = new TaskPriorityQueue();
		queue.addElement(task("low1", 0));
		// A worker takes the head, as Thread.run does.
		queue.removeElementAt(0);
		queue.addElement(task("high1", 300));
		queue.addElement(task("med", 200));
		queue.addElement(task("high2", 300));
		Task low2 = task("low2", 0);
		queue.addElement(low2);
		queue.addElement(task("med2", 200));
		// Removal by object, as IOManager.removeTask does.
		queue.removeElement((Object) low2);
		// At this point index 2 holds med.
		queue.removeElement(queue.get(2));
		queue.addElement(task("high3", 300));
		queue.addElement(task("low3", 0));
		queue.addElement(task("med3", 200));
		List<Object> order = new ArrayList<>();
		for (Task t : queue) {
			order.add(t.getElement());
		}
		assertEquals(Arrays.asList("high1", "high2", "high3", "med2", "med3", "low3"), order);
	}

	private static Task task(String name, int priority) {
		Task t = new Task(name, "http://api.tool.autoprice.example/x");
		t.setPriority(priority);
		return t;
	}
}
