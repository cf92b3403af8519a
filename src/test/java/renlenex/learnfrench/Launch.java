package renlenex.learnfrench;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The README's start command: starts the quiz server stand-in, launches MainActivity under
// Robolectric, waits for the first question and prints the screen. Not a test: `mvn test` leaves
// it out, `mvn test -Dtest=Launch` runs it.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Process server = MainActivityTest.startQuizServer();
		try {
			MainActivity activity = MainActivityTest.launch();
			MainActivityTest.waitForQuestion(activity);
			System.out.println(MainActivityTest.text(activity, R.id.from_text) + "  [switch]  " + MainActivityTest.text(activity, R.id.to_text));
			System.out.println(MainActivityTest.text(activity, R.id.question_text));
			for (int i = 0; i < 4; i++) {
				System.out.println(MainActivityTest.text(activity, MainActivityTest.ICONS[i]) + "  " + MainActivityTest.text(activity, MainActivityTest.CHOICES[i]));
			}
		} finally {
			// Runs even when the wait throws after about 10 s, so no server process is left
			// holding the port.
			server.destroy();
		}
	}
}
