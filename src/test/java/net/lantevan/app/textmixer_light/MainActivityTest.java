/*
 * Exercises MainActivity under Robolectric: each test gets a freshly set-up activity, types into
 * the source field, clicks buttons or fires options-menu items, and then reads TextViews, the
 * clipboard service and the toast shadow. Every click and menu action idles the main looper, so
 * any posted work has run before the assertions. The mode is chosen by clicking the mode button
 * from its starting mode: 0 is characters, 1 is words and 2 is sentences. The randomized mix tests
 * check the same invariants on every run and require only that at least one run changed the text.
 */
package net.lantevan.app.textmixer_light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Drives MainActivity, started as the launcher starts it, through its views and menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A single shuffle may give back the original order, so each mix test clicks up to this many
     * times and fails only if no run changed anything.
     */
    private static final int TRIES = 60;

    /**
     * The controller is kept so tests can pause, resume and recreate the activity; after recreate,
     * activity must be fetched again from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() carries the activity through create, start and resume until it is visible, so
        // views and the options menu exist before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Help mode is static and outlives an activity; a test that ended in it must not leak it.
        if (text(R.id.labelResult).equals(activity.getString(R.string.helpMode)))
            menu(R.id.menuitem_help);
    }

    @Test
    public void startShowsViewsActionBarAndMenu() {
        int[] views = { R.id.sourceEdit, R.id.labelResult, R.id.resultView, R.id.sourceToClipboardButton,
                R.id.modeButton, R.id.reverseButton, R.id.mixButton, R.id.resultToClipboardButton };
        for (int id : views)
            assertTrue(activity.findViewById(id).isShown());
        assertTrue(activity.getSupportActionBar().isShowing());
        Menu menu = optionsMenu();
        // Exactly four entries: help, example, clear and about; an added item breaks this count.
        assertEquals(4, menu.size());
        assertEquals(activity.getString(R.string.menuitem_help), menu.findItem(R.id.menuitem_help).getTitle());
        assertEquals(activity.getString(R.string.menuitem_example), menu.findItem(R.id.menuitem_example).getTitle());
        assertEquals(activity.getString(R.string.menuitem_clear), menu.findItem(R.id.menuitem_clear).getTitle());
        assertEquals(activity.getString(R.string.menuitem_about), menu.findItem(R.id.menuitem_about).getTitle());
    }

    @Test
    public void modeButtonCyclesModes() {
        // The cycle order chars, words, sentences, chars is what setMode relies on when it counts
        // clicks.
        assertEquals(activity.getString(R.string.mode_chars), text(R.id.modeButton));
        click(R.id.modeButton);
        assertEquals(activity.getString(R.string.mode_words), text(R.id.modeButton));
        click(R.id.modeButton);
        assertEquals(activity.getString(R.string.mode_sentences), text(R.id.modeButton));
        click(R.id.modeButton);
        assertEquals(activity.getString(R.string.mode_chars), text(R.id.modeButton));
    }

    @Test
    public void reverseCharactersTrimsAndReverses() {
        // The leading and trailing spaces are dropped before reversing, so "Hello world" becomes
        // "dlrow olleH" with no spaces at either end.
        type("  Hello world ");
        click(R.id.reverseButton);
        assertEquals("dlrow olleH", text(R.id.resultView));
    }

    @Test
    public void reverseWordsSplitsPunctuationAndKeepsSpaceRuns() {
        // Tokens are "Hello", ",", "  ", "big", " ", "world" and "."; reversing their order gives
        // ".world big  ,Hello", so the comma is its own token and the double space stays whole.
        setMode(1);
        type("Hello,  big world.");
        click(R.id.reverseButton);
        assertEquals(".world big  ,Hello", text(R.id.resultView));
    }

    @Test
    public void reverseSentencesKeepsTerminators() {
        setMode(2);
        type("One is here. Two is there! Three");
        click(R.id.reverseButton);
        // The unterminated "Three" moves to the front, and every output sentence is followed by
        // one space, including the last one.
        assertEquals("Three Two is there! One is here. ", text(R.id.resultView));
    }

    @Test
    public void mixCharactersNormalizesAndShufflesInnerLetters() {
        type("Mixing  the   letters , of wonderful words ; an ant !");
        // Normalizing collapses runs of spaces to one space and removes spaces before punctuation.
        String normalized = "Mixing the letters, of wonderful words; an ant!";
        boolean moved = false;
        for (int i = 0; i < TRIES; i++) {
            click(R.id.mixButton);
            String mixed = text(R.id.resultView);
            // Masking every letter with "_" compares word lengths, spaces and punctuation with the
            // normalized text while ignoring the order of letters.
            assertEquals(normalized.replaceAll("\\p{L}", "_"), mixed.replaceAll("\\p{L}", "_"));
            String[] original = normalized.split("\\P{L}+");
            // The layouts match, so splitting on runs of non-letters lines the words up by index.
            String[] shuffled = mixed.split("\\P{L}+");
            for (int w = 0; w < original.length; w++)
                assertOnlyInnerMoved(original[w].split(""), shuffled[w].split(""));
            moved |= !mixed.equals(normalized);
        }
        assertTrue(moved);
    }

    @Test
    public void mixCharactersMovesSecondLetterOfWordsBeginningWithU() {
        type("Ulrich Unterwasser");
        boolean moved = false;
        for (int i = 0; i < TRIES && !moved; i++) {
            click(R.id.mixButton);
            String mixed = text(R.id.resultView);
            // Index 1 is the "l" of "Ulrich" and index 8 is the "n" of "Unterwasser"; a change at
            // either one means a letter right after the capital U moved.
            moved = mixed.charAt(1) != 'l' || mixed.charAt(8) != 'n';
        }
        assertTrue(moved);
    }

    @Test
    public void mixWordsShufflesInnerWordsOfEachSubclause() {
        setMode(1);
        String[] subclauses = { "one two three four five", "six seven eight nine ten",
                "alpha beta gamma delta epsilon" };
        type(subclauses[0] + ", " + subclauses[1] + " - " + subclauses[2] + ".");
        boolean moved = false;
        for (int i = 0; i < TRIES; i++) {
            click(R.id.mixButton);
            String mixed = text(R.id.resultView);
            // The period is followed by a space in the output, so the final two characters are
            // stripped before splitting.
            assertTrue(mixed.endsWith(". "));
            String[] parts = mixed.substring(0, mixed.length() - 2).split(", | - ");
            // Three parts means both separators, ", " and " - ", stayed where they were.
            assertEquals(3, parts.length);
            for (int s = 0; s < 3; s++) {
                assertOnlyInnerMoved(subclauses[s].split(" "), parts[s].split(" "));
                moved |= !parts[s].equals(subclauses[s]);
            }
        }
        assertTrue(moved);
    }

    @Test
    public void mixSentencesShufflesInnerSentences() {
        setMode(2);
        String[] sentences = { "First one. ", "Second one! ", "Third one? ", "Fourth one. ", "Last one. " };
        // Trimming drops the last sentence's space from the input, while each output sentence ends
        // with a space again, so the pieces match the array entries.
        type(String.join("", sentences).trim());
        boolean moved = false;
        for (int i = 0; i < TRIES; i++) {
            click(R.id.mixButton);
            String mixed = text(R.id.resultView);
            // The lookbehind split keeps each terminator and space on its own piece, so the pieces
            // compare one-for-one with the sentence strings.
            assertOnlyInnerMoved(sentences, mixed.split("(?<=[.!?] )"));
            moved |= !mixed.equals(String.join("", sentences));
        }
        assertTrue(moved);
    }

    @Test
    public void copyTextCopiesAndToastsButNotWhenEmpty() {
        type("");
        click(R.id.sourceToClipboardButton);
        assertFalse(clipboard().hasPrimaryClip());
        // This depends on each test starting with no clip and no toast shown.
        assertEquals(0, ShadowToast.shownToastCount());

        type("Some text");
        click(R.id.sourceToClipboardButton);
        assertEquals("Some text", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.sourceCopiedToClipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyResultCopiesAndToastsButNotWhenEmpty() {
        // Clearing first makes the result view empty before the copy is tried.
        menu(R.id.menuitem_clear);
        click(R.id.resultToClipboardButton);
        assertFalse(clipboard().hasPrimaryClip());
        assertEquals(0, ShadowToast.shownToastCount());

        type("abc");
        click(R.id.reverseButton);
        click(R.id.resultToClipboardButton);
        assertEquals("cba", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.resultCopiedToClipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpModeShowsHelpInsteadOfActingAndRestoresResult() {
        type("abc");
        click(R.id.reverseButton);
        menu(R.id.menuitem_help);
        assertEquals(activity.getString(R.string.helpMode), text(R.id.labelResult));
        assertEquals("", text(R.id.resultView));

        // In help mode each control writes its help text into the result view instead of acting.
        click(R.id.sourceToClipboardButton);
        assertHelp(R.string.button_sourceToClipboard, R.string.help_sourceToClipboard);
        click(R.id.resultToClipboardButton);
        assertHelp(R.string.button_resultToClipboard, R.string.help_resultToClipboard);
        click(R.id.reverseButton);
        assertHelp(R.string.button_reverse, R.string.help_reverse);
        click(R.id.mixButton);
        assertHelp(R.string.button_mix, R.string.help_mix);
        click(R.id.modeButton);
        assertHelp(R.string.mode_chars, R.string.help_chars);
        menu(R.id.menuitem_clear);
        assertHelp(R.string.menuitem_clear, R.string.help_clear);
        menu(R.id.menuitem_example);
        assertHelp(R.string.menuitem_example, R.string.help_example);
        // The source, the mode and the clipboard are unchanged, which shows that clear, example,
        // the mode button and the copy button did nothing while help was on.
        assertEquals("abc", text(R.id.sourceEdit));
        assertEquals(activity.getString(R.string.mode_chars), text(R.id.modeButton));
        assertFalse(clipboard().hasPrimaryClip());

        // Leaving help mode restores the result label and the "cba" shown before help was entered.
        menu(R.id.menuitem_help);
        assertEquals(activity.getString(R.string.label_result), text(R.id.labelResult));
        assertEquals("cba", text(R.id.resultView));
    }

    @Test
    public void helpForModeButtonFollowsCurrentMode() {
        setMode(1);
        menu(R.id.menuitem_help);
        click(R.id.modeButton);
        assertHelp(R.string.mode_words, R.string.help_words);
        // Outside help mode the click advances the mode from words to sentences, so the next help
        // click shows the sentences help.
        menu(R.id.menuitem_help);
        click(R.id.modeButton);
        menu(R.id.menuitem_help);
        click(R.id.modeButton);
        assertHelp(R.string.mode_sentences, R.string.help_sentences);
        // The test leaves help mode so that it does not carry over to the next test.
        menu(R.id.menuitem_help);
    }

    @Test
    public void aboutShowsToast() {
        menu(R.id.menuitem_about);
        assertEquals(activity.getString(R.string.about), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTextAndResult() {
        type("abc");
        click(R.id.reverseButton);
        menu(R.id.menuitem_clear);
        assertEquals("", text(R.id.sourceEdit));
        assertEquals("", text(R.id.resultView));
    }

    @Test
    public void examplePutsExampleText() {
        menu(R.id.menuitem_example);
        assertEquals(activity.getString(R.string.example_text), text(R.id.sourceEdit));
    }

    @Test
    public void textsSurvivePauseResumeAndRecreation() {
        type("abc");
        click(R.id.reverseButton);
        controller.pause().resume();
        assertEquals("abc", text(R.id.sourceEdit));
        assertEquals("cba", text(R.id.resultView));

        menu(R.id.menuitem_help);
        click(R.id.mixButton);
        // After recreation the source text, help mode and the help text shown all survive, and
        // leaving help still brings back the earlier result "cba".
        controller.recreate();
        activity = controller.get();
        assertEquals("abc", text(R.id.sourceEdit));
        assertEquals(activity.getString(R.string.helpMode), text(R.id.labelResult));
        assertEquals(help(R.string.button_mix, R.string.help_mix), text(R.id.resultView));
        menu(R.id.menuitem_help);
        assertEquals("cba", text(R.id.resultView));
    }

    @Test
    public void reverseWordsNeuReversesSentencesSubclausesAndWords() {
        type("One two, three. Four five");
        // The method is called directly, with the reverse button passed as its view.
        activity.reverseWords_neu(activity.findViewById(R.id.reverseButton));
        // Sentences, subclauses and words are all reversed; "Four five" becomes " five Four",
        // which starts with a space.
        assertEquals(" five Four. three, two One", text(R.id.resultView));
    }

    // Helpers

    private void setMode(int mode) {
        // Counts clicks from the characters mode, so it is correct only on a fresh activity.
        for (int i = 0; i < mode; i++)
            click(R.id.modeButton);
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(String text) {
        ((TextView) activity.findViewById(R.id.sourceEdit)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu optionsMenu() {
        // The action bar is AppCompat's toolbar; its menu is the one the activity filled.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private void menu(int id) {
        // performIdentifierAction returns false when no item with that id handled the call, so a
        // missing item fails here.
        assertTrue(optionsMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The help text is helpPre, then the control's name, then colon, then its help string.
     */
    private String help(int name, int help) {
        return activity.getString(R.string.helpPre) + activity.getString(name) + activity.getString(R.string.colon)
                + activity.getString(help);
    }

    private void assertHelp(int name, int help) {
        assertEquals(help(name, help), text(R.id.resultView));
    }

    /** Mixing moves only the inner items: the first and last stay, and no item is lost. */
    private static void assertOnlyInnerMoved(String[] original, String[] mixed) {
        assertEquals(original[0], mixed[0]);
        assertEquals(original[original.length - 1], mixed[mixed.length - 1]);
        // Clones are sorted because callers reuse their arrays across loop runs, and sorting those
        // arrays in place would change later comparisons. Equal sorted arrays mean the same items
        // with the same counts, so "wonderful" against "wdnoefrul" passes: both keep "w" first and
        // "l" last.
        String[] sortedOriginal = original.clone();
        String[] sortedMixed = mixed.clone();
        Arrays.sort(sortedOriginal);
        Arrays.sort(sortedMixed);
        assertArrayEquals(sortedOriginal, sortedMixed);
    }
}
