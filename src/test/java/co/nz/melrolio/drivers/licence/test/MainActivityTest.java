/*
 * Checks MainActivity under Robolectric: the footer image shows the question-pack offer or the
 * logo depending on ownership, tapping it runs a purchase, and the start button opens
 * QuestionActivity as a fresh test. Ownership comes from the static IabHelper.PAID_SKUS, whose
 * answers arrive on the main looper, so each test idles the looper before asserting.
 */
package co.nz.melrolio.drivers.licence.test;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import co.nz.melrolio.drivers.licence.test.util.IabHelper;
import co.nz.melrolio.drivers.license.test.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		// PAID_SKUS is static and outlives each test; without clearing it, a pack paid in one test
		// would start the next one already owned.
		IabHelper.PAID_SKUS.clear();
	}

	/**
	 * Returns the resource id that the view's drawable was inflated from; QuestionActivityTest
	 * reuses it.
	 */
	static int drawableOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private MainActivity startMainActivity() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Delivers the posted setup and inventory answers, so the footer already reflects
		// ownership when a test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startButtonOpensTheFirstQuestion() {
		MainActivity activity = startMainActivity();
		assertEquals(R.drawable.question_pack, drawableOf((ImageView) activity.findViewById(R.id.img_footer)));

		activity.findViewById(R.id.btn_start).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra(QuestionActivity.FIRST_ENTRY, false));
	}

	@Test
	public void ownedPackShowsTheLogo() {
		// Added before start, so the inventory query made after setup reports the pack as owned.
		IabHelper.PAID_SKUS.add("question_pack_1");
		MainActivity activity = startMainActivity();
		assertEquals(R.drawable.logo, drawableOf((ImageView) activity.findViewById(R.id.img_footer)));
	}

	@Test
	public void buyingUnpaidLeavesTheOffer() {
		MainActivity activity = startMainActivity();
		// Clears the log so that get(0) below is the purchase answer and nothing logged during
		// start.
		ShadowLog.clear();

		activity.findViewById(R.id.img_footer).performClick();
		// The purchase answer is posted, so it reaches the listener only here; without this idle
		// the log would still be empty.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowLog.getLogsForTag("Drivers Licence").get(0).msg.startsWith("Error purchasing"));
		assertEquals(R.drawable.question_pack, drawableOf((ImageView) activity.findViewById(R.id.img_footer)));
	}

	@Test
	public void buyingPaidShowsTheLogo() {
		MainActivity activity = startMainActivity();
		// Added after start, so the inventory reported no pack and only the purchase answer can
		// switch the footer to the logo.
		IabHelper.PAID_SKUS.add("question_pack_1");

		activity.findViewById(R.id.img_footer).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(R.drawable.logo, drawableOf((ImageView) activity.findViewById(R.id.img_footer)));
	}
}
