/*
 * Runs one practice test, one question per screen. onCreate binds the billing service and starts
 * IabHelper setup, and questions load only from the inventory listener, so question_pack_1 owners
 * get that pack mixed in. Each tapped answer is compared with the question's stored index and
 * recorded on the Question object. After three seconds, or another tap, nextQuestion relaunches
 * this activity with the whole list and the next index in the intent. Past the last question, the
 * list goes to SummaryActivity.
 */
package co.nz.melrolio.drivers.licence.test;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.nz.melrolio.drivers.licence.test.util.IabHelper;
import co.nz.melrolio.drivers.licence.test.util.IabResult;
import co.nz.melrolio.drivers.licence.test.util.Inventory;
import co.nz.melrolio.drivers.license.test.R;

import com.android.vending.billing.IInAppBillingService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity {

	/**
	 * Intent extra key for the index of the question to show. It is read with a default of 0, so a
	 * first entry starts at the first question.
	 */
	private static final String CURRENT_QUESTION = "CURRENT_QUESTION";
	/**
	 * Size of each test: the shuffled pool is cut to its first 35 entries.
	 */
	private static final int NUMBER_OF_QUESTIONS_IN_TEST = 35;

	/**
	 * Static, so every instance of this activity shares it. prepareNewActivity resets it to false
	 * for each question shown, and checkAnswer sets it once the current question is graded.
	 */
	private static boolean ANSWERED = false;
	/**
	 * Delay in milliseconds before the next question appears on its own after an answer.
	 */
	private static final int NEXT_QUESTION_DELAY = 3000;

	private int currentQuestion;
	private Runnable nextQuestionRunnable;
	/**
	 * Questions of the current test, in order. The same Question objects carry answered and
	 * correct state from screen to screen through the intent.
	 */
	private List<Question> questions = new ArrayList<Question>();
	/**
	 * Posts nextQuestionRunnable. The next button, a second answer tap, the home button and
	 * onDestroy each remove it first.
	 */
	private Handler nextQuestionTimer = new Handler();
	/**
	 * Buttons of the question on screen, in creation order. checkAnswer scans them to highlight
	 * the correct one.
	 */
	private List<Button> answerButtons = new ArrayList<Button>();

	/**
	 * Set by the inventory listener when question_pack_1 is owned. prepareNewActivity reads it to
	 * decide whether to load the pack file.
	 */
	boolean m_question_pack_1 = false;

	/**
	 * Extra keys shared with the other screens. DATA holds a Bundle whose QUESTIONS entry is the
	 * serialized list, and FIRST_ENTRY true asks for a fresh test.
	 */
	public static final String QUESTIONS = "QUESTIONS";
	public static final String FIRST_ENTRY = "FIRST_ENTRY";
	public static final String DATA = "DATA";

	IInAppBillingService mService;

	/**
	 * Keeps mService pointing at the bound billing service while connected, and sets it to null
	 * after a disconnect.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	IabHelper mHelper;




	/**
	 * Loads the test only once the inventory is known. A failed query still falls through to
	 * prepareNewActivity with the pack flag left false, so the base questions load anyway.
	 * nextQuestionRunnable is created only after the first question is prepared.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (result.isFailure()) {
			} else {
				Log.i("Drivers Licence", "we have queried inventory");

				if(inv.hasPurchase("question_pack_1"))
				{
					Log.i("Drivers Licence", "we have purchased this item");
					m_question_pack_1 = true;
				}
			}

			// we can now set up the questions and get the party started
			prepareNewActivity(getIntent());

			nextQuestionRunnable = new Runnable() {
				@Override
				public void run() {
					nextQuestion();
				}
			};
		}
	};




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds explicitly to the billing service in the com.android.vending package. The
		// connection is released in onDestroy.
		bindService(new Intent(
						"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				mServiceConnection, Context.BIND_AUTO_CREATE);

		/* BEGIN VERIFY IN APP PURCHASES */
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Setup is asynchronous. The inventory query, and with it the first question, starts only
		// from this callback and only when setup succeeds.
		mHelper.startSetup(new
													   IabHelper.OnIabSetupFinishedListener() {
														   public void onIabSetupFinished(IabResult result)
														   {
															   if (!result.isSuccess()) {
																   // Oh no, there was a problem.
																   Log.d("Drivers Licence", "Problem setting up In-app Billing: " + result);
															   }
															   else{
																   try {
																	   mHelper.queryInventoryAsync(mGotInventoryListener);
																   }
																   catch (IllegalStateException ex)
																   {
																	   System.err.println("Unable to queryInventoryAsync (IllegalStateException): " + ex.getMessage());
																   }
																   catch (Exception ex)
																   {
																	   System.err.println("Unable to queryInventoryAsync (Exception): " + ex.getMessage());
																   }
															   }
														   }
													   }
		);

		/* END VERIFY IN APP PURCHASES */

		setContentView(R.layout.question);

		setOrientation();
	}

	private void setOrientation() {
		// Force landscape for tablets only
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Large and xlarge screen layouts count as tablets. The result drives both orientation and
	 * button spacing.
	 */
	private boolean isTablet() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Builds the screen for questions[currentQuestion]. Views from the previous question are
	 * removed first, and answerButtons is cleared so checkAnswer sees only this question's
	 * buttons.
	 */
	private void setUpInterface() {

		LinearLayout parent = findViewById(R.id.layout_answer_buttons);
		parent.removeAllViews();
		answerButtons.clear();
		TextView txt_question_number = findViewById(R.id.txt_question_number);
		// Shown 1-based, so index 0 displays as Question 1.
		txt_question_number.setText("Question " + (currentQuestion + 1));

		TextView txt_question_text = findViewById(R.id.txt_question_text);
		txt_question_text.setText(Html.fromHtml(questions.get(currentQuestion)
				.getQuestion()));
		ImageView questionImage = findViewById(R.id.img_question_image);
		txt_question_text.setMovementMethod(new ScrollingMovementMethod());
		// Resets any scroll offset left from a previous question when this instance redraws
		// through onNewIntent.
		txt_question_text.scrollTo(0, 0);

		// An empty image name means no picture. Otherwise the drawable named "q" plus the image
		// name is looked up, so an image name of 12 resolves to q12. For an unknown name,
		// getIdentifier gives 0, getDrawable throws NotFoundException, and the image view is
		// hidden.
		if (!questions.get(currentQuestion).getImageName().equals("")) {
			try {
				txt_question_text.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				questionImage.setVisibility(View.VISIBLE);
				questionImage.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(
								"q"
										+ questions.get(currentQuestion)
												.getImageName(), "drawable",
								getPackageName())));
			} catch (Resources.NotFoundException e) {
				txt_question_text.setGravity(Gravity.CENTER_HORIZONTAL);
				questionImage.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		} else {
			txt_question_text.setGravity(Gravity.CENTER_HORIZONTAL);
			questionImage.setVisibility(View.GONE);
		}

		LinearLayout view = (LinearLayout) LayoutInflater
				.from(getBaseContext()).inflate(R.layout.inflater_answers, null);
		final LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// One button per answer. The tag holds the answer's index, which checkAnswer compares with
		// the question's stored answer index.
		for (int i = 0; i < questions.get(currentQuestion).getAnswers().size(); i++) {

			final Button button = new Button(getApplicationContext());
			button.setText(questions.get(currentQuestion).getAnswers().get(i));

			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (isTablet()) {
				// setMargins takes pixels: 7 below each button on tablets and 4 otherwise.
				params.setMargins(0, 0, 0, 7);
			} else {
				params.setMargins(0, 0, 0, 4);
			}

			button.setLayoutParams(params);
			button.setTag(i);
			button.setTextColor(getResources().getColor(R.color.btn_color));
			setButtonDrawable(button, R.drawable.button_drawable);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					checkAnswer(v);
				}
			});
			answerButtons.add(button);
			view.addView(button);
		}
		parent.addView(view, viewLayoutParams);

		// A question with a note shows it in a dialog as soon as the question appears. A null note
		// shows no dialog.
		if (questions.get(currentQuestion).getNotes() != null) {
			new AlertDialog.Builder(
							this)
							.setTitle("Note")
							.setMessage(questions.get(currentQuestion).getNotes())
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
									int which) {
										dialog.dismiss();
									}
							}).show();
		}
	}

	/**
	 * Acts only after the current question is graded. The pending timed advance is removed first,
	 * so nextQuestion does not run twice.
	 */
	public void onClickNextQuestion(View view) {
		if (ANSWERED) {
			nextQuestionTimer.removeCallbacks(nextQuestionRunnable);
			nextQuestion();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setButtonDrawable(Button button, int drawable) {
		// Above Jelly Bean (API 16) setBackground is used; older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			button.setBackground(getResources().getDrawable(drawable));
		} else {
			button.setBackgroundDrawable(getResources().getDrawable(drawable));
		}
	}

	/**
	 * A tap before grading marks the answer, and a tap after grading skips the wait. Example: the
	 * stored answer is 2 and the user taps button 0. Button 0 turns incorrect, button 2 gets the
	 * correct highlight, the question is marked answered but not correct, and the next question
	 * follows in 3000 ms.
	 */
	private void checkAnswer(View view) {
		if (ANSWERED) {
			nextQuestionTimer.removeCallbacks(nextQuestionRunnable);
			nextQuestion();
		} else {
			Button button = (Button) view;
			if ((Integer) view.getTag() == questions.get(currentQuestion)
					.getAnswer() && !ANSWERED) {
				setButtonDrawable(button, R.drawable.correct_button_drawable);
				questions.get(currentQuestion).setAnswerCorrect(true);
			} else if ((Integer) view.getTag() != questions.get(currentQuestion)
					.getAnswer() && !ANSWERED) {
				for (Button answerButton : answerButtons) {
					if (answerButton.getTag() == Integer.valueOf(questions.get(currentQuestion)
							.getAnswer())) {
						setButtonDrawable(answerButton,
								R.drawable.correct_notification_pressed);
					}
				}
				setButtonDrawable(button, R.drawable.incorrect_button_drawable);
			}
			// The question is marked answered whatever the outcome. Correctness is set only in the
			// matching branch.
			questions.get(currentQuestion).setAnswered(true);
			ANSWERED = true;
			nextQuestionTimer.postDelayed(nextQuestionRunnable,
					NEXT_QUESTION_DELAY);
		}
	}

	/**
	 * FIRST_ENTRY false on the new intent makes prepareNewActivity take the list from DATA and the
	 * index from CURRENT_QUESTION. This holds whether the intent arrives through onNewIntent or a
	 * fresh onCreate.
	 */
	private void nextQuestion() {
		findViewById(R.id.layout_large_image).setVisibility(View.GONE);
		currentQuestion++;
		// Once currentQuestion reaches the list size, the finished list goes to SummaryActivity
		// instead.
		if (currentQuestion >= questions.size()) {
			Intent summaryIntent = new Intent(this, SummaryActivity.class);
			Bundle extras = new Bundle();
			// Copied into an ArrayList because, after a first entry, the held list is a subList
			// view, and ArrayList's subList view is not Serializable.
			extras.putSerializable(QUESTIONS, new ArrayList<Question>(questions));
			summaryIntent.putExtra(DATA, extras);
			summaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(summaryIntent);
		} else {
			Intent questionIntent = new Intent(this, QuestionActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable(QUESTIONS, new ArrayList<Question>(questions));
			questionIntent.putExtra(DATA, extras);
			questionIntent.putExtra(CURRENT_QUESTION, currentQuestion);
			questionIntent.putExtra(FIRST_ENTRY, false);
			questionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(questionIntent);
		}
	}

	public void onClickGoToHomeScreen(View view) {
		// Cancels the pending advance, so the timer cannot reopen a question after leaving for the
		// home screen.
		nextQuestionTimer.removeCallbacks(nextQuestionRunnable);
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		startActivity(mainActivityIntent);
	}

	/**
	 * Lookup failures are swallowed, so the overlay opens even when no drawable matches, showing
	 * whatever it last held.
	 */
	public void onClickShowLargeImage(View view) {
		ImageView imgLargeImage = findViewById(R.id.img_large_image);
		try {
			imgLargeImage.setImageDrawable(getResources().getDrawable(
					getResources().getIdentifier(
							"q" + questions.get(currentQuestion).getImageName(),
							"drawable", getPackageName())));
		} catch (Resources.NotFoundException e) {
		} catch (Exception e) {
		}
		findViewById(R.id.layout_large_image).setVisibility(View.VISIBLE);
	}

	public void onClickHideLargeImage(View view) {
		findViewById(R.id.layout_large_image).setVisibility(View.GONE);
	}

	/**
	 * Reads the files in order and appends one Question per entry of each file's Questions array.
	 * Entries need question, answers and answer. The optional note and image fields choose among
	 * four constructors, with a missing note passed as null. A JSON or IO error stops the whole
	 * loop, and the questions parsed so far are returned in a read-only wrapper.
	 */
	private List<Question> collectJSON(List<String> questionFileNames) {
		// parse each bundled question file from the assets
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		String jsonStringFromFile = "";
		List<Question> questions = new ArrayList<Question>();

		try {

	for (int i=0; i<questionFileNames.size(); i++)
	{
			// read in a json file
			jsonStringFromFile = readJSONFile(questionFileNames.get(i));

			jsonObject = new JSONObject(jsonStringFromFile);

			// we are going to treat each item in the "Questions" array

			jsonArray = jsonObject.getJSONArray("Questions");

			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject item = jsonArray.getJSONObject(j);
				List<String> answers = new ArrayList<String>();
				for (int k = 0; k < item.getJSONArray("answers").length(); k++) {
					answers.add(item.getJSONArray("answers").getString(k));
				}
				if (item.has("note")) {
					if (item.has("image")) {
						questions
								.add(new Question(item.getString("question"),
										answers, item.getInt("answer"), item
												.getString("note"), item
												.getString("image")));

					} else {
						questions
								.add(new Question(item.getString("question"),
										answers, item.getInt("answer"), item
												.getString("note")));
					}
				} else {
					if (item.has("image")) {
						questions
								.add(new Question(item.getString("question"),
										answers, item.getInt("answer"), null,
										item.getString("image")));
					} else {
						questions
								.add(new Question(item.getString("question"),
										answers, item.getInt("answer")));
					}
				}
			}
	}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Collections.unmodifiableList(questions);
	}

	/**
	 * Sizes the buffer from available(), fills it with one read, and decodes it with the platform
	 * default charset.
	 */
	private String readJSONFile(String filename) throws IOException {

		InputStream is = getAssets().open(filename);

		int size = is.available();
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();

		return new String(buffer);
	}

	/**
	 * A first entry loads questions.json, adds questions_pack_1.json when the pack is owned,
	 * shuffles a copy and keeps the first 35. Any other entry takes the list passed in DATA. The
	 * index comes from CURRENT_QUESTION and defaults to 0.
	 */
	private void prepareNewActivity(Intent intent) {
		boolean firstEntry = intent.getBooleanExtra(FIRST_ENTRY, false);
		if (firstEntry) {
			List<String> question_filenames = new ArrayList<String>();
			question_filenames.add("questions.json");

			if(m_question_pack_1)
			{
				question_filenames.add("questions_pack_1.json");
			}

			questions = collectJSON(question_filenames);
			// collectJSON returns a read-only list, so shuffling needs a mutable copy.
			List<Question> questionsCopy = new ArrayList<Question>(questions);
			Collections.shuffle(questionsCopy);
			questions = questionsCopy
					.subList(0, NUMBER_OF_QUESTIONS_IN_TEST);
		} else {
			 questions = (List<Question>) intent.getBundleExtra(DATA).getSerializable(QUESTIONS);
		}

		currentQuestion = intent.getIntExtra(CURRENT_QUESTION, 0);
		// Clears the grading flag so the first tap on this question is graded.
		ANSWERED = false;

		setUpInterface();

	}

	@Override
	public void onNewIntent(Intent intent) {

		// An intent delivered to the existing instance, such as one from nextQuestion, redraws the
		// screen with that intent's list and index.
		prepareNewActivity(intent);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending advance, so it cannot start another activity after this one is gone.
		nextQuestionTimer.removeCallbacks(nextQuestionRunnable);

		// Do we need to clear the serviceConnection?
		try {
			// unbindService throws IllegalArgumentException when the connection is not registered.
			// The exception is caught and logged.
			if (mServiceConnection != null) {
				unbindService(mServiceConnection);
			}
		} catch (IllegalArgumentException e) {
			Log.i("Drivers Licence", "Could not clear serviceConnection");
		}

		// Destroy IAB helper
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The billing helper sees each result first, and only results it does not handle reach the
		// superclass. mHelper is created in onCreate and set to null in onDestroy.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
