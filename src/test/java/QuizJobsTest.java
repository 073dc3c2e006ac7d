/*
 * Drives the Quiz MIDlet through each player job by launching it under the MicroEmulator headless
 * host, then feeding key codes to whichever screen is current. splash and start launch and wait
 * for the game, press runs a key on the host's event thread and blocks until it has run, and open,
 * choose, save and answer combine presses into menu moves. Private screen state is read by
 * reflection through field, text and title. The static printed buffer collects what the game
 * writes to System.out between capture and restoreOut, and count uses it to tell how often a sound
 * was requested.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job of shared/JOBS.md, each through the real Quiz MIDlet started in MicroEmulator's
 * headless mode, pressing keys on the screen shown as a player does.
 */
public class QuizJobsTest {
    /**
     * Key codes handed straight to each screen's keyReleased; LEFT and RIGHT act as the two soft
     * keys, whose effect depends on the screen.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT = -6, RIGHT = -7;

    /**
     * Kept per test instance so restoreOut can undo the System.out swap made by capture.
     */
    final PrintStream stdout = System.out;
    /**
     * Shared by every start: splash empties it, and count searches whatever was printed since.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /**
     * Polls every 20 ms and fails the test once 20 seconds pass with the condition still false.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * The screen is taken when shown is called, so a screen field that is still null then never
     * matches and the wait times out.
     */
    static void shown(Quiz quiz, Displayable screen) throws InterruptedException {
        waitFor(String.valueOf(screen), () -> screen != null && quiz.display.getCurrent() == screen);
    }

