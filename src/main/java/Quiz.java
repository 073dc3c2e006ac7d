/*
 * Runs the quiz application. The constructor shows an animated loading canvas and starts a thread
 * for the first pass of run. That pass loads sound, theme, the shared background image and saved
 * settings, then shows a splash canvas. Dismissing the splash reruns the thread with appState 1,
 * which builds the menu screens and shows the main menu. Main-menu commands arrive in
 * handleMenuAction and soft keys in onMenuEvent. From there a QuizThread starts a round,
 * showCurrentQuestion shows each question, checkAnswer scores it, and after ten questions
 * showRoundResult reports the score. Sound and difficulty choices are stored through SettingsStore
 * and read back at start-up.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Quiz extends MIDlet implements Runnable {

    public Display display;

    /**
     * 0 Novice, 1 Expert, 2 Time Limit, in the order of the difficulty menu choices; saved under
     * quizdiff.
     */
    public int difficulty = 0;
    /**
     * 0 until the splash is dismissed, then 1; run() reads it to pick which pass to perform.
     */
    private int appState = 0;

    public SoundManager soundPlayer;
    public boolean soundEnabled = false;

    // Indices into soundFiles / soundTypes
    public int applauseIndex = 0;
    public int laughIndex   = 1;
    public int wrongIndex   = 2;
    public int correctIndex = 3;
    public int splashIndex  = 4;

    /**
     * Paired by position with soundTypes; each play call passes the file and the type at the same
     * index.
     */
    public String[] soundFiles = {
        "/sound/applause.mid",
        "/sound/laughing.mid",
        "/sound/wrong.mid",
        "/sound/correct.mid",
        "/sound/splash.mid"
    };

    public String[] soundTypes = {
        "audio/midi", "audio/midi", "audio/midi",
        "audio/midi", "audio/midi"
    };

    public AnimatedCanvas loadingCanvas;
    public AnimatedCanvas splashCanvas;
    public MenuCanvas mainMenu;
    public TextScreen resultScreen;

    public MenuScreen questionMenu;
    public MenuScreen answerMenu;
    public MenuScreen aboutMenu;
    public MenuScreen instructionsMenu;
    public MenuScreen soundMenu;
    public MenuScreen difficultyMenu;
    public MenuScreen resetMenu;

    public QuizSession gameState;
    public AnswerShuffler currentQuestion;

    /**
     * Position within the current ten-question round, from 0 to 10; advanced before the result of
     * an answer is shown.
     */
    public int questionIndex;
    public int score;

    public QuizThread gameThread;

    public Image questionImage;

    /**
     * The loading canvas has no owner, so key presses on it are ignored. Its animation is started
     * before it is shown, and the new thread performs the first pass of run().
     */
    public Quiz() {
        this.display = Display.getDisplay(this);
        loadingCanvas = new AnimatedCanvas("/loading.png", 32, 12, 0xffffff, 3);
        loadingCanvas.setFullScreenMode(true);
        loadingCanvas.startAnimation();
        display.setCurrent(loadingCanvas);
        appState = 0;
        Thread t = new Thread(this);
        t.start();
    }

    public final void setSoundEnabled(int value) {
        int val;
        // Choice 0 is "Yes", stored as 1
        if (value == 0) {
            soundEnabled = true;
            val = 1;
        } else {
            soundEnabled = false;
            val = 0;
        }
        // A failed save is only logged; soundEnabled is already updated, so the choice still holds
        // for this session.
        try {
            SettingsStore.saveInt(val, "quizsound");
        } catch (Exception e) {
            System.out.println("sound saving exception");
        }
    }

    public final void setDifficulty(int diff) {
        try {
            // Assigned before saving, so the new difficulty applies even if saving throws.
            difficulty = diff;
            SettingsStore.saveInt(difficulty, "quizdiff");
        } catch (Exception e) {
            System.out.println("difficulty saving exception");
        }
    }

    /**
     * With no stored record, or if reading throws, sound defaults to on (1) and difficulty to
     * Novice (0). Any stored sound value other than 1 turns sound off.
     */
    public final void loadSettings() {
        int soundVal = 1;
        int diffVal  = 0;
        try {
            if (SettingsStore.exists("quizsound")) {
                soundVal = SettingsStore.toInt(SettingsStore.load("quizsound"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (SettingsStore.exists("quizdiff")) {
                diffVal = SettingsStore.toInt(SettingsStore.load("quizdiff"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundEnabled = (soundVal == 1);
        difficulty   = diffVal;
    }

    public void run() {
        // First pass shows the splash screen, second pass builds the screens
        if (appState == 0) {
            // The player and the settings must exist before the splash sound is played. If
            // question.png fails to load, questionImage stays null and every screen is built with
            // it.
            soundPlayer = new SoundManager();
            Theme.load();
            try {
                questionImage = Image.createImage("/question.png");
            } catch (Exception e) {}
            loadSettings();
            splashCanvas = new AnimatedCanvas("/splash.png");
            splashCanvas.setFullScreenMode(true);
            splashCanvas.owner = this;
            if (soundEnabled) {
                soundPlayer.playResource(soundFiles[splashIndex], soundTypes[splashIndex]);
            }
            display.setCurrent(splashCanvas);
            // Returning here leaves screen building to the second pass, after the splash is
            // dismissed.
            return;
        }

        // The splash image is dropped so it can be reclaimed before the screens are allocated.
        if (splashCanvas != null) {
            splashCanvas.releaseImage();
            splashCanvas = null;
            System.gc();
        }

        // Choice 0 is No, so setSelectedIndex(0) in handleMenuAction makes No the default each
        // time this screen opens.
        resetMenu = new MenuScreen(questionImage);
        resetMenu.setTitle("Reset Quiz");
        resetMenu.setText("This will clear your current progress, " +
                "are you sure you want to reset the quiz?");
        resetMenu.addChoice("No");
        resetMenu.addChoice("Yes");
        resetMenu.setSoftKeys("Cancel", "Continue");
        resetMenu.choiceListener = this;
        resetMenu.listener = this;

        soundMenu = new MenuScreen(questionImage);
        soundMenu.setTitle("Sound");
        soundMenu.setText("Enable sound?");
        soundMenu.addChoice("Yes");
        soundMenu.addChoice("No");
        soundMenu.setSelectedIndex(soundEnabled ? 0 : 1);
        soundMenu.setSoftKeys("Back", "Save");
        soundMenu.choiceListener = this;
        soundMenu.listener = this;

        difficultyMenu = new MenuScreen(questionImage);
        difficultyMenu.setTitle("Difficulty");
        difficultyMenu.setText("Game Difficulty");
        difficultyMenu.addChoice("Novice");
        difficultyMenu.addChoice("Expert");
        difficultyMenu.addChoice("Time Limit");
        // Works because choice indices 0, 1 and 2 equal the stored difficulty values.
        difficultyMenu.setSelectedIndex(difficulty);
        difficultyMenu.setSoftKeys("Back", "Save");
        difficultyMenu.choiceListener = this;
        difficultyMenu.listener = this;

        resultScreen = new TextScreen();
        resultScreen.backgroundImage = questionImage;
        resultScreen.backgroundColor = 0xffffff;
        resultScreen.owner = this;

        instructionsMenu = new MenuScreen(questionImage);
        instructionsMenu.setTitle("Instructions");
        instructionsMenu.setText(
                "The Pub Fun Quiz contains 800 questions which appear in groups of 10 which are randomly generated.\n\n" +
                "Once a group of ten has been answered correctly the questions are cleared from the database and you then move on to the next 10.\n\n" +
                "If you get a question wrong you have to start another group of 10 randomly chosen questions. The aim is to answer all the questions correctly.\n\n" +
                "There are 3 difficulty settings that can be set through the 'Difficulty' option on the main menu. The difficulty settings are:\n\n" +
                "Novice - You will be given the correct answer after each question.\n\n" +
                "Expert - The answers to each question are not given, even if you get one wrong.\n\n" +
                "Time Limit - You have 10 seconds to answer each question before the game moves onto the next one.\n\n" +
                "You can check your current score in the 'Score' section, and you can reset the game using the 'Reset' option (beware this sets your score back to 0).\n\n" +
                "The sound can be turned on or off by selecting the 'Sound' option on the main menu.\n\n" +
                "If you exit the game your current score will be saved until you come back.\n\n"
        );
        instructionsMenu.setSoftKeys("Back", null);
        instructionsMenu.listener = this;

        aboutMenu = new MenuScreen(questionImage);
        aboutMenu.setTitle("About Pub Fun Quiz");
        aboutMenu.setText(
                "This quiz is brought to you by Northwind Studios.\n\n" +
                "For more information visit www.quizmaker.example or contact us on mobile@quizmaker.example"
        );
        aboutMenu.setSoftKeys("Back", null);
        aboutMenu.listener = this;

        // Title, text and choices are filled per question by loadQuestion and showAnswerResult.
        questionMenu = new MenuScreen(questionImage);
        questionMenu.setSoftKeys("Menu", "Next Question");
        questionMenu.choiceListener = this;
        questionMenu.listener = this;

        answerMenu = new MenuScreen(questionImage);
        answerMenu.setSoftKeys("Menu", "Next Question");
        answerMenu.choiceListener = this;
        answerMenu.listener = this;

        mainMenu = new MenuCanvas(questionImage, this);
        gameState = new QuizSession(this);
        display.setCurrent(mainMenu);
        loadingCanvas.backgroundImage = questionImage;
    }

    public void startApp() {}

    /**
     * questionMenu is still null until run() has finished its second pass.
     */
    public void destroyApp(boolean unconditional) {
        if (questionMenu != null) questionMenu.stopTimer();
    }

    public void pauseApp() {}

    /**
     * Assumes run() has finished its second pass. Every return to the main menu calls stopTimer on
     * the question screen first.
     */
    public final void showMainMenu() {
        questionMenu.stopTimer();
        display.setCurrent(mainMenu);
    }

    /**
     * cmd is the main-menu position: 0 start a round, 1 overall score, 2 instructions, 3 sound, 4
     * difficulty, 5 about, 6 reset, 7 exit. Other values do nothing.
     */
    public final void handleMenuAction(int cmd) {
        switch (cmd) {
        case 0:
            score         = 0;
            questionIndex = 0;
            // Once the whole quiz is complete no round is started; a congratulations screen with
            // only a Menu key is shown instead.
            if (gameState.isComplete()) {
                resultScreen.setText("\nCongratulations\n\nYou have Completed\n the game!!");
                resultScreen.dismissed = false;
                resultScreen.setSoftKeys("Menu", null);
                display.setCurrent(resultScreen);
            } else {
                display.setCurrent(loadingCanvas);
                // The old thread reference is dropped and a collection requested before a fresh
                // QuizThread is built on the shared gameState.
                gameThread = null;
                System.gc();
                gameThread = new QuizThread(this, gameState);
                gameThread.start();
            }
            break;
        case 1:
            // Overall progress is the answered count out of the fixed total of 800, not the round
            // score.
            resultScreen.setText(
                "\nYou Have Scored\n\n" +
                gameState.getAnsweredCount() +
                " out of " + 800
            );
            resultScreen.dismissed = false;
            resultScreen.setSoftKeys("Back", null);
            display.setCurrent(resultScreen);
            break;
        case 2:
            instructionsMenu.scrollToTop();
            display.setCurrent(instructionsMenu);
            break;
        case 3:
            // Refreshed from the current value, so an unsaved choice from an earlier visit is
            // discarded.
            soundMenu.setSelectedIndex(soundEnabled ? 0 : 1);
            display.setCurrent(soundMenu);
            break;
        case 4:
            difficultyMenu.setSelectedIndex(difficulty);
            display.setCurrent(difficultyMenu);
            break;
        case 5:
            aboutMenu.scrollToTop();
            display.setCurrent(aboutMenu);
            break;
        case 6:
            resetMenu.setSelectedIndex(0);
            display.setCurrent(resetMenu);
            break;
        case 7:
            exitGame();
            break;
        }
    }

    public final void exitGame() {
        destroyApp(false);
        System.gc();
        notifyDestroyed();
    }

    /**
     * Picks sound and text from the round score. A score of 10 plays applause and offers the next
     * round unless the quiz is complete. 0 to 5 plays laughter and 6 to 9 applause, so 5 laughs
     * and 7 applauds.
     */
    public final void showRoundResult() {
        resultScreen.dismissed = false;
        if (score == 10) {
            if (soundEnabled) {
                soundPlayer.playResource(soundFiles[applauseIndex], soundTypes[applauseIndex]);
            }
            if (gameState.isComplete()) {
                resultScreen.setText("\nCongratulations!\n\nYou have Completed \nthe game!!");
                resultScreen.setSoftKeys("Menu", null);
                display.setCurrent(resultScreen);
            } else {
                resultScreen.setText("\nWell Done!\n\nContinue to the next\n10 questions");
                resultScreen.setSoftKeys("Menu", "Next Round");
                display.setCurrent(resultScreen);
            }
        } else {
            if (score <= 5) {
                if (soundEnabled) {
                    soundPlayer.playResource(soundFiles[laughIndex], soundTypes[laughIndex]);
                }
            } else if (soundEnabled) {
                soundPlayer.playResource(soundFiles[applauseIndex], soundTypes[applauseIndex]);
            }
            resultScreen.setText("\nYou Have Scored\n\n" + score + " out of 10");
            resultScreen.setSoftKeys("Menu", "Next Round");
            display.setCurrent(resultScreen);
        }
    }

    /**
     * Fetches question idx of the round, restores and then shuffles its answer order, and rebuilds
     * questionMenu with three choices. The title counts from 1, so idx 2 reads Question 3 of 10.
     * The timer is made timed only for Time Limit, and showCurrentQuestion starts it.
     */
    public final void loadQuestion(int idx) {
        currentQuestion = gameState.getQuestion(idx);
        currentQuestion.resetOrder();
        currentQuestion.shuffle();
        String scoreText = "Score: " + score;
        questionMenu.clearChoices();
        // Difficulty 2 is "Time Limit"
        questionMenu.setTimed(difficulty == 2);
        questionMenu.resetTimer();
        questionMenu.setTitle(
            "Question " + (idx + 1) +
            " of 10\n" + scoreText
        );
        questionMenu.setText(currentQuestion.question);
        questionMenu.addChoice(currentQuestion.getChoice(0));
        questionMenu.addChoice(currentQuestion.getChoice(1));
        questionMenu.addChoice(currentQuestion.getChoice(2));
    }

    public final void showCurrentQuestion() {
        loadQuestion(questionIndex);
        questionMenu.startTimer();
        display.setCurrent(questionMenu);
    }

    /**
     * Called only in Novice mode. Re-fetches the answered question and resets its order without
     * shuffling, then lists just the correct choice, selected, under a Correct or Wrong title.
     */
    public final void showAnswerResult(int idx, boolean correct) {
        String msg = "Wrong!";
        if (correct) msg = "Correct!";
        currentQuestion = gameState.getQuestion(idx);
        currentQuestion.resetOrder();
        String scoreText = "Score: " + score;
        answerMenu.clearChoices();
        answerMenu.setTitle(msg + "\n" + scoreText);
        answerMenu.setText(currentQuestion.question);
        answerMenu.addChoice(
            currentQuestion.getChoice(currentQuestion.indexOfCorrect())
        );
        answerMenu.setSelectedIndex(0);
        display.setCurrent(answerMenu);
    }

    /**
     * Stops the timer first; the guard ignores calls once ten questions are answered.
     */
    public final void checkAnswer() {
        questionMenu.stopTimer();
        if (questionIndex >= 10) return;

        boolean correct = false;
        // currentQuestion is the question shuffled by loadQuestion, so indexOfCorrect is compared
        // with the on-screen position.
        if (currentQuestion.indexOfCorrect() == questionMenu.getSelectedIndex()) {
            score++;
            correct = true;
            if (soundEnabled) {
                soundPlayer.playResource(soundFiles[correctIndex], soundTypes[correctIndex]);
            }
        } else if (soundEnabled) {
            soundPlayer.playResource(soundFiles[wrongIndex], soundTypes[wrongIndex]);
        }

        // Incremented before branching, so questionIndex - 1 is the question just answered;
        // answering the tenth moves it from 9 to 10.
        questionIndex++;

        // Novice mode shows the correct answer after each question
        if (difficulty == 0) {
            // In Novice mode the end-of-round check moves to the answer screen's right soft key in
            // onMenuEvent.
            showAnswerResult(questionIndex - 1, correct);
        } else if (questionIndex >= 10) {
            // A round counts toward saved progress only when all ten answers were correct.
            if (score == 10) {
                gameState.saveResults();
            }
            showRoundResult();
        } else {
            showCurrentQuestion();
        }
    }

    /**
     * Same as main-menu command 0, except that a completed quiz simply returns to the main menu.
     */
    public final void startNewGame() {
        score         = 0;
        questionIndex = 0;
        if (gameState.isComplete()) {
            showMainMenu();
        } else {
            display.setCurrent(loadingCanvas);
            gameThread = null;
            System.gc();
            gameThread = new QuizThread(this, gameState);
            gameThread.start();
        }
    }

    /**
     * Only the splash canvas triggers the second pass of run(); dismissals from other canvases are
     * ignored.
     */
    public final void onCanvasDismissed(Canvas canvas) {
        if (canvas == splashCanvas) {
            appState = 1;
            display.setCurrent(loadingCanvas);
            Thread t = new Thread(this);
            t.start();
        }
    }

    /**
     * Dispatches soft keys by the screen that raised them. On most screens the left soft key or
     * back key returns to the main menu without saving.
     */
    public final void onMenuEvent(MenuScreen menu, int cmd) {
        if (menu == questionMenu) {
            if (cmd == MenuScreen.LEFT_SOFTKEY) {
                showMainMenu();
            } else if (cmd == MenuScreen.RIGHT_SOFTKEY) {
                // The right soft key first closes a visible message. Only with no message does it
                // require a checked answer before scoring.
                if (questionMenu.messageVisible) {
                    questionMenu.hideMessage();
                } else {
                    if (questionMenu.getFirstCheckedIndex() < 0) {
                        questionMenu.showMessage("Select An Answer", "Please select an answer.");
                    } else {
                        checkAnswer();
                    }
                }
            }
        } else if (menu == instructionsMenu || menu == aboutMenu) {
            if (cmd == MenuScreen.LEFT_SOFTKEY || cmd == MenuScreen.BACK_KEY) {
                showMainMenu();
            }
        } else if (menu == soundMenu) {
            if (cmd == MenuScreen.LEFT_SOFTKEY || cmd == MenuScreen.BACK_KEY) {
                showMainMenu();
            } else if (cmd == MenuScreen.RIGHT_SOFTKEY) {
                setSoundEnabled(soundMenu.getSelectedIndex());
                showMainMenu();
            }
        } else if (menu == answerMenu) {
            if (cmd == MenuScreen.LEFT_SOFTKEY || cmd == MenuScreen.BACK_KEY) {
                showMainMenu();
            } else if (cmd == MenuScreen.RIGHT_SOFTKEY) {
                // Novice mode reaches the end-of-round check here, mirroring checkAnswer for the
                // other difficulties.
                if (questionIndex >= 10) {
                    if (score == 10) {
                        gameState.saveResults();
                    }
                    showRoundResult();
                } else {
                    showCurrentQuestion();
                }
            }
        } else if (menu == resetMenu) {
            if (cmd == MenuScreen.LEFT_SOFTKEY || cmd == MenuScreen.BACK_KEY) {
                showMainMenu();
            } else if (cmd == MenuScreen.RIGHT_SOFTKEY) {
                // After a reset the confirmation message is showing, so the next right soft key
                // returns to the main menu and closes it. Choosing No (index 0) just returns.
                if (resetMenu.messageVisible) {
                    showMainMenu();
                    resetMenu.hideMessage();
                } else {
                    if (resetMenu.getSelectedIndex() == 1) {
                        gameState.clearResults();
                        resetMenu.showMessage("Quiz Reset", "Your quiz progress has been reset.");
                    } else {
                        showMainMenu();
                    }
                }
            }
        } else if (menu == difficultyMenu) {
            if (cmd == MenuScreen.LEFT_SOFTKEY || cmd == MenuScreen.BACK_KEY) {
                showMainMenu();
            } else if (cmd == MenuScreen.RIGHT_SOFTKEY) {
                setDifficulty(difficultyMenu.getSelectedIndex());
                showMainMenu();
            }
        }
    }
}
