package co.nz.melrolio.drivers.licence.test;

import java.io.Serializable;
import java.util.List;

/**
 * One test question as read from the question files. The answer is the zero-based index into the
 * answers. The notes are null and the image name is "" when the question has none.
 */
public class Question implements Serializable {

	/**
	 * Serializing a question also writes mAnswers, so the list passed in must be serializable.
	 */
	private String mQuestion;
	private List<String> mAnswers;
	private int mAnswer;
	private String mNotes;
	private String mImageName;
	private boolean mAnswered = false;
	/**
	 * Stays false until set, so an unanswered question reads as not correct.
	 */
	private boolean mAnswerCorrect = false;

	public Question(String question, List<String> answers, int answer) {
		this(question, answers, answer, null);
	}

	public Question(String question, List<String> answers, int answer, String notes) {
		this(question, answers, answer, notes, "");
	}

	public Question(String question, List<String> answers, int answer, String notes, String imageName) {
		mQuestion = question;
		// Keeps the caller's list itself, so later changes to that list show here.
		mAnswers = answers;
		mAnswer = answer;
		mNotes = notes;
		mImageName = imageName;
	}

	public String getQuestion() {
		return mQuestion;
	}

	public List<String> getAnswers() {
		return mAnswers;
	}

	public int getAnswer() {
		return mAnswer;
	}

	public String getNotes() {
		return mNotes;
	}

	public String getImageName() {
		return mImageName;
	}

	public void setAnswered(boolean answered) {
		mAnswered = answered;
	}

	public void setAnswerCorrect(boolean answerCorrect) {
		mAnswerCorrect = answerCorrect;
	}

	public boolean getAnswerCorrect() {
		return mAnswerCorrect;
	}
}
