package renlenex.learnfrench;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	// language
	String mLanguageFrom, mLanguageTo;
	// language text views
	TextView mLanguageFromText, mLanguageToText;
	
	// question text view
	TextView mQuestionTextView;
	// choice real text views
	TextView mChoiceATextView, mChoiceBTextView, mChoiceCTextView, mChoiceDTextView;
	// choice icon text views
	TextView mChoiceAIconTextView, mChoiceBIconTextView, mChoiceCIconTextView, mChoiceDIconTextView;
	// question and choices text
	String mQuestion, mChoices[];
	// correct answer index
	int mAnswerIndex;
	// currently selected index
	int mSelectedIndex;
	Timer mTimer;
	Settings mSettings;
	static final String SETTINGS_NAME = "mesettings", SETTING_LANGUAGE_FROM = "languageFrom", SETTING_LANGUAGE_TO = "languageTo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Initialise objects
		// set initial selections
		mSelectedIndex = 0;
		mAnswerIndex = 0;
		mLanguageFromText = this.findViewById(R.id.from_text);
		mLanguageToText = this.findViewById(R.id.to_text);
		// initialise real text views
		mQuestionTextView = this.findViewById(R.id.question_text);
		mChoiceATextView = this.findViewById(R.id.answer_a_text);
		mChoiceBTextView = this.findViewById(R.id.answer_b_text);
		mChoiceCTextView = this.findViewById(R.id.answer_c_text);
		mChoiceDTextView = this.findViewById(R.id.answer_d_text);
		// initialise icon text views
		mChoiceAIconTextView = this.findViewById(R.id.answer_a_icon);
		mChoiceBIconTextView = this.findViewById(R.id.answer_b_icon);
		mChoiceCIconTextView = this.findViewById(R.id.answer_c_icon);
		mChoiceDIconTextView = this.findViewById(R.id.answer_d_icon);
		
		// load settings
		mSettings = new Settings(getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE), new String [] { SETTING_LANGUAGE_FROM, SETTING_LANGUAGE_TO });
		
		updateLanguages(mSettings.getSetting(SETTING_LANGUAGE_FROM), mSettings.getSetting(SETTING_LANGUAGE_TO));
		refreshQuestion();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so a lost connection is shown when the user returns.
		if (!isNetworkConnected()) {
			showMessage(getResourceString(R.string.network_error));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// save settings
		mSettings.setSetting(SETTING_LANGUAGE_FROM, mLanguageFrom);
		mSettings.setSetting(SETTING_LANGUAGE_TO, mLanguageTo);
		mSettings.saveSettings();

	}

	public void switchLanguages(View view) {
		// Reverses the direction, so the next question is asked in the other language.
		updateLanguages(mLanguageTo, mLanguageFrom);
		refreshQuestion();
	}
	
	public void answerAClicked(View view) {
		selectAnswer(0);
	}
	
	public void answerBClicked(View view) {
		selectAnswer(1);
	}

	public void answerCClicked(View view) {
		selectAnswer(2);
	}

	public void answerDClicked(View view) {
		selectAnswer(3);
	}
	
	// given a selection, marks a wrong selection red ("x") and the correct answer green ("o"),
	// then loads the next question after a delay
	public void selectAnswer(int selectedIndex) {
		// Kept in a field because the Runnable below reads it later, when it runs on the UI
		// thread.
		mSelectedIndex = selectedIndex;
		// update on UI thread
		this.runOnUiThread(new Runnable() { public void run() {
			TextView textView = getChoiceTextViewByIndex(mSelectedIndex);
			TextView iconView = getChoiceIconTextViewByIndex(mSelectedIndex);
			// color selection red
			if (mAnswerIndex != mSelectedIndex) {
				textView.setTextColor(Color.RED);
				iconView.setTextColor(Color.RED);
				iconView.setText("x");
			}
			// color correct answer green
			textView = getChoiceTextViewByIndex(mAnswerIndex);
			iconView = getChoiceIconTextViewByIndex(mAnswerIndex);
			textView.setTextColor(Color.GREEN);
			iconView.setTextColor(Color.GREEN);
			iconView.setText("o");
			// hide the other icons
			hideIconsExceptAnswerAndSelected();
		}});
		
		refreshQuestionAfterDelay();
	}
	
	// purpose: hides the non-correct / non-selected icons
	public void hideIconsExceptAnswerAndSelected() {
		// hide unselected icons by coloring them black
		if (mAnswerIndex != 0 && mSelectedIndex != 0) {
			mChoiceAIconTextView.setTextColor(Color.BLACK);
		}
		if (mAnswerIndex != 1 && mSelectedIndex != 1) {
			mChoiceBIconTextView.setTextColor(Color.BLACK);
		}
		if (mAnswerIndex != 2 && mSelectedIndex != 2) {
			mChoiceCIconTextView.setTextColor(Color.BLACK);
		}
		if (mAnswerIndex != 3 && mSelectedIndex != 3) {
			mChoiceDIconTextView.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Any index other than 0, 1 or 2 maps to choice D.
	 */
	public TextView getChoiceIconTextViewByIndex(int index) {
		return (index == 0) ? mChoiceAIconTextView : (
				(index == 1) ? mChoiceBIconTextView : (
						(index == 2) ? mChoiceCIconTextView : mChoiceDIconTextView
				)
			);
	}

	/**
	 * Same index mapping as the icon views: anything other than 0, 1 or 2 is D.
	 */
	public TextView getChoiceTextViewByIndex(int index) {
		return (index == 0) ? mChoiceATextView : (
				(index == 1) ? mChoiceBTextView : (
						(index == 2) ? mChoiceCTextView : mChoiceDTextView
				)
			);
	}

	// sets and colors text on views
	public void resetViews() {
		// set text
		mQuestionTextView.setText(mQuestion); 
		mChoiceATextView.setText(mChoices[0]);
		mChoiceBTextView.setText(mChoices[1]);
		mChoiceCTextView.setText(mChoices[2]);
		mChoiceDTextView.setText(mChoices[3]);
		// color by default color
		mQuestionTextView.setTextColor(0xff00cbff);
		mChoiceATextView.setTextColor(Color.WHITE);
		mChoiceBTextView.setTextColor(Color.WHITE);
		mChoiceCTextView.setTextColor(Color.WHITE);
		mChoiceDTextView.setTextColor(Color.WHITE);
		// icon text
		mChoiceAIconTextView.setText("a");
		mChoiceBIconTextView.setText("b");
		mChoiceCIconTextView.setText("c");
		mChoiceDIconTextView.setText("d");
		mChoiceAIconTextView.setTextColor(Color.DKGRAY);
		mChoiceBIconTextView.setTextColor(Color.DKGRAY);
		mChoiceCIconTextView.setTextColor(Color.DKGRAY);
		mChoiceDIconTextView.setTextColor(Color.DKGRAY);
	}

	public void refreshQuestionAfterDelay() {
		// A newer answer replaces a refresh that is still pending.
		if (mTimer != null) {
			mTimer.cancel();
		}
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				refreshQuestion();
				// Cancelling after the refresh ends this timer's thread, since a new Timer is
				// created for every answer.
				timer.cancel();
			}
		};
		mTimer = timer;
		// The 2500 ms delay keeps the red and green marks visible before the next question
		// replaces them.
		mTimer.schedule(task, 2500);
	}
	
	// gets new question, answer and choices from server
	public void refreshQuestion() {
		if (!isNetworkConnected()) {
			// may be called from the timer thread
			this.runOnUiThread(new Runnable() { public void run() {
				showMessage(getResourceString(R.string.network_error));
			} });
		} else {
			this.runOnUiThread(new Runnable() { public void run() {
				showMessage(getResourceString(R.string.loading));
			} });
			// The request runs off the UI thread because Android does not allow network access on
			// the main thread. Views are only touched again through runOnUiThread.
			Thread t = new Thread () {
				public void run () {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					try {
						// Language labels are URL-encoded as query values.
						String url = "http://quizserver.example/android/tlg/tlg_get_mc_set.php?&ke=YOUR_API_KEY&from="
								+ URLEncoder.encode(mLanguageFrom, "UTF-8") + "&to=" + URLEncoder.encode(mLanguageTo, "UTF-8");
						HttpGet httpget = new HttpGet(url);
						HttpResponse response = httpclient.execute(httpget);
						BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
						StringBuilder total = new StringBuilder();
						String line;
						while ((line = r.readLine()) != null) {
							// readLine drops line breaks, so each one is put back as "\n".
							total.append(line).append("\n");
						}
						// split up answer into separate from||to pairs
						String splits[] = total.toString().split("<br/>");
						// Each entry is a from||to pair separated by <br/>. Fewer than four entries
						// count as an error, and only the first four entries are ever used.
						if (splits.length > 3) {// assume always 4, but be safe anyway
							mChoices = new String [4];
							// Picks 0 to 3 inclusive, so the answer can sit at any of the four
							// positions.
							mAnswerIndex = getRandomBetween(0,3);
							for (int i = 0; i < mChoices.length; i++) {
								// The pattern matches a literal "||". For "chat||cat" the choice
								// shown is "cat", and at the answer index the question is "chat".
								String from_to [] = splits[i].split("[|][|]");
								mChoices[i] = from_to[1];
								if (i == mAnswerIndex) {
									mQuestion = from_to[0];
								}
							}
							// update on UI thread
							MainActivity.this.runOnUiThread(new Runnable() { public void run() {
								resetViews();
							} });
						} else {
							throw new Exception("fewer than four pairs");
						}
					} catch (Exception e) {
						// an unreachable server, a timeout or a bad reply shows the error, not "loading"
						MainActivity.this.runOnUiThread(new Runnable() { public void run() {
							showMessage(getResourceString(R.string.network_error));
						} });
					} finally {
						// closes the connection and the response stream with it
						httpclient.getConnectionManager().shutdown();
					}
				}
			};
			t.start();
		}
	}

	// change from language and to language using params if not empty string
	public void updateLanguages(String languageFrom, String languageTo) {
		// Settings return "" for languages never saved, so the layout's labels are kept. The
		// fields are always read back from the labels.
		if (!languageFrom.equals("") && !languageTo.equals("")) {
			mLanguageFromText.setText(languageFrom);
			mLanguageToText.setText(languageTo);
		}
		mLanguageFrom = mLanguageFromText.getText().toString();
		mLanguageTo = mLanguageToText.getText().toString();
	}
	
	public void showMessage(String message) {
		mQuestionTextView.setText(message);
		// Choices and their letters are cleared so the message stands alone.
		mChoiceATextView.setText(""); mChoiceBTextView.setText(""); mChoiceCTextView.setText(""); mChoiceDTextView.setText(""); 
		mChoiceAIconTextView.setText(""); mChoiceBIconTextView.setText(""); mChoiceCIconTextView.setText(""); mChoiceDIconTextView.setText("");
	}
	
	public int getRandomBetween(int min, int max) {
		// Math.random() is in [0, 1), so for 0 and 3 it scales to [0, 4) and truncates to 0..3;
		// for example 0.99 * 4 = 3.96 gives 3.
		return (int) (Math.random() * (max - min + 1)) + min;
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as not connected. This does not check whether the server
		// can be reached.
		return (connMgr.getActiveNetworkInfo() != null);
	}
	
	public String getResourceString(int id) {
		return this.getResources().getString(id);
	}
	
}
