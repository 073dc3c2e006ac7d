/**
 * Runs on its own thread: picks a new question round in the session, then tells the quiz to show
 * the current question.
 */
public final class QuizThread extends Thread 
{
	private Quiz  quiz;    
    private QuizSession session;
  
	public QuizThread(Quiz quiz, QuizSession session) 
    {
        this.quiz     = quiz;
        this.session  = session;
	}

	public final void run()
	{
        session.selectQuestions();
		quiz.showCurrentQuestion();    
	}  
}
