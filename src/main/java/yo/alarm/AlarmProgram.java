package yo.alarm;

/**
 * What an alarm plays while it rings. With hapticsOnly set (a call is on) it only vibrates.
 */
public abstract class AlarmProgram {
	public boolean hapticsOnly = false;
	public boolean vibrate = false;

	public abstract void start();

	public abstract void stop();
}
