/*
 * Stands in for the device around the app's start. Robolectric runs an application class named
 * Test<Application> in place of the manifest's one when there is such a class, so every test and
 * the start runner get this one: the app's Controller, started on a device that already has its
 * contacts provider (devicecontacts.DeviceContactsProvider), as a phone has. Controller.onCreate
 * therefore fills its contacts cache from the device's address book.
 */
package com.brivotra.server;

import devicecontacts.DeviceContactsProvider;

public class TestController extends Controller {

	@Override
	public void onCreate() {
		DeviceContactsProvider.install(this);
		super.onCreate();
	}
}
