/*
 * Drives QuestionActivity through taps, the next and home buttons, timed moves, notes, pictures
 * and a full 35-question run, then checks SummaryActivity's score, wording, picture, retry and
 * pack offer. Helpers read the activity's private questions and currentQuestion fields by
 * reflection to find the right answer. Timed moves are checked by advancing the main looper with
 * idleFor, and PAID_SKUS is static, so tearDown clears it.
 */
package co.nz.melrolio.drivers.licence.test;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.nz.melrolio.drivers.licence.test.util.IabHelper;
import co.nz.melrolio.drivers.license.test.R;

import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static co.nz.melrolio.drivers.licence.test.MainActivityTest.drawableOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the test screens as the app joins them: each move relaunches QuestionActivity, and the
 * relaunch intent is delivered to the running instance, as singleTop does on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

	/**
	 * Built in setUp but not yet set up, so a test can fill PAID_SKUS before start creates the
	 * activity.
	 */
	private ActivityController<QuestionActivity> mController;
	private QuestionActivity mActivity;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
				.putExtra(QuestionActivity.FIRST_ENTRY, true);
		mController = Robolectric.buildActivity(QuestionActivity.class, intent);
		// get() returns the instance before onCreate; its views and fields exist only after start.
		mActivity = mController.get();
	}

	@After
	public void tearDown() {
		IabHelper.PAID_SKUS.clear();
	}

	private void start() {
		mController.setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Question current() {
		// Both names must match QuestionActivity's private fields; a rename fails only at run
		// time.
		List<Question> questions = ReflectionHelpers.getField(mActivity, "questions");
		return questions.get((Integer) ReflectionHelpers.getField(mActivity, "currentQuestion"));
	}

	private View answerButton(int index) {
		ViewGroup parent = (ViewGroup) mActivity.findViewById(R.id.layout_answer_buttons);
		// Answer i sits at child i of the first child of layout_answer_buttons.
		return ((ViewGroup) parent.getChildAt(0)).getChildAt(index);
	}

	private View tapAnswer(boolean right) {
		int answer = current().getAnswer();
		// A wrong tap picks the next index around the list: with the right answer at 3 of 4, (3 +
		// 1) % 4 = 0.
		View button = answerButton(right ? answer : (answer + 1) % current().getAnswers().size());
		button.performClick();
		return button;
	}

	/** Delivers the relaunch of QuestionActivity that the last move started, and returns the move. */
	private Intent moveOn() {
		// getNextStartedActivity removes the intent it returns; only a QuestionActivity relaunch
		// is fed back, and a summary intent is just returned.
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		if (started != null && started.getComponent().getClassName().equals(QuestionActivity.class.getName())) {
			mController.newIntent(started);
		}
		return started;
	}

	private Intent answerAndMoveOn(boolean right) {
		tapAnswer(right);
		// Next is pressed straight after the tap, before any delayed move can fire.
		mActivity.findViewById(R.id.btn_next).performClick();
		return moveOn();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstQuestionShowsItsAnswers() {
		start();
		assertEquals("Question 1", text(R.id.txt_question_number));
		assertEquals(current().getQuestion(), text(R.id.txt_question_text));
		for (int i = 0; i < current().getAnswers().size(); i++) {
			assertEquals(current().getAnswers().get(i), ((TextView) answerButton(i)).getText().toString());
		}
		// A test draws 35 questions.
		assertEquals(35, ((List<?>) ReflectionHelpers.getField(mActivity, "questions")).size());
	}

	@Test
	public void rightAnswerMovesOnAfterThreeSeconds() {
		start();
		Question first = current();
		View button = tapAnswer(true);
		assertEquals(R.drawable.correct_button_drawable, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(first.getAnswerCorrect());

		// At 2.9 seconds nothing has started yet; the next 100 ms reach 3 seconds, which pins the
		// delay between those two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		moveOn();
		assertEquals("Question 2", text(R.id.txt_question_number));
	}

	@Test
	public void wrongAnswerShowsTheRightOneAndNextMovesOnAtOnce() {
		start();
		Question first = current();
		View wrong = tapAnswer(false);
		assertEquals(R.drawable.incorrect_button_drawable, shadowOf(wrong.getBackground()).getCreatedFromResId());
		// A wrong tap also marks the button of the right answer.
		assertEquals(R.drawable.correct_notification_pressed,
				shadowOf(answerButton(first.getAnswer()).getBackground()).getCreatedFromResId());
		assertFalse(first.getAnswerCorrect());

		mActivity.findViewById(R.id.btn_next).performClick();
		moveOn();
		assertEquals("Question 2", text(R.id.txt_question_number));
		// After Next has moved on, idling three more seconds shows that no delayed move fires as
		// well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void secondTapMovesOnAtOnce() {
		start();
		tapAnswer(true);
		// A second tap during the delay moves on at once instead of waiting for the timer.
		tapAnswer(true);
		moveOn();
		assertEquals("Question 2", text(R.id.txt_question_number));
	}

	@Test
	public void nextDoesNothingBeforeAnAnswer() {
		start();
		mActivity.findViewById(R.id.btn_next).performClick();
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void noteShowsInADialog() {
		start();
		// Moves on with right answers until a question has notes; the loop ends only once such a
		// question appears.
		while (current().getNotes() == null) {
			answerAndMoveOn(true);
		}
		// The dialog is already showing when the question appears, without any tap.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(current().getNotes(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void pictureShowsLargeAndHides() {
		start();
		// An image name of "" means the question has no picture.
		while (current().getImageName().equals("")) {
			answerAndMoveOn(true);
		}
		// The drawable is named by prefixing q to the image name; getIdentifier gives 0 if no such
		// drawable exists.
		int picture = mActivity.getResources().getIdentifier("q" + current().getImageName(), "drawable",
				mActivity.getPackageName());
		ImageView image = (ImageView) mActivity.findViewById(R.id.img_question_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(picture, drawableOf(image));

		image.performClick();
		View large = mActivity.findViewById(R.id.layout_large_image);
		assertEquals(View.VISIBLE, large.getVisibility());
		assertEquals(picture, drawableOf((ImageView) mActivity.findViewById(R.id.img_large_image)));
		large.performClick();
		assertEquals(View.GONE, large.getVisibility());
	}

	@Test
	public void homeOpensTheMainScreen() {
		start();
		tapAnswer(true);
		// Home after a right answer opens MainActivity, and idling three seconds shows that the
		// pending move no longer fires.
		mActivity.findViewById(R.id.btn_home).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void closingAfterAnAnswerStartsNothing() {
		start();
		tapAnswer(true);
		// Destroying the activity while a move is pending must not start anything once the delay
		// passes.
		mController.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void ownedPackAddsItsQuestions() throws Exception {
		IabHelper.PAID_SKUS.add("question_pack_1");
		start();
		// The \A delimiter makes Scanner return the whole asset as one token.
		String pack = new Scanner(mActivity.getAssets().open("questions_pack_1.json"), "UTF-8").useDelimiter("\\A").next();
		boolean fromPack = false;
		for (Question question : (List<Question>) ReflectionHelpers.getField(mActivity, "questions")) {
			// Passes when at least one drawn question's text appears in the pack file.
			fromPack |= pack.contains(question.getQuestion());
		}
		assertTrue(fromPack);
	}

	/**
	 * Answers the first right questions correctly and the rest wrongly, then builds the summary
	 * from the intent left by the 35th move.
	 */
	private SummaryActivity finishTest(int right) {
		start();
		Intent summary = null;
		for (int i = 0; i < 35; i++) {
			assertEquals("Question " + (i + 1), text(R.id.txt_question_number));
			summary = answerAndMoveOn(i < right);
		}
		assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
		// Built separately, because moveOn feeds back only QuestionActivity intents.
		SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, summary).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void assertSummary(SummaryActivity summary, String score, String text, int picture) {
		assertEquals(score, ((TextView) summary.findViewById(R.id.txt_summary_score_achieved)).getText().toString());
		assertEquals("/35", ((TextView) summary.findViewById(R.id.txt_summary_total_questions)).getText().toString());
		assertEquals(text, ((TextView) summary.findViewById(R.id.txt_summary_text)).getText().toString());
		assertEquals(picture, drawableOf((ImageView) summary.findViewById(R.id.img_pass)));
	}

	@Test
	public void thirtyTwoRightPasses() {
		// 32 of 35 is 91.4%, shown as 91; the failing test's 31 of 35 is 88.6%, shown as 89, so
		// the percentage is rounded and the pass mark lies between 31 and 32.
		assertSummary(finishTest(32), "32", "You correctly answered 91% of the questions.", R.drawable.pass);
	}

	@Test
	public void thirtyOneRightFails() {
		assertSummary(finishTest(31), "31", "You correctly answered 89% of the questions.", R.drawable.fail);
	}

	@Test
	public void tryAgainStartsANewTest() {
		SummaryActivity summary = finishTest(35);
		summary.findViewById(R.id.btn_try_again).performClick();
		Intent again = shadowOf(summary).getNextStartedActivity();
		assertTrue(again.getBooleanExtra(QuestionActivity.FIRST_ENTRY, false));

		// Delivering Try Again to the same instance must restart at question 1 with unanswered
		// state, even after a run of 35 right answers.
		mController.newIntent(again);
		assertEquals("Question 1", text(R.id.txt_question_number));
		assertFalse(current().getAnswerCorrect());
	}

	@Test
	public void buyingPaidHidesTheSummaryOffer() {
		SummaryActivity summary = finishTest(0);
		assertEquals(View.VISIBLE, summary.findViewById(R.id.img_question_pack_purchase).getVisibility());
		// Marked paid only after the run, so the summary first offers the pack and the tap's
		// posted purchase answer then hides the offer.
		IabHelper.PAID_SKUS.add("question_pack_1");

		summary.findViewById(R.id.img_question_pack_purchase).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, summary.findViewById(R.id.img_question_pack_purchase).getVisibility());
	}
}
