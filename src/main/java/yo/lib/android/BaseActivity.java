package yo.lib.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import rs.lib.event.EventListener;
import rs.lib.task.RequestEvent;
import rs.lib.task.SkuDetailsRequest;

/**
 * An activity that creates its content once the host's launch task has finished: doCreate, then
 * the fragment of doCreateFragment in the fragment container, unless the container holds one that
 * the framework restored. doBeforeCreate runs at once and may
 * finish the activity; doDestroy runs on every destroy.
 */
public abstract class BaseActivity extends AppCompatActivity {
	private final SkuDetailsRequest launchTask;
	private final int fragmentContainerId;
	private Fragment fragment;
	private Bundle savedState;
	private final EventListener<RequestEvent> onLaunchFinish = new EventListener<RequestEvent>() {
		@Override
		public void onEvent(RequestEvent event) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isDestroyed()) create(savedState);
				}
			});
		}
	};

	public BaseActivity(SkuDetailsRequest launchTask) {
		this(launchTask, -1);
	}

	public BaseActivity(SkuDetailsRequest launchTask, int fragmentContainerId) {
		this.launchTask = launchTask;
		this.fragmentContainerId = fragmentContainerId;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doBeforeCreate(savedInstanceState);
		if (isFinishing()) return;
		if (launchTask.isFinished()) {
			create(savedInstanceState);
			return;
		}
		savedState = savedInstanceState;
		launchTask.onFinishSignal.addOnce(onLaunchFinish);
	}

	private void create(Bundle savedInstanceState) {
		doCreate(savedInstanceState);
		if (fragmentContainerId == -1) return;
		fragment = (Fragment) getFragmentManager().findFragmentById(fragmentContainerId);
		if (fragment != null) return;
		fragment = doCreateFragment(savedInstanceState);
		if (fragment != null) {
			getFragmentManager().beginTransaction().add(fragmentContainerId, fragment).commitNow();
		}
	}

	@Override
	protected void onDestroy() {
		launchTask.onFinishSignal.remove(onLaunchFinish);
		doDestroy();
		super.onDestroy();
	}

	protected void doBeforeCreate(Bundle savedInstanceState) {
	}

	protected void doCreate(Bundle savedInstanceState) {
	}

	protected Fragment doCreateFragment(Bundle savedInstanceState) {
		return null;
	}

	protected void doDestroy() {
	}

	public Fragment getFragment() {
		return fragment;
	}
}
