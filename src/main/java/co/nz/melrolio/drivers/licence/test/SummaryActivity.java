/*
 * Shows the outcome of a finished test. The question list arrives serialized in the DATA bundle
 * from QuestionActivity, and the screen shows the correct count, the total, a rounded percentage
 * and a pass or fail image. As on the start screen, billing listeners are installed before the
 * inherited onCreate. Here they hide the pack purchase image once question_pack_1 is owned or
 * bought. Try again starts a fresh shuffled test.
 */
package co.nz.melrolio.drivers.licence.test;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.nz.melrolio.drivers.licence.test.util.IabHelper;
import co.nz.melrolio.drivers.licence.test.util.IabResult;
import co.nz.melrolio.drivers.licence.test.util.Inventory;
import co.nz.melrolio.drivers.licence.test.util.Purchase;
import co.nz.melrolio.drivers.license.test.R;

import java.util.List;

public class SummaryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, so the field holds this listener when the inherited onCreate
		// runs. A failed query returns without changing anything.
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()) {
					return;
				}

				if(inv.hasPurchase("question_pack_1"))
				{
					Log.i("Drivers Licence", "we have purchased the question_pack_1 item");
					question_pack_1_purchased = true;
					hideQuestionPurchaseButton();
				}

			}
		};

		// Callback for when a purchase is finished
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

				if (result.isFailure()) {
					Log.d("Drivers Licence",
							"Error purchasing: " + result);
					return;
				} else if (purchase.getSku().equals("question_pack_1")) {
					Log.d("Drivers Licence",
							"Purchased: " + result);
					hideQuestionPurchaseButton();
				}
			}
		};

		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);

		setOrientation();

		// Reads the list that nextQuestion packed. Each Question carries the correctness flag set
		// in checkAnswer.
		List<Question> questions = (List<Question>) getIntent()
				.getBundleExtra(QuestionActivity.DATA).getSerializable(
						QuestionActivity.QUESTIONS);
		addScores(questions);
	}

	private void setOrientation() {
		boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Force landscape for tablets only
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * The percentage uses float division and then rounds: 33 of 35 gives 94.28, shown as 94%. An
	 * empty list divides 0 by 0f, giving NaN, and Math.round turns that into 0%.
	 */
	private void addScores(List<Question> questions) {
		int correctAnswers = 0;
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).getAnswerCorrect()) {
				correctAnswers++;
			}
		}
		TextView txt_score_achieved = findViewById(R.id.txt_summary_score_achieved);
		txt_score_achieved.setText(Integer.toString(correctAnswers));
		TextView txt_score_total = findViewById(R.id.txt_summary_total_questions);
		txt_score_total.setText("/" + Integer.toString(questions.size()));
		TextView txt_score_percentage = findViewById(R.id.txt_summary_text);
		int percentageScore = Math.round((correctAnswers / (float) questions
				.size()) * 100);
		txt_score_percentage.setText("You correctly answered " + percentageScore
				+ "% of the questions.");
		ImageView img_pass = findViewById(R.id.img_pass);
		// Passing needs at least 32 correct, a fixed count that does not depend on the list size.
		// So 32 of 35 passes and 31 of 35 fails.
		if (correctAnswers >= 32) {
			setImageViewDrawable(img_pass, R.drawable.pass);
		} else {
			setImageViewDrawable(img_pass, R.drawable.fail);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setImageViewDrawable(ImageView imageView, int drawable) {
		imageView.setImageDrawable(getResources().getDrawable(drawable));
	}

	public void onClickTryAgain(View view) {
		Intent questionActivityIntent = new Intent(this, QuestionActivity.class);
		// FIRST_ENTRY true makes QuestionActivity build a new shuffled test rather than reuse a
		// passed list. CLEAR_TOP closes activities stacked above an existing QuestionActivity in
		// the task.
		questionActivityIntent.putExtra(QuestionActivity.FIRST_ENTRY, true);
		questionActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(questionActivityIntent);
	}

	private void hideQuestionPurchaseButton() {
		// Hides the purchase image entirely, so it no longer takes up layout space.
		ImageView imgHide = findViewById(R.id.img_question_pack_purchase);
		imgHide.setVisibility(View.GONE);
	}
}