    /** Starts Quiz in the host with an empty record store and returns it at the splash. */
    static Quiz splash() throws InterruptedException {
        printed.reset();
        // The system class loader gives the host the test's own Quiz class, which is what makes
        // the cast on the next line and the shared statics such as Theme and SettingsStore work.
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "Quiz" });
        Quiz quiz = (Quiz) org.microemu.MIDletBridge.getCurrentMIDlet();
        waitFor("splash", () -> quiz.splashCanvas != null && quiz.display.getCurrent() == quiz.splashCanvas);
        return quiz;
    }

    /** Starts Quiz and returns it at the main menu. */
    static Quiz start() throws InterruptedException {
        Quiz quiz = splash();
        // With the system class loader the host leaves Quiz's own threads without a MIDlet context,
        // and one that loads a resource before the host has registered the new MIDlet finds none:
        // such a start is tried again.
        for (int attempt = 1; attempt < 3 && (quiz.questionImage == null || Theme.normalFont.lineHeight == 0); attempt++) {
            quiz = splash();
        }
        press(quiz.splashCanvas, FIRE);
        // A final copy for the lambda, because quiz may have been reassigned by a retry.
        Quiz started = quiz;
        waitFor("main menu", () -> started.mainMenu != null && started.display.getCurrent() == started.mainMenu);
        return started;
    }

    /** Presses a key on a screen on the host's event thread, as the phone delivers keys. */
    static void press(Canvas screen, int key) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The caller blocks on the latch; it is counted down in finally so a failed reflective
        // call still releases it.
        Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                // Each of the game's screens declares keyReleased public.
                screen.getClass().getMethod("keyReleased", int.class).invoke(screen, key);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            } finally {
                done.countDown();
            }
        });
        assertTrue("key handled", done.await(20, TimeUnit.SECONDS));
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so the named field must be
            // declared there and not in a superclass.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(TextScreen screen) {
        // Every line is followed by '\n', so the text always ends with one, as the expected
        // strings below do.
        StringBuilder text = new StringBuilder();
        for (Object line : (Vector) field(screen, "lines")) text.append(line).append('\n');
        return text.toString();
    }

    static String title(MenuScreen menu) {
        return (String) field(menu, "title");
    }

    /** Moves the main menu highlight to item and opens it with fire. */
    static void open(Quiz quiz, int item) throws InterruptedException {
        shown(quiz, quiz.mainMenu);
        while (quiz.mainMenu.selected != item) press(quiz.mainMenu, DOWN);
        press(quiz.mainMenu, FIRE);
    }

    /** Checks choice k with fire, moving the highlight with up and down as needed. */
    static void choose(MenuScreen menu, int k) throws InterruptedException {
        // Fire checks the highlighted choice and then the highlight moves one step toward k; for
        // example, from 0 with k = 2 it checks 0, goes down, checks 1, goes down, then checks 2
        // and returns. Twenty tries bound the loop.
        for (int i = 0; i < 20; i++) {
            press(menu, FIRE);
            if (menu.getSelectedIndex() == k) return;
            press(menu, menu.getSelectedIndex() < k ? DOWN : UP);
        }
        fail("could not check choice " + k);
    }

    /** Opens a settings menu from the main menu, checks a choice and saves it. */
    static void save(Quiz quiz, int item, MenuScreen menu, int choice) throws InterruptedException {
        open(quiz, item);
        shown(quiz, menu);
        choose(menu, choice);
        press(menu, RIGHT);
        shown(quiz, quiz.mainMenu);
    }

    static void answer(Quiz quiz, boolean right) throws InterruptedException {
        shown(quiz, quiz.questionMenu);
        int correct = quiz.currentQuestion.indexOfCorrect();
        // With three choices, (correct + 1) % 3 is always a wrong one: correct 2 gives 0.
        choose(quiz.questionMenu, right ? correct : (correct + 1) % 3);
        press(quiz.questionMenu, RIGHT);
    }

    int count(String text) {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end is counted: "aXbX"
        // split on "X" gives three pieces, so two matches. The text is treated as a regular
        // expression.
        return printed.toString().split(text, -1).length - 1;
    }

    void capture() {
        // Autoflush makes each println land in printed immediately.
        System.setOut(new PrintStream(printed, true));
    }

    @Test
    public void startShowsSplashThenMainMenu() throws InterruptedException {
        // A first start is destroyed before capturing begins, so only the second start's output is
        // counted.
        splash().destroyApp(true);
        capture();
        Quiz quiz = start();
        // The host prints this line when asked to play MIDI, so one line means the splash sound
        // was requested once.
        assertEquals("the splash sound is asked for", 1, count("Unsupported mime-type: audio/midi"));
        assertTrue(quiz.display.getCurrent() instanceof MenuCanvas);
        waitFor("the hidden loading animation to stop", () -> field(quiz.loadingCanvas, "animThread") == null);
    }

    @Test
    public void mainMenuMovesWrapsOpensAndExits() throws InterruptedException {
        Quiz quiz = start();
        MenuCanvas menu = quiz.mainMenu;
        // From item 0, UP wraps to 6, so the main menu has seven items.
        press(menu, UP);
        assertEquals(6, menu.selected);
        press(menu, DOWN);
        assertEquals(0, menu.selected);
        // KEY_NUM8 moves down like DOWN, and KEY_NUM2 moves up like UP.
        press(menu, Canvas.KEY_NUM8);
        assertEquals(1, menu.selected);
        // LEFT opens the highlighted item, here 1, the same result screen as open(quiz, 1).
        press(menu, LEFT);
        shown(quiz, quiz.resultScreen);
        press(quiz.resultScreen, LEFT);
        shown(quiz, menu);
        press(menu, Canvas.KEY_NUM2);
        press(menu, Canvas.KEY_NUM2);
        assertEquals(6, menu.selected);
        press(menu, FIRE);
        shown(quiz, quiz.resetMenu);
        press(quiz.resetMenu, LEFT);
        shown(quiz, menu);
        // Exit is pressed on a thread of its own: a host thread that has run notifyDestroyed keeps
        // the launcher as its MIDlet, and the next start in this JVM would load its resources there.
        Thread exit = new Thread(() -> menu.keyReleased(RIGHT));
        exit.start();
        exit.join();
        assertNotSame(quiz, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void noviceRoundShowsAnswersScoresAndSavesPerfectRounds() throws InterruptedException {
        Quiz quiz = start();
        open(quiz, 0);
        shown(quiz, quiz.questionMenu);
        assertEquals("Question 1 of 10\nScore: 0", title(quiz.questionMenu));
        press(quiz.questionMenu, RIGHT);
        // RIGHT with no choice checked only raises the message; a second RIGHT hides it and stays
        // on question 1.
        assertTrue("Select An Answer shows", quiz.questionMenu.messageVisible);
        press(quiz.questionMenu, RIGHT);
        assertFalse(quiz.questionMenu.messageVisible);
        assertEquals(0, quiz.questionIndex);

        for (int i = 0; i < 10; i++) {
            // Read before answering, while currentQuestion is still the question being answered.
            String right = quiz.currentQuestion.getChoice(quiz.currentQuestion.indexOfCorrect());
            // The first answer is wrong and the other nine are right, so after answer i the score
            // is i, ending at 9.
            answer(quiz, i > 0);
            shown(quiz, quiz.answerMenu);
            assertEquals((i > 0 ? "Correct!" : "Wrong!") + "\nScore: " + i, title(quiz.answerMenu));
            // Group 0 of the answer screen holds the correct answer as word pieces, which are
            // joined with spaces for comparison.
            Vector shownAnswer = (Vector) ((Vector) field(quiz.answerMenu, "optionGroups")).elementAt(0);
            assertEquals(right, String.join(" ", shownAnswer));
            press(quiz.answerMenu, RIGHT);
        }
        shown(quiz, quiz.resultScreen);
        assertEquals("\nYou Have Scored\n\n9 out of 10\n", text(quiz.resultScreen));
        // A round of 9 out of 10 leaves the saved progress untouched.
        assertEquals(0, quiz.gameState.getAnsweredCount());

        press(quiz.resultScreen, RIGHT);
        shown(quiz, quiz.questionMenu);
        for (int i = 0; i < 10; i++) {
            answer(quiz, true);
            shown(quiz, quiz.answerMenu);
            press(quiz.answerMenu, RIGHT);
        }
        shown(quiz, quiz.resultScreen);
        assertTrue(text(quiz.resultScreen).startsWith("\nWell Done!"));
        assertEquals("Next Round", quiz.resultScreen.rightLabel);
        press(quiz.resultScreen, LEFT);
        open(quiz, 1);
        shown(quiz, quiz.resultScreen);
        // Once the perfect round is saved, the score screen reports its ten against all 800
        // questions.
        assertEquals("\nYou Have Scored\n\n10 out of 800\n", text(quiz.resultScreen));
        // A fresh QuizSession reads progress back from the record store.
        assertEquals("read back as a new start reads it", 10, new QuizSession(quiz).getAnsweredCount());
    }

    @Test
    public void expertGoesStraightOnAndIsSaved() throws InterruptedException {
        Quiz quiz = start();
        save(quiz, 4, quiz.difficultyMenu, 1);
        assertEquals(1, SettingsStore.toInt(SettingsStore.load("quizdiff")));
        // Resets the field first, so the assert proves loadSettings reads the saved value.
        quiz.difficulty = 0;
        quiz.loadSettings();
        assertEquals(1, quiz.difficulty);

        open(quiz, 0);
        for (int i = 0; i < 10; i++) {
            shown(quiz, quiz.questionMenu);
            assertEquals("Question " + (i + 1) + " of 10\nScore: " + i, title(quiz.questionMenu));
            answer(quiz, true);
            // With expert, the answer screen is never shown between questions.
            assertNotSame(quiz.answerMenu, quiz.display.getCurrent());
        }
        shown(quiz, quiz.resultScreen);
        assertTrue(text(quiz.resultScreen).startsWith("\nWell Done!"));
        assertEquals(10, quiz.gameState.getAnsweredCount());
    }

    @Test
    public void timeLimitScoresAnUnansweredQuestionWhenTimeRunsOut() throws InterruptedException {
        Quiz quiz = start();
        save(quiz, 4, quiz.difficultyMenu, 2);
        open(quiz, 0);
        shown(quiz, quiz.questionMenu);
        // The question is left unanswered, so only the countdown can move it to question 2, and
        // the score stays 0.
        waitFor("the countdown", () -> quiz.questionIndex == 1);
        assertEquals("Question 2 of 10\nScore: 0", title(quiz.questionMenu));
        press(quiz.questionMenu, LEFT);
        shown(quiz, quiz.mainMenu);
    }

    @Test
    public void soundChoiceIsSavedAndAsksForSoundsOnlyWhenOn() throws InterruptedException {
        Quiz quiz = start();
        assertTrue("sound is on at first", quiz.soundEnabled);
        save(quiz, 3, quiz.soundMenu, 1);
        assertEquals(0, SettingsStore.toInt(SettingsStore.load("quizsound")));
        // Set to the opposite value, so only loadSettings can make it false.
        quiz.soundEnabled = true;
        quiz.loadSettings();
        assertFalse(quiz.soundEnabled);

        capture();
        open(quiz, 0);
        answer(quiz, true);
        assertEquals(0, count("Unsupported mime-type"));
        // LEFT on the answer screen goes back to the main menu, where save starts.
        press(quiz.answerMenu, LEFT);
        save(quiz, 3, quiz.soundMenu, 0);
        quiz.loadSettings();
        assertTrue(quiz.soundEnabled);
        open(quiz, 0);
        answer(quiz, true);
        assertEquals(1, count("Unsupported mime-type: audio/midi"));
    }

    @Test
    public void instructionsAndAboutScrollAndGoBack() throws InterruptedException {
        Quiz quiz = start();
        open(quiz, 2);
        shown(quiz, quiz.instructionsMenu);
        for (int i = 0; i < 3; i++) press(quiz.instructionsMenu, DOWN);
        // Each DOWN scrolls the text by 30, and three UP presses bring it back to the top.
        assertEquals(-90, field(quiz.instructionsMenu, "scrollY"));
        for (int i = 0; i < 3; i++) press(quiz.instructionsMenu, UP);
        assertEquals(0, field(quiz.instructionsMenu, "scrollY"));
        press(quiz.instructionsMenu, LEFT);
        open(quiz, 5);
        shown(quiz, quiz.aboutMenu);
        press(quiz.aboutMenu, LEFT);
        shown(quiz, quiz.mainMenu);
    }

    @Test
    public void resetAsksFirstAndClearsOnlyOnYes() throws InterruptedException {
        Quiz quiz = start();
        // Saves one round of ten answered questions, which the declined reset below must keep.
        quiz.gameState.selectQuestions();
        quiz.gameState.saveResults();
        open(quiz, 6);
        shown(quiz, quiz.resetMenu);
        assertEquals("No is checked", 0, quiz.resetMenu.getSelectedIndex());
        // RIGHT while No is checked closes the menu without clearing.
        press(quiz.resetMenu, RIGHT);
        open(quiz, 6);
        press(quiz.resetMenu, LEFT);
        shown(quiz, quiz.mainMenu);
        assertEquals(10, new QuizSession(quiz).getAnsweredCount());

        open(quiz, 6);
        shown(quiz, quiz.resetMenu);
        choose(quiz.resetMenu, 1);
        press(quiz.resetMenu, RIGHT);
        assertTrue("Quiz Reset shows", quiz.resetMenu.messageVisible);
        assertEquals(0, new QuizSession(quiz).getAnsweredCount());
        press(quiz.resetMenu, RIGHT);
        shown(quiz, quiz.mainMenu);
    }

    @Test
    public void allAnsweredSaysTheGameIsCompleted() throws InterruptedException {
        Quiz quiz = start();
        while (quiz.gameState.selectQuestions()) quiz.gameState.saveResults();
        assertEquals(800, quiz.gameState.getAnsweredCount());
        open(quiz, 0);
        shown(quiz, quiz.resultScreen);
        assertTrue(text(quiz.resultScreen).contains("You have Completed"));
        // With nothing left to play, the result screen has no right label.
        assertNull(quiz.resultScreen.rightLabel);
    }
}
