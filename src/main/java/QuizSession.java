/*
 * Tracks which of 800 quiz questions have been answered and picks rounds of 10 unanswered ones.
 * Questions form 8 sets of 100, and results holds one byte per question, set to 1 once answered,
 * stored through SettingsStore under "quiz_results". selectQuestions chooses a set with at least
 * 10 unanswered questions, loads that set's text file when it is not already held, and fills
 * selectedIndices. getQuestion and saveResults read those indices, so selectQuestions must run
 * first.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class QuizSession
{
    /**
     * The 100 questions of currentSet, in file order.
     */
    private Vector         questions;
    /**
     * Positions 0-99 within currentSet of the 10 questions in the current round.
     */
    private int            selectedIndices[];
    /**
     * Indexed by set*100 + position; e.g. question 7 of set 3 is entry 307.
     */
    private byte           results[];
    /**
     * Starts at -1 so the first selectQuestions always loads a set.
     */
    private int            currentSet;
    private int            answeredTotal;
    public  boolean        debugEnabled = false;

    public QuizSession(Quiz quiz)
    {
        currentSet    = -1;
        answeredTotal = 0;
        results      = new byte[800];
        selectedIndices  = new int[10];        

        // Saved results replace the fresh array; otherwise a zeroed array is saved so the record
        // exists from then on.
        if (SettingsStore.exists("quiz_results"))
        {
            results = SettingsStore.load("quiz_results");
            updateAnsweredCount();
            return;
        }

        for (int i = 0; i < results.length; i++) 
            results[i] = 0;

        SettingsStore.save(results, "quiz_results");
        return;
    }

    
    /**
     * index is the round position 0-9, not the question number.
     */
    public final AnswerShuffler getQuestion(int index)
    {
        return (AnswerShuffler)questions.elementAt(selectedIndices[index]);
    }
    
    /**
     * Reads /QA<setNumber>.txt, where each question is four consecutive lines: the question text,
     * then three choices, for 100 questions. Each '\r' or '\n' ends a line, and a line may hold up
     * to 1024 characters.
     */
    private void loadQuestions(int setNumber) 
    {
        int c        = 0;
        char qaData[] = new char[1024];
        Vector qaLines = new Vector();
        int chr,qs;
        questions = new Vector();

        System.gc();

        if (debugEnabled)
            System.out.println("loadQuestions() Loading question set "+setNumber);

        try { 
            InputStream is = null;
            if ((is = this.getClass().getResourceAsStream("/QA"+setNumber+".txt")) != null)
            {
                while ((chr = is.read()) != -1) 
                {
                    if ((chr != '\r')&&(chr != '\n'))
                        qaData[c++] = (char)chr;
                    else 
                    {
                        qaLines.addElement(new String(qaData, 0, c));
                        c = 0;
                    }
                }
                // A last line with no newline after it ends at the end of the file.
                if (c > 0)
                    qaLines.addElement(new String(qaData, 0, c));
                is.close();
            } 
        } catch (Exception e) {
            //#debug error
            e.printStackTrace();        
        }
        
        // currentSet is updated even if the file could not be opened.
        currentSet = setNumber;
        String questionString;
        AnswerShuffler question;
        questions = new Vector();
        
        for (int i = 0, j = 0, l = 0; i < 100; i++) 
        {        
            questionString = (String)qaLines.elementAt(l);
            l++;
            question = new AnswerShuffler();
            question.question = questionString;
            for (j = 0; j < 3; j++) 
            {
                question.setChoice(j,(String)qaLines.elementAt(l));
                l++;
            }
            questions.addElement(question);
        } 
        System.gc();
    }    
    
    /**
     * Returns false when fewer than 10 questions remain unanswered overall. Picks are marked in a
     * copy of results so no question is chosen twice in one round, while results itself stays
     * unchanged until saveResults.
     */
    public final boolean selectQuestions()
    {
        Random random = new Random(System.currentTimeMillis());
        int unansweredTotal = 0;
        byte answered[];
        answered = new byte[results.length];

        for (int i = 0; i < 800; i++) 
        {
            answered[i] = results[i];
            if (answered[i] == 0)
                unansweredTotal++;
        }

        if (debugEnabled)
            System.out.println("Unanswered Questions: "+unansweredTotal);

        if (unansweredTotal < 10)
            return false;

        int selectedCount  = 0;
        int selectedSet    = 0;
        boolean selected   = false;
        while (!selected)
        {
            // Sets are drawn at random until one has at most 90 answered, that is, at least 10
            // left for the round.
            int r        = Math.abs(random.nextInt()) % 8;
            if (debugEnabled)
                System.out.println("Randomly selected set "+r);
            int offset   = r * 100;
            selectedCount = 0;

            for (int i = 0; i < 100; i++) 
                selectedCount += answered[offset+i]; 
                
            if (debugEnabled)
                System.out.println("Total answered questions in set "+r+" is "+selectedCount);

            if (selectedCount <= 100-10)
                // We cant select if less than 10 questions are left        
            {
                selected    = true;
                selectedSet = r;
            }
        }

        if (selectedSet != currentSet) 
        {
            // The selected question set is not the one currently loaded
            loadQuestions(selectedSet);
        } 
        else 
        {
            if (debugEnabled)
                System.out.println("Using cached question set "+currentSet);
        } 

        boolean unique   = true;
        int qno          = 0;

        for (int i = 0; i < 10; i++) 
        {
            unique = false;
            while (!unique)
            {
                // Positions are redrawn until an unanswered one turns up.
                qno =  (Math.abs(random.nextInt()) % 100);
                if (answered[(selectedSet*100)+qno] == 0)
                {
                    if (debugEnabled)
                        System.out.println("Selecting random question "+qno);
                    answered[(selectedSet*100)+qno] = 1;
                    selectedIndices[i] = qno;
                    unique = true;
                }
            }
        }
        return true; // successful
    }

    /**
     * Uses currentSet, which selectQuestions has just loaded, to turn each round position back
     * into a results index.
     */
    public final void saveResults()
    {
        for (int i = 0; i < 10; i++) 
        {
            int qid = (currentSet*100)+selectedIndices[i];
            results[qid] = 1;
        }
        SettingsStore.save(results, "quiz_results");
    }

    public final void clearResults()
    {
        for (int i = 0; i < 800; i++) 
            results[i] = 0;

        SettingsStore.save(results, "quiz_results");
    }

    /**
     * Recounts from results on every call, so changes made by saveResults or clearResults show at
     * once.
     */
    public final int getAnsweredCount()
    {
        updateAnsweredCount();
        return answeredTotal;
    }

    private void updateAnsweredCount()
    {
        answeredTotal = 0;
        for (int i = 0; i < 800; i++) 
            answeredTotal+=results[i];
    }  

    public final boolean isComplete()
    {
        if (getAnsweredCount() < 800)
            return false;
        else 
            return true;
    }
    
    
    
}
