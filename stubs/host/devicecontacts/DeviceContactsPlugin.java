/*
 * The device's side of the app's start: Robolectric runs this before it creates the app, so the
 * contacts provider is in place when Controller.onCreate starts its contacts loader, as on a phone.
 * Registered in src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
package devicecontacts;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class DeviceContactsPlugin implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		DeviceContactsProvider.install(null);
	}
}
