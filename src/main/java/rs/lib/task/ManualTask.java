package rs.lib.task;

/**
 * A task that ends when its owner calls done().
 */
public class ManualTask extends SkuDetailsRequest {
	@Override
	public void done() {
		super.done();
	}
}
