/*
 * Checks the game's rules directly against the same running Quiz, using the host's record store,
 * resources and fonts. A single Quiz is started once for the class; sessionWithUnanswered writes a
 * progress record into the store, then builds a QuizSession that reads it, so each rule test sets
 * its own starting progress. The tests cover question loading and selection, the settings store,
 * answer shuffling, text wrapping and menu choice rules.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, run inside the real Quiz MIDlet so that the record store, the
 * resources and the fonts are the host's.
 */
public class QuizRulesTest {
    /**
     * Set once in startQuiz and passed to every QuizSession, so all tests share its store.
     */
    static Quiz quiz;

    @BeforeClass
    public static void startQuiz() throws InterruptedException {
        quiz = QuizJobsTest.start();
    }

    /** Saves progress with every question answered but those from first, count long. */
    static QuizSession sessionWithUnanswered(int first, int count) {
        // One byte per question, 1 for answered and 0 for unanswered, set i taking indices i*100
        // to i*100+99; first 91 with count 109 leaves 9 open in set 0 and all of set 1.
        byte[] results = new byte[800];
        Arrays.fill(results, (byte) 1);
        Arrays.fill(results, first, first + count, (byte) 0);
        SettingsStore.save(results, "quiz_results");
        return new QuizSession(quiz);
    }

    static int answeredIn(int set) {
        byte[] results = SettingsStore.load("quiz_results");
        int answered = 0;
        // Sums the bytes, which only works while each byte is 0 or 1.
        for (int i = set * 100; i < set * 100 + 100; i++) answered += results[i];
        return answered;
    }

    /** QA7.txt ends without a newline after its last line. */
    @Test
    public void everySetLoadsAsHundredQuestionsOfThreeChoices() {
        for (int set = 0; set < 8; set++) {
            Set<String> questions = new HashSet<String>();
            for (int block = 0; block < 10; block++) {
                // Leaves exactly one block of ten open, so the round must be those ten; across the
                // ten blocks, 100 distinct questions show that each block reads different lines.
                QuizSession session = sessionWithUnanswered(set * 100 + block * 10, 10);
                assertTrue(session.selectQuestions());
                for (int i = 0; i < 10; i++) {
                    AnswerShuffler q = session.getQuestion(i);
                    assertTrue("QA" + set + ": " + q.question, q.question.endsWith("?"));
                    Set<String> choices = new HashSet<String>();
                    for (int c = 0; c < 3; c++) {
                        String choice = q.getChoice(c);
                        // A question line misread as a choice would end with "?", and a missing
                        // line would give an empty choice.
                        assertFalse("QA" + set + ": " + q.question, choice.isEmpty() || choice.endsWith("?"));
                        choices.add(choice);
                    }
                    assertEquals(q.toString(), 3, choices.size());
                    questions.add(q.question);
                }
            }
            assertEquals("QA" + set, 100, questions.size());
        }
    }

    @Test
    public void roundsTakeTenUnansweredQuestionsFromASetWithTenLeft() {
        QuizSession session = sessionWithUnanswered(300, 10);
        assertTrue(session.selectQuestions());
        session.saveResults();
        // Reaching 800 shows the round covered all ten open questions, with none repeated.
        assertEquals("ten distinct unanswered questions", 800, session.getAnsweredCount());
        assertTrue(session.isComplete());

        // Set 0 has 9 left and set 1 has 100: only set 1 may be chosen.
        session = sessionWithUnanswered(91, 109);
        // Each round comes from set 1, because set 0 has only 9 left.
        for (int round = 0; round < 5; round++) {
            assertTrue(session.selectQuestions());
        }
        session.saveResults();
        assertEquals(91, answeredIn(0));
        // Only the round selected last is saved, so set 1 gains 10 rather than 50.
        assertEquals(10, answeredIn(1));

        assertFalse("fewer than 10 unanswered", sessionWithUnanswered(700, 9).selectQuestions());

        session.clearResults();
        assertEquals(0, new QuizSession(quiz).getAnsweredCount());
    }

    @Test
    public void settingsStoreKeepsTheLastValueSaved() {
        // Assumes the store has no "ruletest" record when the test starts.
        assertFalse(SettingsStore.exists("ruletest"));
        SettingsStore.saveInt(300, "ruletest");
        assertTrue(SettingsStore.exists("ruletest"));
        SettingsStore.saveInt(-2, "ruletest");
        assertEquals(-2, SettingsStore.toInt(SettingsStore.load("ruletest")));
        assertEquals(0, SettingsStore.toInt(null));
        // A three-byte array reads as 0, the same as no record.
        assertEquals(0, SettingsStore.toInt(new byte[] { 1, 2, 3 }));
    }

    @Test
    public void shuffleIsAPermutationAndTracksTheCorrectAnswer() throws InterruptedException {
        AnswerShuffler q = new AnswerShuffler();
        // Choice 0 holds the correct answer before any shuffle, and indexOfCorrect follows it
        // afterwards.
        q.setChoice(0, "right");
        q.setChoice(1, "wrong one");
        q.setChoice(2, "wrong two");
        for (int i = 0; i < 20; i++) {
            q.resetOrder();
            q.shuffle();
            assertEquals(new HashSet<String>(Arrays.asList("right", "wrong one", "wrong two")),
                    new HashSet<String>(Arrays.asList(q.getChoice(0), q.getChoice(1), q.getChoice(2))));
            assertEquals("right", q.getChoice(q.indexOfCorrect()));
            Thread.sleep(3);
        }
    }

    @Test
    public void wrapTextKeepsLinesWithinTheWidthAndHyphenatesLongWords() {
        BitmapFont font = Theme.normalFont;
        // An 80-pixel width forces several lines, and the long word, too wide for any line, is
        // split with a hyphen.
        String wrapped = font.wrapText("How many pints are there in a UK gallon? Antidisestablishmentarianism", 80);
        Vector lines = BitmapFont.splitString("\n", wrapped);
        assertTrue(wrapped, lines.size() > 3);
        for (Object line : lines) {
            assertTrue(line + " in " + wrapped, font.stringWidth((String) line) <= 80);
        }
        assertTrue(wrapped, wrapped.contains("Antidisestab-\n"));
        // Empty pieces between separators are kept, but the piece after the last separator, here a
        // single space, is not returned.
        assertEquals(Arrays.asList("a", "", "b"), BitmapFont.splitString(",", "a,,b, "));
    }

    @Test
    public void menuChoicesAreRadioAndTheHighlightStaysWithinThem() {
        // A standalone menu: unlike the main menu its highlight does not wrap, so four DOWN
        // presses from 1 stop at 2 and four UP presses stop at 0.
        MenuScreen menu = new MenuScreen();
        menu.addChoice("Novice");
        menu.addChoice("Expert");
        menu.addChoice("Time Limit");
        menu.keyReleased(QuizJobsTest.FIRE);
        assertEquals(0, menu.getFirstCheckedIndex());
        menu.keyReleased(QuizJobsTest.DOWN);
        menu.keyReleased(QuizJobsTest.FIRE);
        assertEquals("one choice checked at a time", 1, menu.getFirstCheckedIndex());
        for (int i = 0; i < 4; i++) menu.keyReleased(QuizJobsTest.DOWN);
        menu.keyReleased(QuizJobsTest.FIRE);
        assertEquals(2, menu.getSelectedIndex());
        for (int i = 0; i < 4; i++) menu.keyReleased(QuizJobsTest.UP);
        menu.keyReleased(QuizJobsTest.FIRE);
        assertEquals(0, menu.getSelectedIndex());
    }
}
