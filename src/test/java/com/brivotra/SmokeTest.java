package com.brivotra;

import static org.junit.Assert.assertNotNull;

import com.brivotra.welcome.WelcomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launcherStarts() {
		assertNotNull(Robolectric.buildActivity(WelcomePage.class).setup().get());
	}
}
