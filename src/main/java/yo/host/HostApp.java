/*
 * Stores itself in a static field in onCreate, so getInstance returns null before the application
 * is created. The launch task creates the settings, loads the unit systems and builds billing, and
 * getSettings and getBillingComponents return null until that has run. isLoaded reports whether
 * the task succeeded.
 */
package yo.host;

import android.app.Application;

import rs.lib.DeviceInfo;
import rs.lib.RsContext;
import rs.lib.task.SkuDetailsRequest;
import rs.lib.unit.UnitSystems;
import yo.host.model.HostModel;
import yo.host.billing.BillingComponents;

/**
 * The application. It sets up rs.lib and starts the launch task, which loads the host; the
 * activities wait for that task before they create their content.
 */
public class HostApp extends Application {
	private static HostApp ourInstance;
	public SkuDetailsRequest launchTask;
	private HostSettings settings;
	private final HostModel model = new HostModel();
	private BillingComponents billingComponents;

	public static HostApp getInstance() {
		return ourInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ourInstance = this;
		RsContext.init(this);
		DeviceInfo.init(this);
		launchTask = new SkuDetailsRequest() {
			@Override
			protected void doStart() {
				settings = new HostSettings(HostApp.this);
				UnitSystems.getInstance().load(HostApp.this);
				billingComponents = new BillingComponents(HostApp.this);
				// Purchases are refreshed as soon as billing exists, so BillingController's
				// onChange fires before done() marks the launch task finished.
				billingComponents.getBillingController().refreshPurchases();
				done();
			}
		};
		launchTask.setName("HostApp.launchTask");
		launchTask.start();
	}

	public boolean isLoaded() {
		return launchTask.isSuccess();
	}

	public HostSettings getSettings() {
		return settings;
	}

	public HostModel getModel() {
		return model;
	}

	public BillingComponents getBillingComponents() {
		return billingComponents;
	}
}
