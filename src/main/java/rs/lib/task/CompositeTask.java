/*
 * Tracks its children by listening on each child's onFinishSignal and re-checks after every child
 * finish whether all are finished. start() launches idle children, cancel() cancels running ones
 * and dispose() disposes them all.
 */
package rs.lib.task;

import java.util.ArrayList;

import rs.lib.event.EventListener;

/**
 * Runs its children together and finishes when all of them have; the first child that fails ends
 * it with that child's error. A child added while it runs is started at once.
 */
public class CompositeTask extends SkuDetailsRequest {
	private final ArrayList<SkuDetailsRequest> children = new ArrayList<>();
	/**
	 * One shared listener instance, so remove() can detach it from a child.
	 */
	private final EventListener<RequestEvent> childListener = new EventListener<RequestEvent>() {
		@Override
		public void onEvent(RequestEvent event) {
			onChildFinish(event.getRequest());
		}
	};

	public void add(SkuDetailsRequest task) {
		children.add(task);
		task.onFinishSignal.add(childListener);
		if (myIsRunning && !task.isRunning() && !task.isFinished()) task.start();
	}

	public void remove(SkuDetailsRequest task) {
		children.remove(task);
		task.onFinishSignal.remove(childListener);
	}

	@Override
	protected void doStart() {
		// Iterates a copy because a child can finish synchronously and change the list; stops once
		// a failed child has ended this task.
		for (SkuDetailsRequest child : new ArrayList<>(children)) {
			if (!myIsRunning) return;
			if (!child.isRunning() && !child.isFinished()) child.start();
		}
		// Covers an empty list and children that finished synchronously: with no children the task
		// finishes at once.
		checkChildren();
	}

	@Override
	protected void doCancel() {
		for (SkuDetailsRequest child : new ArrayList<>(children)) {
			if (child.isRunning()) child.cancel();
		}
	}

	@Override
	protected void doDispose() {
		for (SkuDetailsRequest child : new ArrayList<>(children)) {
			child.dispose();
		}
		children.clear();
	}

	private void onChildFinish(SkuDetailsRequest child) {
		if (!myIsRunning) return;
		if (child.getError() != null) {
			errorFinish(child.getError());
			return;
		}
		checkChildren();
	}

	private void checkChildren() {
		if (!myIsRunning) return;
		// A cancelled child carries no error, so it counts as finished and does not fail the
		// composite.
		for (SkuDetailsRequest child : children) {
			if (!child.isFinished()) return;
		}
		done();
	}
}
