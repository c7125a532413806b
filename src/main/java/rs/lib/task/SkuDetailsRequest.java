package rs.lib.task;

import rs.lib.RsError;
import rs.lib.event.Signal;

/**
 * The base task (the name is historical). start() runs doInit() and doStart(); the task ends with
 * done(), errorFinish() or cancel(), which run doFinish() and then report to onFinishCallback and
 * onFinishSignal. A finished task may be started again; start() on a running task does nothing.
 */
public class SkuDetailsRequest {
	public interface RequestCallback {
		void onFinish(RequestEvent event);
	}

	public RequestCallback onFinishCallback;
	public Signal<RequestEvent> onFinishSignal = new Signal<>();
	protected String myName;
	protected boolean myIsRunning;
	protected boolean myIsFinished;
	protected boolean myIsCancelled;
	protected boolean myIsDisposed;
	private RsError myError;

	public void setName(String name) {
		myName = name;
	}

	public void start() {
		if (myIsRunning) return;
		myIsRunning = true;
		myIsFinished = false;
		myIsCancelled = false;
		myError = null;
		doInit();
		if (myIsFinished) return;
		doStart();
	}

	protected void doInit() {
	}

	protected void doStart() {
	}

	protected void doFinish(RequestEvent event) {
	}

	protected void doCancel() {
	}

	protected void doDispose() {
	}

	public void done() {
		finish();
	}

	public void errorFinish(RsError error) {
		if (myIsFinished) return;
		myError = error;
		finish();
	}

	public void cancel() {
		if (myIsFinished) return;
		myIsCancelled = true;
		doCancel();
		finish();
	}

	private void finish() {
		if (myIsFinished) return;
		myIsFinished = true;
		myIsRunning = false;
		RequestEvent event = new RequestEvent(this);
		doFinish(event);
		if (onFinishCallback != null) onFinishCallback.onFinish(event);
		onFinishSignal.dispatch(event);
	}

	public void dispose() {
		if (myIsDisposed) return;
		myIsDisposed = true;
		doDispose();
		onFinishCallback = null;
		onFinishSignal.removeAll();
	}

	public boolean isRunning() {
		return myIsRunning;
	}

	public boolean isFinished() {
		return myIsFinished;
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	public boolean isSuccess() {
		return myIsFinished && !myIsCancelled && myError == null;
	}

	public RsError getError() {
		return myError;
	}

	@Override
	public String toString() {
		return myName != null ? myName : super.toString();
	}
}
