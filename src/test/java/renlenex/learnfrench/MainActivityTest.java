package renlenex.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// the stand-in's word list, English to French
	static final Map<String, String> FRENCH = Map.ofEntries(Map.entry("cat", "chat"), Map.entry("dog", "chien"),
			Map.entry("house", "maison"), Map.entry("bread", "pain"), Map.entry("water", "eau"), Map.entry("book", "livre"),
			Map.entry("tree", "arbre"), Map.entry("sun", "soleil"), Map.entry("car", "voiture"),
			Map.entry("apple", "pomme"), Map.entry("cheese", "fromage"), Map.entry("friend", "ami"));
	/**
	 * Parallel arrays: index i names choice i's text view, its icon view and the letter that icon
	 * shows at rest.
	 */
	static final int[] CHOICES = { R.id.answer_a_text, R.id.answer_b_text, R.id.answer_c_text, R.id.answer_d_text };
	static final int[] ICONS = { R.id.answer_a_icon, R.id.answer_b_icon, R.id.answer_c_icon, R.id.answer_d_icon };
	static final String[] LETTERS = { "a", "b", "c", "d" };
	/**
	 * Shared by all tests; the error test swaps in a new process, and stopServer destroys
	 * whichever one it holds then.
	 */
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startQuizServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	static Process startQuizServer() throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/QuizServer.java")
				.redirectErrorStream(true).start();
		// its first line says that it listens, or why not
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		return process;
	}

	/**
	 * Checks before each sleep, so a condition already true returns at once; otherwise sleeps 50
	 * ms and runs tasks queued on the main looper, up to 200 times (about 10 s), then fails the
	 * test if it still doesn't hold.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Any text other than the loading string ends the wait, an error text included, so callers
	 * check the returned text themselves.
	 */
	static String waitForQuestion(MainActivity activity) throws InterruptedException {
		String loading = activity.getString(R.string.loading);
		waitUntil(() -> !text(activity, R.id.question_text).equals(loading));
		return text(activity, R.id.question_text);
	}

	static List<String> choices(MainActivity activity) {
		List<String> choices = new ArrayList<>();
		for (int id : CHOICES) {
			choices.add(text(activity, id));
		}
		return choices;
	}

	/**
	 * Found by position, as the top bar's second child, so reordering that layout changes what
	 * gets clicked.
	 */
	static View switchControl(MainActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.top_bar)).getChildAt(1);
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible; the question may still be
	 * loading when this returns.
	 */
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsLabelsQuestionChoicesAndMenu() {
		MainActivity activity = launch();
		assertEquals("EN", text(activity, R.id.from_text));
		assertEquals("FR", text(activity, R.id.to_text));
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, activity.findViewById(CHOICES[i]).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(ICONS[i]).getVisibility());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.question_text).getVisibility());
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}

	@Test
	public void questionShowsLoadingThenWordWithItsTranslationAtTheAnswer() throws Exception {
		// Only created, so the loading text can be seen before start and resume let the question
		// load.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		assertEquals(activity.getString(R.string.loading), text(activity, R.id.question_text));
		controller.start().resume().visible();
		String question = waitForQuestion(activity);
		assertTrue(question, FRENCH.containsKey(question));
		assertEquals(FRENCH.get(question), choices(activity).get(activity.mAnswerIndex));
		for (int i = 0; i < 4; i++) {
			assertEquals(LETTERS[i], text(activity, ICONS[i]));
		}
	}

	@Test
	public void answerMarksWrongRedAndRightGreenThenLoadsNextQuestionAfterDelay() throws Exception {
		MainActivity activity = launch();
		String question = waitForQuestion(activity);
		// The wrong pick is the next slot round, e.g. answer 3 gives (3 + 1) % 4 = 0, so it never
		// equals the answer.
		int answer = choices(activity).indexOf(FRENCH.get(question)), wrong = (answer + 1) % 4;
		long tapped = System.currentTimeMillis();
		activity.findViewById(CHOICES[wrong]).performClick();
		TextView wrongIcon = activity.findViewById(ICONS[wrong]), rightIcon = activity.findViewById(ICONS[answer]);
		assertEquals("x", wrongIcon.getText().toString());
		assertEquals(Color.RED, wrongIcon.getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) activity.findViewById(CHOICES[wrong])).getCurrentTextColor());
		assertEquals("o", rightIcon.getText().toString());
		assertEquals(Color.GREEN, rightIcon.getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) activity.findViewById(CHOICES[answer])).getCurrentTextColor());
		for (int i = 0; i < 4; i++) {
			if (i != answer && i != wrong) {
				assertEquals(Color.BLACK, ((TextView) activity.findViewById(ICONS[i])).getCurrentTextColor());
			}
		}
		// The wrong icon showing its letter again marks the next question, which must come no
		// sooner than 2500 ms after the tap.
		waitUntil(() -> wrongIcon.getText().toString().equals(LETTERS[wrong]));
		assertTrue(System.currentTimeMillis() - tapped >= 2500);
		assertTrue(FRENCH.containsKey(text(activity, R.id.question_text)));
		assertEquals(Color.DKGRAY, wrongIcon.getCurrentTextColor());
	}

	@Test
	public void switchSwapsLabelsAndAsksInTheOtherDirection() throws Exception {
		MainActivity activity = launch();
		waitForQuestion(activity);
		switchControl(activity).performClick();
		assertEquals("FR", text(activity, R.id.from_text));
		assertEquals("EN", text(activity, R.id.to_text));
		String question = waitForQuestion(activity);
		assertTrue(question, FRENCH.containsValue(question));
	}

	@Test
	public void directionIsSavedOnStopAndRestoredAtNextStart() {
		// A new activity launched in the same test reads the same private preferences, so it
		// starts FR to EN.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		switchControl(controller.get()).performClick();
		controller.pause().stop();
		assertEquals("FR", controller.get().getSharedPreferences("mesettings", Context.MODE_PRIVATE).getString("languageFrom", ""));
		MainActivity next = launch();
		assertEquals("FR", text(next, R.id.from_text));
		assertEquals("EN", text(next, R.id.to_text));
	}

	@Test
	public void noNetworkOrNoServerShowsErrorOnRefreshAndOnResume() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		String error = activity.getString(R.string.network_error);
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		// The shadow's default connected network, kept to put back after each null.
		NetworkInfo connected = manager.getActiveNetworkInfo();
		waitForQuestion(activity);
		network.setActiveNetworkInfo(null);
		// Checked straight after the click with no wait, so the error and emptied choices are
		// expected to be set during the click itself.
		switchControl(activity).performClick();
		assertEquals(error, text(activity, R.id.question_text));
		assertEquals("", text(activity, R.id.answer_a_text));

		network.setActiveNetworkInfo(connected);
		switchControl(activity).performClick();
		waitForQuestion(activity);
		network.setActiveNetworkInfo(null);
		controller.pause().resume();
		assertEquals(error, text(activity, R.id.question_text));

		network.setActiveNetworkInfo(connected);
		server.destroy();
		// waitFor ensures the process has exited, so the next request meets a closed port.
		server.waitFor();
		try {
			switchControl(activity).performClick();
			// The failure of a request to the dead server arrives after the click returns, so this
			// check waits.
			waitUntil(() -> text(activity, R.id.question_text).equals(error));
		} finally {
			// Restarted in finally so later tests and stopServer still have a live process.
			server = startQuizServer();
		}
	}
}
