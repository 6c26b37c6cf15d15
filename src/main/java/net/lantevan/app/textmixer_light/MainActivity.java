/*
 * Turns the text typed into the source field into a reversed or shuffled version shown in the
 * result view, working on characters, words or sentences according to a mode the mode button
 * cycles through. Clicks arrive in onClick, which picks one reverse or mix method by mode; each
 * rebuilds the static resultStr buffer and shows it. Sentence and word methods cut the text with
 * getStringSequences and the regex terminators declared below, while reverseWords splits with
 * splitToWords and NUL markers. A help mode, toggled from the options menu, makes the buttons
 * explain themselves instead of acting, and onPause/onResume park both fields in static buffers so
 * their text comes back while the process lives.
 */
package net.lantevan.app.textmixer_light;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Acts as the click listener of all five buttons; the text buffers and helpMode are static and so
 * outlast a single instance of the activity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Number of modes; mode cycles 0 (characters), 1 (words), 2 (sentences), matching the cases in
	 * onClick and doHelp and the size of buttonModeText.
	 */
	static private final int modes = 3;
	private int mode = 0;

	static private String baseTerminators = "\\.!?";
	/**
	 * Matches . ! or ? followed by whitespace, or the end of input; the end alternative gives a
	 * final match, so getStringSequences also returns the text after the last terminator.
	 */
	static private String sentenceTerminators = "([" + baseTerminators + "]\\s+)|$";
	/**
	 * A hyphen with whitespace on both sides, a comma, semicolon or sentence terminator followed
	 * by whitespace, or the end: "yes, no - maybe" gives "yes", ", ", "no", " - ", "maybe".
	 */
	static private String subclauseTerminators = "(\\s+\\-\\s+)|(([,;" + baseTerminators + "]\\s+)|$)";
	/**
	 * Exactly one whitespace character, optionally after , . ! or ?, or the end; "a  b" therefore
	 * gives "a", " ", " ", "b".
	 */
	static private String wordTerminators = "([,\\.!?]?\\s)|$";

	/**
	 * Characters that can start a word in mixChars; anything else, digits included, is skipped
	 * while looking for the next word start.
	 */
	static private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜabcdefghijklmnopqrstuvwxyzäöüß";
	/**
	 * Characters that end a word in mixChars; the apostrophe is one, so "don't" is handled as
	 * "don" and "t".
	 */
	static private String delimiters = " ,';.:!?()[]/\\{}|+-*$%§\"@€~#<>";
	/**
	 * Marker between tokens in splitToWords; a NUL already in the input would split the text there
	 * too.
	 */
	static private char nullChar = 0;
	static private String nullString = Character.toString(nullChar);
	/**
	 * Replacement for a single space; in general n spaces become n+1 NULs, which split into n
	 * empty tokens.
	 */
	static private String twoNulls = nullString + nullString;

	/**
	 * Regex/replacement pairs applied in order by normalize; whitespace runs are collapsed first,
	 * so the later pairs only need to look for one space before the punctuation.
	 */
	static private String[][] changeBefore = { // z.B. ' ,' nach ','
												// verschieben, mehrere
												// Leerzeichen durch ein
												// Leerzeichen ersetzen
												{ "\\s+", " " }, { " ,", "," }, { " ;", ";" }, { " \\.", "." }, { " !", "!" }, { " \\?", "?" }, { " :", ":" } };

	/**
	 * While true, onClick and the clear and example menu items show help text instead of acting.
	 */
	static private boolean helpMode = false;
	/**
	 * Button labels indexed by mode, filled from resources in onCreate.
	 */
	static private String[] buttonModeText = new String[modes];

	TextView labelResult;
	TextView result;
    EditText source;
    Button sourceToClipboardButton;
    Button reverseButton;
    Button mixButton;
    Button modeButton;
    Button resultToClipboardButton;

	// AppCompatActivity Overrides

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views can only be found after setContentView; every button reports to onClick through
		// this activity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        sourceToClipboardButton = findViewById(R.id.sourceToClipboardButton);
        sourceToClipboardButton.setOnClickListener(this);
        resultToClipboardButton = findViewById(R.id.resultToClipboardButton);
        resultToClipboardButton.setOnClickListener(this);
        mixButton = findViewById(R.id.mixButton);
        mixButton.setOnClickListener(this);
        reverseButton = findViewById(R.id.reverseButton);
        reverseButton.setOnClickListener(this);
        modeButton = findViewById(R.id.modeButton);
        modeButton.setOnClickListener(this);
        source = findViewById(R.id.sourceEdit);
		labelResult = findViewById(R.id.labelResult);
		result = findViewById(R.id.resultView);

		// The order here must match the mode numbers used in onClick and doHelp.
		buttonModeText[0] = getString(R.string.mode_chars);
		buttonModeText[1] = getString(R.string.mode_words);
		buttonModeText[2] = getString(R.string.mode_sentences);
	}

	/**
	 * Static so the text survives recreation of the activity; resultStr is also the work buffer
	 * every reverse and mix method rebuilds.
	 */
	static private StringBuilder sourceStr = new StringBuilder(); // Inhalt EditText "source"
	static private StringBuilder resultStr = new StringBuilder(); // Inhalt TextView "result"
	/**
	 * Keeps help text across pause and resume so it never overwrites the saved result.
	 */
	static private StringBuilder helpStr = new StringBuilder(); // Inhalt für Help-Modus

	@Override
	protected void onPause() {
		// In help mode the result view holds help text, so it goes to helpStr and the saved result
		// in resultStr stays intact.
		sourceStr.replace(0, sourceStr.length(), source.getText().toString());
		if (helpMode)
			helpStr.replace(0, helpStr.length(), result.getText().toString());
		else
			resultStr.replace(0, resultStr.length(), result.getText().toString());
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		source.setText(sourceStr);
		if (helpMode) {
			labelResult.setText(getString(R.string.helpMode));
			result.setText(helpStr);
		} else {
			labelResult.setText(getString(R.string.label_result));
			result.setText(resultStr);
		}
	}

	// Callbacks

	@Override
	public void onClick(View view) {
		if (helpMode)
			doHelp(view);
		else
			switch (view.getId()) {
                case R.id.sourceToClipboardButton:
                    // Nothing is copied or announced for an empty field.
                    if (!source.getText().toString().isEmpty()) {
                        copyToClipboard(source);
                        toastMsg(getString(R.string.sourceCopiedToClipboard), 1);
                    }
                    break;

                case R.id.resultToClipboardButton:
                    if (!result.getText().toString().isEmpty()) {
                        copyToClipboard(result);
                        toastMsg(getString(R.string.resultCopiedToClipboard), 1);
                    }
                    break;

                case R.id.modeButton:
                    // Pre-increment then wrap: from 2 it becomes 3 % 3 = 0, so clicks cycle 0, 1,
                    // 2, 0, and the label shows the newly chosen mode.
                    mode = ++mode % modes;
                    modeButton.setText(buttonModeText[mode]);
                    break;

                case R.id.reverseButton:
                    switch (mode) {
                        case 0:
                            reverseChars();
                            break;
                        case 1:
                            reverseWords();
                            break;
                        case 2:
                            reverseSentences();
                            break;
                        default:
                            toastMsg(getString(R.string.notYetImplemented), 1);
                            break;
                    }
                    break;

                case R.id.mixButton:
                    switch (mode) {
                        case 0:
                            mixChars();
                            break;
                        case 1:
                            mixWords();
                            break;
                        case 2:
                            mixSentences();
                            break;
                        default:
                            toastMsg(getString(R.string.notYetImplemented), 1);
                            break;
                    }
                    break;

                default:
                    toastMsg(getString(R.string.notYetImplemented), 1);
			}
	}

	// Help

	private void doHelp(View view) {
		// Each help text is helpPre + item name + colon + description; the mode button explains
		// the currently selected mode.
		String colon = getString(R.string.colon);
		String helpPre = getString(R.string.helpPre);
		switch (view.getId()) {

            case R.id.sourceToClipboardButton:
                result.setText(helpPre + getString(R.string.button_sourceToClipboard) + colon
                        + getString(R.string.help_sourceToClipboard));
                break;

            case R.id.resultToClipboardButton:
                result.setText(helpPre + getString(R.string.button_resultToClipboard) + colon
                        + getString(R.string.help_resultToClipboard));
                break;

			case R.id.modeButton:
				switch (mode) {
				case 0:
					result.setText(helpPre + getString(R.string.mode_chars) + colon + getString(R.string.help_chars));
					break;

				case 1:
					result.setText(helpPre + getString(R.string.mode_words) + colon + getString(R.string.help_words));
					break;

				case 2:
					result.setText(helpPre + getString(R.string.mode_sentences) + colon
							+ getString(R.string.help_sentences));
					break;

				default:
					toastMsg(getString(R.string.notYetImplemented), 2);
				}
				break;

            case R.id.reverseButton:
                result.setText(helpPre + getString(R.string.button_reverse) + colon + getString(R.string.help_reverse));
                break;

            case R.id.mixButton:
                result.setText(helpPre + getString(R.string.button_mix) + colon + getString(R.string.help_mix));
                break;

            default:
				toastMsg(getString(R.string.notYetImplemented), 2);
		}
	}

	private void helpModeSwitch() {
		// Entering help mode saves the current result into resultStr before clearing the view;
		// leaving restores it, so a result made before help is not lost.
		helpMode = !helpMode; // umschalten
		if (helpMode) {// ein
			resultStr.replace(0, resultStr.length(), result.getText().toString());
			labelResult.setText(getString(R.string.helpMode));
			result.setText("");
		} else { // aus, zurück auf Normalbetrieb mit alter Anzeige
			labelResult.setText(getString(R.string.label_result));
			result.setText(resultStr);
		}
	}

	// Messages

	private void toastMsg(String msg, int frequency) {
		// Shows the message frequency times in a row, so 2 keeps it on screen about twice as long
		// and 0 or less shows nothing.
		Toast toast;
		while (frequency > 0) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			frequency--;
		}
	}

	// Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the items handled here; any other item goes to the superclass, whose
		// answer is returned.
		boolean handled = true;
		String colon = getString(R.string.colon);
		String helpPre = getString(R.string.helpPre);
		switch (item.getItemId()) {
		case R.id.menuitem_help:
			helpModeSwitch();
			break;
		case R.id.menuitem_about:
			toastMsg(getString(R.string.about), 1);
			break;
		case R.id.menuitem_clear:
			if (helpMode)
				result.setText(helpPre + getString(R.string.menuitem_clear) + colon + getString(R.string.help_clear));
			else {
				source.setText("");
				result.setText("");
			}
			break;
		case R.id.menuitem_example:
			// Outside help mode only the source field gets the example; the result stays until a
			// button is pressed.
			if (helpMode)
				result.setText(helpPre + getString(R.string.menuitem_example) + colon
						+ getString(R.string.help_example));
			else
				source.setText(R.string.example_text);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	// Methoden

	private void reverseChars() {
		// Trims first so outer whitespace does not reappear at the other end; " abc " gives "cba".
		resultStr.replace(0, resultStr.length(), source.getText().toString().trim());
		result.setText(resultStr.reverse());
	}

    /**
     * Reverses the order of sentences, of subclauses inside each and of words inside each
     * subclause, with separators reversed along as their own pieces: "Hi you. Go." becomes ". Go.
     * you Hi".
     */
    public void reverseWords_neu(View view) {
		try {
			resultStr.delete(0, resultStr.length());
			// The appended space lets a final terminator match [.!?]\s+ and be split off like the
			// others.
			Vector<String> sentences = getStringSequences(source.getText().toString() + " ", sentenceTerminators, true);
			for (int idxSs = sentences.size() - 1; idxSs >= 0; idxSs--) {
				Vector<String> subclauses = getStringSequences(sentences.elementAt(idxSs), subclauseTerminators, true);
				for (int idxSc = subclauses.size() - 1; idxSc >= 0; idxSc--) {
					Vector<String> words = getStringSequences(subclauses.elementAt(idxSc), wordTerminators, true);
					for (int idxW = words.size() - 1; idxW >= 0; idxW--) {
						resultStr.append(words.elementAt(idxW));
					}
				}
			}

			result.setText(resultStr);
		} catch (Exception e) {
			toastMsg(getString(R.string.unknownException) + getString(R.string.colon) + e.getMessage(), 2);
		}
	}

	private void reverseWords() {
		resultStr.delete(0, resultStr.length());
		// splitToWords turns each space into an empty token and cuts punctuation off into its own
		// token: "ab cd" gives ab, "", cd, rebuilt as "cd ab".
		String[] sequences = splitToWords(source.getText().toString().trim());
		for (int i = sequences.length - 1; i >= 0; i--)
			resultStr.append(sequences[i].isEmpty() ? " " : sequences[i]);
		result.setText(resultStr);
	}

	private void reverseSentences() {
		try {
			resultStr.delete(0, resultStr.length());
			// With separate false each piece is a sentence with its terminator and the following
			// whitespace: "Hi. Yo." plus the space gives "Hi. " and "Yo. ", reassembled as "Yo.
			// Hi. ".
			Vector<String> sequences = getStringSequences(source.getText().toString() + " ", sentenceTerminators,
					false);
			for (int idxA = sequences.size() - 1; idxA >= 0; idxA--)
				resultStr.append(sequences.elementAt(idxA));
			result.setText(resultStr);
		} catch (Exception e) {
			toastMsg(getString(R.string.unknownException) + getString(R.string.colon) + e.getMessage(), 2);
		}
	}

	// Mix

	private void mixChars() {
		// normalize collapses whitespace, removes spaces before , ; . ! ? : and trims, so the
		// output can differ from the source in spacing too.
		String text = normalize(source.getText().toString(), changeBefore);
		mixChars(text);
		result.setText(resultStr);
	}

	/**
	 * text is only read to find word bounds; swaps stay inside one word, so positions in text and
	 * resultStr keep matching.
	 */
	private void mixChars(String text) {
		resultStr.replace(0, resultStr.length(), text);
		int idxDel = -1;
		int posAnf;
		// Repeats until no letter follows the last delimiter; a start past the end also makes
		// findOneOf return -1.
		do {
			posAnf = findOneOf(text, letters, idxDel + 1); // Wortanfang nach dem letzten Trennzeichen
			if (posAnf >= 0) { // gefunden
				idxDel = findOneOf(text, delimiters, posAnf);
				// A word running to the end of the text ends at its length.
				if (idxDel < 0)
					idxDel = resultStr.length();
				// Only characters strictly between a word's first and last are shuffled: "Hello"
				// at 0 with the delimiter at 5 gives range 1..3, so H and o stay; with one or two
				// letters from exceeds to and nothing moves.
				mixSequence(resultStr, posAnf + 1, idxDel - 2);
			}
		} while (posAnf >= 0);
	}

	private void mixWords() {
		try {
			resultStr.delete(0, resultStr.length());
			Vector<String> sentences = getStringSequences(source.getText().toString() + " ", sentenceTerminators, true);
			for (int idxS = 0; idxS < sentences.size(); idxS++) { // sentences
				Vector<String> subclauses = getStringSequences(sentences.elementAt(idxS), subclauseTerminators, true);
				for (int idxSc = 0; idxSc < subclauses.size(); idxSc++) { // subclauses
					Vector<String> words = getStringSequences(subclauses.elementAt(idxSc), wordTerminators, true);
					// Skipping the first and last piece keeps the first and last word of each
					// subclause in place. In "Hello big world" the pieces are Hello, space, big,
					// space, world, and big can only swap with itself.
					for (int idxW = 1; idxW < words.size() - 1; idxW++) { // words
						if (!words.elementAt(idxW).matches("\\s*")) { // nur Wörter, keine
																		// reinen Trennzeichen
							int idxW1; // zufälliges Wort als Tauschpartner suchen
							// Whitespace-only pieces are never chosen; the loop ends because idxW
							// itself qualifies.
							do {
								idxW1 = random(1, words.size() - 2);
							} while (words.elementAt(idxW1).matches("\\s*"));
							// swap
							String temp = words.elementAt(idxW);
							words.set(idxW, words.elementAt(idxW1));
							words.set(idxW1, temp);
						}
					}
					for (int idxW = 0; idxW < words.size(); idxW++)
						resultStr.append(words.elementAt(idxW));
				}
			}
			result.setText(resultStr);
		} catch (Exception e) {
			toastMsg(getString(R.string.unknownException) + getString(R.string.colon) + e.getMessage(), 2);
		}
	}

	private void mixSentences() {
		try {
			resultStr.delete(0, resultStr.length());
			Vector<String> sequences = getStringSequences(source.getText().toString() + " ", sentenceTerminators, false);
			// The first and last sentence stay in place and every other non-blank sentence swaps
			// with a random partner from the same inner range.
			for (int idxA = 1; idxA < sequences.size() - 1; idxA++) {
				if (!sequences.elementAt(idxA).matches("\\s*")) { // nicht
																	// einzelnes
																	// Trennzeichen
					int idxB;
					do {
						idxB = random(1, sequences.size() - 2);
					} while (sequences.elementAt(idxB).matches("\\s*"));
					// swap
					String temp = sequences.elementAt(idxA);
					sequences.set(idxA, sequences.elementAt(idxB));
					sequences.set(idxB, temp);
				}
			}
			for (int idxA = 0; idxA < sequences.size(); idxA++)
				resultStr.append(sequences.elementAt(idxA));
			result.setText(resultStr);
		} catch (Exception e) {
			toastMsg(getString(R.string.unknownException) + getString(R.string.colon) + e.getMessage(), 2);
		}
	}

	// Suchen

	private boolean is_in(char c, String stock) { // c ist Teil des Strings
													// stock
		int n = stock.length();
		// Linear scan, equal in result to stock.indexOf(c) >= 0.
		int i = 0;
		while (i < n && c != stock.charAt(i))
			i++;
		return i < n;
	}

	/**
	 * Returns the first index at or after first whose character is in stock, or -1 if there is
	 * none or first is at or past the end: findOneOf("ab, c", delimiters, 0) is 2.
	 */
	private int findOneOf(String text, final String stock, int first) {
		// findOneOf durchsucht text, nicht stock!
		int n = text.length();
		int i = first;
		while (i < n && !is_in(text.charAt(i), stock))
			i++;
		if (i >= n)
			i = -1;
		return i;
	}

	// Sonstiges

	private String[] splitToWords(String source) { // Besonderheit: Ungewöhnliche
													// Leerzeichenfolgen
													// innerhalb eines Wortes
													// (mitten, nicht vorn oder
													// hinten) werden beim
													// Vertauschen beibehalten
		String punctuation = ".!?,;:\"'\n";
		// Works on workStr: the first loop turns space runs into NULs, the second puts NULs around
		// punctuation that touches a NUL or a string end, and the split on NUL yields words,
		// punctuation and one empty token per original space.
		StringBuilder toMark = new StringBuilder();
		StringBuilder workStr = new StringBuilder(source);
		StringBuilder marks = new StringBuilder();
		int numSpaces = 0;

		// mehrere Leerzeichen codieren
		for (int i = 0; i < workStr.length(); i++) {
			if (workStr.charAt(i) == ' ')
				numSpaces++;
			else if (numSpaces > 0) {
				marks.replace(0, marks.length(), twoNulls);
				numSpaces--;
				while (numSpaces > 0) {
					marks.append(nullChar);
					numSpaces--;
				}
				// marks holds n+1 NULs for a run of n spaces, so the range i - n .. i covers
				// exactly that run; the current character moves to i + 1 and is revisited as a
				// non-space with numSpaces 0.
				workStr.replace(i - marks.length() + 1, i, marks.toString());
			}
		}

		// marks setzen
		for (int loop = 0; loop < 2; loop++)
			// zweimal laufen
			for (int i = punctuation.length() - 1; i >= 0; i--) {
				// A one-character string is skipped; the end case would otherwise read the
				// character before position 0.
				if (workStr.length() <= 1)
					continue;
				// The whole scan runs twice because punctuation next to other punctuation may only
				// qualify after its neighbour got a NUL: "a !?b" needs the second pass to split ?
				// from b.
				toMark.replace(0, toMark.length(), Character.toString(punctuation.charAt(i)));
				int pos = 0;

				while ((pos >= 0) && (pos < workStr.length())) {
					pos = workStr.indexOf(toMark.toString(), pos);
					if (pos >= 0) {
						// vorn
						if ((pos == 0) && (workStr.length() > 1)) {
							// At the start a NUL after the punctuation separates it from the
							// following word, unless one is already there.
							if (workStr.charAt(1) != nullChar)
								workStr.insert(++pos, nullChar);
						}
						// hinten
						else if ((pos == workStr.length() - 1) && (workStr.charAt(pos - 1) != nullChar))
							workStr.insert(pos++, nullChar);
						// mitten
						else if (pos > 0) {
							// In the middle a NUL goes only on the side facing a word when the
							// other side already has one; with letters on both sides, as in "3.5"
							// or "don't", the punctuation stays inside its word.
							if ((workStr.charAt(pos - 1) == nullChar) && (pos < workStr.length() - 1)
									&& (workStr.charAt(pos + 1) != nullChar))
								workStr.insert(++pos, nullChar);
							else if (pos < workStr.length() - 1)
								if (((workStr.charAt(pos + 1) == nullChar) && (workStr.charAt(pos - 1) != nullChar)))
									workStr.insert(pos++, nullChar);
						}
						// pos now sits on the punctuation itself, past any inserted NUL, so this
						// step moves beyond it and indexOf cannot find the same one again.
						pos++;
					}
				}
			}

		// split drops trailing empty strings; an empty input still yields one empty token, which
		// reverseWords turns into a single space.
		return workStr.toString().split(nullString);
	}

	/**
	 * Below API level 11 the older text ClipboardManager is used, otherwise a plain-text ClipData
	 * becomes the primary clip; empty text copies nothing.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void copyToClipboard(TextView tv) {
		String copyText = tv.getText().toString();
		if (!copyText.isEmpty())
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(copyText);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Aus Textmixer", copyText);
				clipboard.setPrimaryClip(clip);
			}
	}


	// Rest MIX:
	int random(int min, int max) {
		// Returns min..max inclusive, but rounding gives the ends half the weight: random(1, 3)
		// yields 1, 2, 3 with chances 1/4, 1/2, 1/4; equal bounds return min.
		return (int) (Math.round(Math.random() * (max - min)) + min);
	}

	/**
	 * With separate true the text before a match and the match itself are separate entries; with
	 * false they form one entry ending with the match. Empty pieces, such as the end-of-input
	 * match, are skipped, and text after the last match is kept only because each pattern here can
	 * match at $. The listed exceptions show a toast, any other Throwable is swallowed, and the
	 * pieces collected so far are returned.
	 */
	private Vector<String> getStringSequences(String source, String seperatePattern, boolean separate) {
		// behält Begrenzungen, separate true|false = zwischen diesen trennen?
		Vector<String> sequences = new Vector<String>();
		try {
			try {
				Pattern pattern = Pattern.compile(seperatePattern);
				Matcher matcher = pattern.matcher(source);
				// start is the end of the previous match, so each piece begins where the last
				// stopped.
				for (int start = 0; matcher.find(); start = matcher.end()) {
					if (separate) {
						if ((matcher.start() - start) > 0)
							sequences.add(source.substring(start, matcher.start()));
						if ((matcher.end() - matcher.start()) > 0)
							sequences.add(source.substring(matcher.start(), matcher.end()));
					} else {
						if ((matcher.end() - start) > 0)
							sequences.add(source.substring(start, matcher.end()));
					}
				}
			} catch (IllegalStateException e) {
				toastMsg(getString(R.string.illegalStateException) + getString(R.string.colon) + e.getMessage(), 2);
			} catch (PatternSyntaxException e) {
				toastMsg(getString(R.string.patternSyntaxException) + getString(R.string.colon) + e.getMessage(), 2);
			} catch (IndexOutOfBoundsException e) {
				toastMsg(getString(R.string.indexOutOfBoundsException) + getString(R.string.colon) + e.getMessage(), 2);
			}
		} catch (Throwable e) {
		}
		return sequences;
	}

	/**
	 * Applies each replacement in array order, then trims: with changeBefore, "a  ,b " becomes "a
	 * ,b " and then "a,b ", trimmed to "a,b".
	 */
	private String normalize(String str, String[][] toReplace) { // z.B.
																	// mehrfache
																	// Leerzeichen
																	// filtern
		for (int pos = 0; pos < toReplace.length; pos++)
			str = str.replaceAll(toReplace[pos][0], toReplace[pos][1]);
		return str.trim();
	}

	/**
	 * Both bounds are clamped to valid indices, then every position in from..to swaps with a
	 * random one in the same range; if from exceeds to nothing moves.
	 */
	private void mixSequence(StringBuilder sb, int from, int to) {
		int pos1, pos2;
		int maxLength = sb.length() - 1;
		from = limitInt(from, 0, maxLength);
		to = limitInt(to, 0, maxLength);
		for (pos1 = from; pos1 <= to; pos1++) {
			pos2 = random(from, to);
			swapChar(sb, pos1, pos2);
		}
	}

	/**
	 * Clamps val into from..to, lower bound checked first: limitInt(-2, 0, 4) is 0, limitInt(9, 0,
	 * 4) is 4.
	 */
	private int limitInt(int val, int from, int to) {
		if (val < from)
			val = from;
		else if (val > to)
			val = to;
		return val;
	}

	/**
	 * Swaps two characters in place; equal positions leave sb unchanged.
	 */
	private void swapChar(StringBuilder sb, int pos1, int pos2) {
		char c1 = sb.charAt(pos1);
		sb.setCharAt(pos1, sb.charAt(pos2));
		sb.setCharAt(pos2, c1);
	}

}
