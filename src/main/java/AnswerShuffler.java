/*
 * Holds a question with three answer texts, the one in slot 0 being correct, plus a permutation
 * that maps displayed positions to stored slots. shuffle draws a new permutation, getChoice reads
 * through it, and indexOfCorrect finds where slot 0 now appears.
 */
import java.util.Random;

public final class AnswerShuffler
{
   private String[]     choices = new String[3];  // length always 3 (we always only have 3 choices)
   private int[]        order = new int[3];  // length always 3 (we always only have 3 choices)
   public  Random       random = new Random();
   public  String       question = "";

   // default ctor
   public AnswerShuffler()
   {
      question = "";
      choices[0] = "";
      choices[1] = "";
      choices[2] = "";
      order[0] = 0;
      order[1] = 1;
      order[2] = 2;
   }

   //
   // accessor functions
   //

   public final String getChoice( int shuffled_index )
   {
      // Maps a displayed position to its stored slot. With order {2,0,1}, position 1 yields
      // choices[0], the correct answer.
      return choices[order[shuffled_index]];
   }

   public final void setChoice( int index, String value )
   {
      choices[index] = value;
   }

   public final int indexOfCorrect()
   {
      // order always holds a permutation of 0..2, so this loop finds slot 0 before the fallback
      // return.
      for ( int i = 0; i < choices.length; i++ )
      {
         // 0 == correct answer
         if ( order[i] == 0 )
         {
            return i;
         }
      }
      return 0;
   }

   public final void resetOrder()
   {
      order[0] = 0;
      order[1] = 1;
      order[2] = 2;
   }

   public final String toString()
   {
      return    question + "\n"
                + "Original (0:" + choices[0] + " 1:" + choices[1] + " 2:" + choices[2] + ")"
                + "\n"
                + "Shuffled (0:" + choices[order[0]] + " 1:" + choices[order[1]]  + " 2:" + choices[order[2]]  + "\n"
                + "Correct Index:" + indexOfCorrect();
   }

   //
   // randomizing functions
   //

   public final void shuffle()
   {
      random = new Random( System.currentTimeMillis() );

      // generate new random ordering of three distinct indices
      int rand, rand2, rand3;
      // Each later draw repeats until it differs from the earlier ones, which yields three
      // distinct values in 0..2.
      rand = this.nextIndex( 3 );
      do
         rand2 = this.nextIndex( 3 );
      while ( rand2 == rand );
      do {
         rand3 = this.nextIndex( 3 );
      } while( ( rand3 == rand ) || ( rand3 == rand2 ) );

      order[0] = rand;
      order[1] = rand2;
      order[2] = rand3;
   }

   private int nextIndex( int length ) 
   { 
      int t;
      t = random.nextInt();
      // The remainder keeps the sign of nextInt, so it lies in -2..2 for length 3, and abs folds
      // it into 0..2.
      t = t % length;
      t = Math.abs( t );
      return t;
   }
}
