/*
 * Carries an Android Configuration inside an Event, passing the string "configuration" to Event's
 * constructor.
 */
package yo.activity;

import android.content.res.Configuration;

import rs.lib.event.Event;

public class ConfigurationEvent extends Event {
	public final Configuration configuration;

	public ConfigurationEvent(Configuration configuration) {
		super("configuration");
		this.configuration = configuration;
	}
}
