/*
 * Robolectric tests of the welcome screens. On a first launch the splash starts the music service
 * and opens the slides. The slides pass the splash's request on with FLAG_ACTIVITY_FORWARD_RESULT,
 * and the splash acts on the last slide's result. Sign-up stores the owner and starts GCM
 * registration. On later launches the main screen opens directly. The main looper is paused, so
 * each delay in the code runs only when idle advances the clock. ShadowApplication only records
 * the services and activities that are started, so the test builds each one itself from the
 * recorded intent.
 */
package com.brivotra.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** First launch (splash, intro slides with music, sign-up) and later launches. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its getNext queues hand each recorded start or stop out once, so the assertions below see
	 * only what came after the last read.
	 */
	private final ShadowApplication shadowApp = shadowOf(app);

	@Before
	public void device() throws Exception {
		Device.use(app, "356938035643809");
		// Time passes only when the test lets it; the device can play the intro music.
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source is a 1000 ms clip, and with a preparation delay of 0 it is
				// ready at once, so the player can play.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	@Test
	public void firstLaunchPlaysTheIntroWithMusicThenOpensSignUp() {
		ActivityController<WelcomePage> splash = Robolectric.buildActivity(WelcomePage.class).setup();
		assertNotNull(splash.get().findViewById(R.id.welcomeImageView).getAnimation());
		Intent music = shadowApp.getNextStartedService();
		assertEquals(BackgroundSoundService.class.getName(), music.getComponent().getClassName());
		// The service is built by hand from the recorded intent (flags 0, start id 1), because
		// starting a service is only recorded here.
		ServiceController<BackgroundSoundService> sound = Robolectric.buildService(BackgroundSoundService.class, music).create().startCommand(0, 1);
		assertTrue(BackgroundSoundService.mPlayer.isPlaying());
		assertTrue(BackgroundSoundService.mPlayer.isLooping());

		// 4000 ms of main-thread time lets the splash's delayed step start the first slide, for
		// result, with request code 101.
		idle(4000);
		IntentForResult slides = shadowOf(splash.get()).getNextStartedActivityForResult();
		assertEquals(WelcomePage1.class.getName(), slides.intent.getComponent().getClassName());
		assertEquals(101, slides.requestCode);
		splash.pause().stop();
		Intent next = slides.intent;
		// Each slide is built from the intent that the slide before it started, so the
		// forward-result flag checked below is carried along the chain.
		for (Class<? extends Activity> page : new Class[] { WelcomePage1.class, WelcomePage2.class }) {
			ActivityController<? extends Activity> slide = Robolectric.buildActivity(page, next).setup();
			idle(4000);
			next = shadowApp.getNextStartedActivity();
			assertTrue(slide.get().isFinishing());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
			slide.pause().stop().destroy();
		}
		assertEquals(WelcomePage3.class.getName(), next.getComponent().getClassName());
		ActivityController<WelcomePage3> last = Robolectric.buildActivity(WelcomePage3.class, next).setup();
		idle(2000);
		// Fade trace on WelcomePage3: volume is 0.20 at 2000 ms and 0.05 at 3500 ms, and at 4000
		// ms the page finishes with RESULT_OK.
		assertEquals(0.20f, shadowOf(BackgroundSoundService.mPlayer).getLeftVolume(), 0.001f);
		idle(1500);
		assertEquals(0.05f, shadowOf(BackgroundSoundService.mPlayer).getLeftVolume(), 0.001f);
		idle(500);
		assertTrue(last.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(last.get()).getResultCode());
		last.pause().stop().destroy();

		// Results from activities built on their own are not delivered here, so the forwarded
		// RESULT_OK reaches the splash by hand under its request code 101.
		shadowOf(splash.get()).callOnActivityResult(101, Activity.RESULT_OK, null);
		assertEquals(BackgroundSoundService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		// stopService is only recorded, so the service is destroyed here explicitly.
		sound.destroy();
		assertEquals(WelcomeSignUpPage.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void leavingTheIntroEarlyStopsTheMusicAndEndsIt() {
		ActivityController<WelcomePage> splash = Robolectric.buildActivity(WelcomePage.class).setup();
		Intent music = shadowApp.getNextStartedService();
		ServiceController<BackgroundSoundService> sound = Robolectric.buildService(BackgroundSoundService.class, music).create().startCommand(0, 1);
		MediaPlayer player = BackgroundSoundService.mPlayer;
		idle(4000);
		// This reads the slides intent off the queue, so the null check at the end of the test
		// sees only what the cancel started.
		shadowApp.getNextStartedActivity();
		splash.pause().stop();
		// This page is built without the slide chain's intent, so the test checks only how the
		// page itself leaves.
		ActivityController<WelcomePage3> slide = Robolectric.buildActivity(WelcomePage3.class).setup();
		idle(1000);
		slide.pause();
		// Pausing after 1000 ms, before the 4000 ms mark, finishes the page with RESULT_CANCELED
		// and stops the music.
		assertTrue(slide.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(slide.get()).getResultCode());
		assertEquals(music.getComponent(), shadowApp.getNextStoppedService().getComponent());
		sound.destroy();
		// END is the state a player enters once it is released, so destroying the service freed
		// the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// The fade messages still come after the music is gone.
		idle(3000);

		// On a cancelled result the splash finishes and starts nothing, neither sign-up nor the
		// main screen.
		shadowOf(splash.get()).callOnActivityResult(101, Activity.RESULT_CANCELED, null);
		assertTrue(splash.get().isFinishing());
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void signUpStoresTheOwnerAndOpensTheMainScreen() {
		// A com.google account for the Google button's chooser to offer.
		shadowOf(AccountManager.get(app)).addAccount(new Account("asha@mail.example", "com.google"));
		WelcomeSignUpPage page = Robolectric.buildActivity(WelcomeSignUpPage.class).setup().get();
		((EditText) page.findViewById(R.id.full_name)).setText("Asha Rao");
		((EditText) page.findViewById(R.id.phone_number)).setText("9876543210");
		page.findViewById(R.id.login_with_google).performClick();
		// Picks the only account, and that fills in the e-mail before Start is pressed.
		shadowOf(accountDialog().getListView()).performItemClick(0);
		startButton(page).performClick();

		assertEquals("Asha Rao", DBAdapter.getOwnerName());
		assertEquals("asha@mail.example", DBAdapter.getOwnerEmail());
		SharedPreferences prefs = app.getSharedPreferences("my_preferences", 0);
		assertFalse(prefs.getBoolean("is_first", true));
		Intent main = shadowApp.getNextStartedActivity();
		assertEquals(BrivoTra.class.getName(), main.getComponent().getClassName());
		assertEquals("asha@mail.example", main.getStringExtra("registerdEmail"));
		assertEquals("9876543210", main.getStringExtra("registeredPhone"));
		boolean registering = false;
		// The GCM stub's register sends this REGISTRATION broadcast, so finding it shows that
		// sign-up asked for a registration id.
		for (Intent sent : shadowApp.getBroadcastIntents()) {
			registering |= "com.google.android.c2dm.intent.REGISTRATION".equals(sent.getAction());
		}
		assertTrue(registering);
		assertTrue(page.isFinishing());
	}

	@Test
	public void signUpMistakesShowTheirMessages() {
		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(new Account("asha@mail.example", "com.google"));
		shadowOf(accounts).addAccount(new Account("asha@mail.example", "com.example.mail"));
		shadowOf(accounts).addAccount(new Account("Asha", "com.example.chat"));
		WelcomeSignUpPage page = Robolectric.buildActivity(WelcomeSignUpPage.class).setup().get();
		View start = startButton(page);
		EditText name = page.findViewById(R.id.full_name);
		EditText phone = page.findViewById(R.id.phone_number);

		phone.setText("9876543210");
		start.performClick();
		// The name is still empty, so the name check fails first, even with a valid phone number.
		assertEquals(page.getString(R.string.toast_invalidname), ShadowToast.getTextOfLatestToast());

		name.setText("Asha Rao");
		// Nine digits is refused here, and the ten digits of 9876543210 are accepted.
		phone.setText("987654321");
		start.performClick();
		assertEquals(page.getString(R.string.toast_invalidphonenumber), ShadowToast.getTextOfLatestToast());

		// No e-mail yet: the start button asks for one among the device's e-mail accounts.
		phone.setText("9876543210");
		start.performClick();
		ListView choices = accountDialog().getListView();
		assertEquals(2, choices.getCount());
		assertEquals("asha@mail.example", choices.getItemAtPosition(0));
		assertEquals("Add Account", choices.getItemAtPosition(1));
		shadowOf(choices).performItemClick(1);
		Intent addAccount = shadowApp.getNextStartedActivity();
		assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", addAccount.getAction());
		// The Add Account entry opens the system settings limited to Google accounts.
		assertEquals("com.google", addAccount.getStringArrayExtra("account_types")[0]);

		// None of the failed attempts stored anything: there is no row for the e-mail, is_first is
		// absent (so the default true is read), and the page stays open.
		assertEquals(0, DBAdapter.getData("asha@mail.example").getCount());
		assertTrue(app.getSharedPreferences("my_preferences", 0).getBoolean("is_first", true));
		assertFalse(page.isFinishing());
	}

	@Test
	public void laterLaunchesOpenTheMainScreenDirectly() {
		app.getSharedPreferences("my_preferences", 0).edit().putBoolean("is_first", false).commit();
		ActivityController<WelcomePage> splash = Robolectric.buildActivity(WelcomePage.class).setup();
		// With is_first false, 300 ms is enough for the splash to open the main screen, and no
		// music service is started.
		idle(300);
		assertEquals(BrivoTra.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void leavingTheSplashOfALaterLaunchOpensNothing() {
		app.getSharedPreferences("my_preferences", 0).edit().putBoolean("is_first", false).commit();
		ActivityController<WelcomePage> splash = Robolectric.buildActivity(WelcomePage.class).setup();
		idle(100);
		splash.pause().stop();
		// Leaving at 100 ms, before the main screen would open, still finishes the splash, and
		// nothing is started even after 300 ms more.
		idle(300);
		assertTrue(splash.get().isFinishing());
		assertNull(shadowApp.getNextStartedActivity());
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock forward by ms and runs every message that falls
		// due, delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static View startButton(Activity page) {
		// The button has no id of its own here, so it is taken as the container's first child, and
		// every sign-up test relies on that order.
		return ((ViewGroup) page.findViewById(R.id.startButtonContainer)).getChildAt(0);
	}

	private static AlertDialog accountDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Requires the latest dialog to be showing, so the test fails rather than working on an
		// old, dismissed dialog.
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
