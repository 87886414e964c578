/*
 * Supplies the arithmetic challenge for PuzzleScreen's ringing logic. The constructor swaps in its
 * own alarm type, notification id and layout, and the two settings checks read the math flags. The
 * challenge keeps one expected answer and a count of correct replies. Each check either deals a
 * fresh problem or, once the count reaches the target, hands control back through solved().
 */
package com.welrifen.free;

import android.view.View;
import android.widget.EditText;

import com.welrifen.free.util.IConstants;

import java.util.Random;

/**
 * Ringing screen of a math alarm: PuzzleScreen's alarm handling, with NoOfCorrectionsMath correct
 * answers at the alarm's MathDifficultyLevel as the challenge. A wrong answer gives a new problem
 * and does not count.
 */
public class MathScreen extends PuzzleScreen {

	private EditText answerEdit;
	private int answer;
	private int correctCount;
	private Random random = new Random();

	/**
	 * Runs before PuzzleScreen.onCreate, so the base class already sees this layout when it builds
	 * the screen and this notify id when it posts or cancels notices.
	 */
	public MathScreen() {
		alarmType = IConstants.MATH_ALARM;
		notifyId = IConstants.MATH_ALARM_NOTIFY_ID;
		layoutId = R.layout.mathscreen;
	}

	@Override
	protected boolean needsChallenge(boolean dismiss) {
		return (dismiss ? settings.getIsMathToDismiss() : settings.getIsMathToSnooze()) == 1;
	}

	@Override
	protected void startChallenge() {
		// The answer field and check button are looked up only when a challenge starts. The check
		// button's clicks fall through PuzzleScreen.onClick to checkAnswer.
		answerEdit = (EditText) findViewById(R.id.mathAnswerEdit);
		findViewById(R.id.mathCheckBtn).setOnClickListener(this);
		correctCount = 0;
		newProblem("");
	}

	/** Easy: a+b up to 20; Medium: a x b up to 12; Hard: a x b + c with two-digit numbers. */
	private void newProblem(String note) {
		// Any level other than Hard or Medium, compared ignoring case, gives the Easy sum. On Hard
		// the answer lies between 11*11+10=131 and 30*19+99=669.
		String level = settings.getMathDifficultyLevel();
		int a, b;
		String problem;
		if (level.equalsIgnoreCase("Hard")) {
			a = number(11, 30);
			b = number(11, 19);
			int c = number(10, 99);
			answer = a * b + c;
			problem = a + " x " + b + " + " + c;
		} else if (level.equalsIgnoreCase("Medium")) {
			a = number(2, 12);
			b = number(2, 12);
			answer = a * b;
			problem = a + " x " + b;
		} else {
			a = number(1, 20);
			b = number(1, 20);
			answer = a + b;
			problem = a + " + " + b;
		}
		// The note comes first, so a wrong-answer message appears above the progress line and the
		// new problem.
		challengeText.setText(note + getString(R.string.math_progress, correctCount, settings.getNoOfCorrectionsMath())
				+ "\n" + problem + " = ?");
		answerEdit.setText("");
	}

	private int number(int min, int max) {
		// Both bounds are inclusive: number(11, 30) is 11 + nextInt(20), so 11..30.
		return min + random.nextInt(max - min + 1);
	}

	@Override
	protected void checkAnswer(View v) {
		int given;
		try {
			// Empty or non-numeric input returns here without a new problem and without counting
			// as wrong.
			given = Integer.parseInt(answerEdit.getText().toString().trim());
		} catch (NumberFormatException ex) {
			return;
		}
		if (given != answer) {
			newProblem(getString(R.string.math_wrong) + "\n");
		} else if (++correctCount >= settings.getNoOfCorrectionsMath()) {
			solved();
		} else {
			newProblem("");
		}
	}
}
