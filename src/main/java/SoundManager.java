/*
 * Resolves a requested audio type against the types the platform reports, then hands the resource
 * path and the resolved type to a background thread. That thread creates, realizes and starts a
 * Player from a class-path resource. The loaded fields record what player_ holds, so a repeat of
 * the same path reuses it. A new path or a failure tears the player down and clears those fields.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays one sound resource at a time on its own thread and keeps the last player loaded, so
 * repeating the same resource skips creating and realizing it again. playResource and run share
 * one lock, so a new request waits while a sound is loading rather than closing it mid-use.
 */
public final class SoundManager implements Runnable
{
   /**
    * These two fields describe the resource player_ currently holds. They are set only after
    * createPlayer succeeds and are cleared along with the player, so an empty value forces a fresh
    * player.
    */
   private String    loaded_source_           = ""; 
   private String    loaded_mime_type_        = ""; 
   private String    source_                  = "";
   private String    mime_type_               = "audio/x-wav";
   /**
    * When this flag is set, run only creates, realizes and prefetches the resource without
    * starting it, then clears the flag.
    */
   private boolean   prefetch_pending_        = false;
   private boolean   collect_garbage_         = true;  // default behaviour

   private Player    player_                  = null;
   private Thread    player_thread_           = null;


   public final synchronized boolean playResource
   (
      String res_filename, 
      String res_mime_type 
   )
   {
      // Null means there is neither an exact match nor an alias match, so the request is refused
      // before any state changes.
      String media_mime_type = findSupportedType( res_mime_type );

      if ( media_mime_type == null )
      {
         System.out.println( "Unsupported mime-type: " + res_mime_type );
         return false;
      }

      // source_ must be assigned before killPlayer runs, because killPlayer compares it with
      // loaded_source_ to decide whether to keep the current player. Repeating the same path keeps
      // that player.
      source_ = res_filename;
      mime_type_ = media_mime_type;
      killPlayer( false );
      // The new thread calls run() on this object, and because run is synchronized it waits until
      // this method returns and releases the lock.
      player_thread_ = new Thread( this );
      player_thread_.start();
      return true;
   }

   public final synchronized void run()
   {
      try
      {
         if ( prefetch_pending_ )
         {
            // only prefetch, without playing
            if ( source_.equals( loaded_source_ ) == false )
            {
               createPlayer();
               player_.realize();
               player_.prefetch();
            }
            prefetch_pending_ = false;
         }
         else
         { 
            // call from playResource()

            if ( source_.equals( loaded_source_ ) )
            {
               // already loaded! just play it
               if ( ( loaded_mime_type_.equals( "audio/midi") ) || ( loaded_mime_type_.equals( "audio/mid" ) ) )
               {
                  // MIDIs behave a little differently from WAVs
                  try
                  {
                     // For MIDI the media time is reset before restarting. Any failure is ignored
                     // so that start still runs. The type compared is the platform's resolved
                     // string.
                     player_.setMediaTime( -1 );
                  }
                  catch ( Exception e )
                  {
                  }
               }
               player_.start();
            }
            else
            {
               // play from scratch
               createPlayer();
               player_.realize();
               player_.start();
            }
         }
      }
      catch ( Exception e )
      {
         System.out.println( "SoundManager.run(): " + e.toString() );
         // A forced teardown discards the player and clears the loaded fields even when the path
         // matches, so the next request for that path starts from scratch.
         killPlayer( true );
      }
   }

   private void createPlayer()
   {
      try 
      {
         // The resource is read from the class path relative to this class, and a loop count of 1
         // plays it once. The loaded fields record success only after both calls succeed.
         player_ = Manager.createPlayer( getClass().getResourceAsStream( source_ ), mime_type_ );
         player_.setLoopCount( 1 );
         loaded_source_ = source_;
         loaded_mime_type_ = mime_type_;
      }
      catch ( Exception e )
      {
         System.out.println( "SoundManager.createPlayer(): " + e.toString() );
         if ( player_ != null )
         {
            try 
            {
               // Stop failures are ignored so that deallocate and close still release the player.
               player_.stop();
            }
            catch ( MediaException me )
            {
            }
            player_.deallocate(); // Free any resources
            player_.close();
            player_ = null;
            if ( collect_garbage_ ) System.gc();
         }
      }
   }

   private void killPlayer( boolean force )
   {
      try
      {
         if ( player_ != null )
         {
            // Without force, a player whose path matches source_ is left untouched for reuse.
            if ( ( source_.equals( loaded_source_ ) == false ) || ( force ) )
            {
               // do not go through all this if we're just playing the loaded stuff
               try
               {
                  player_.stop();
               }
               catch ( MediaException me )
               {
               }
               player_.deallocate(); // Free any resources
               player_.close();
               player_ = null;
               loaded_source_ = "";
               loaded_mime_type_ = "";
               if ( collect_garbage_ ) System.gc();
            }
         }
      }
      catch ( Exception e )
      {
         System.out.println( "SoundManager.killPlayer(): " + e.toString() );
      }
   }

   private static String findSupportedType
   (
      String res_mime_type 
   )
   {
      // This normalises case and surrounding whitespace; a null type throws NullPointerException
      // here and reaches playResource's caller.
      res_mime_type = res_mime_type.toLowerCase().trim();
      // Passing a null protocol asks for the content types of all protocols.
      String[] supported_by_platform = Manager.getSupportedContentTypes( null );
      
      // Exact matches win. The second pass maps a few common type names to the platform's
      // alternative spelling.
      for ( int i = 0; i < supported_by_platform.length; ++i )
      {
         if ( res_mime_type.equals( supported_by_platform[i] ) )
         {
            return supported_by_platform[i];
         }
      }

      // For example, asking for "audio/x-wav" on a platform listing only "audio/wav" misses the
      // first pass and returns "audio/wav" here, which then becomes mime_type_.
      for ( int i = 0; i < supported_by_platform.length; ++i )
      {
         if ( res_mime_type.equals( "audio/mpeg" ) )
         {
            if ( ( supported_by_platform[i].equals( "audio/mp3" ) ) ||
                 ( supported_by_platform[i].equals( "audio/mpeg3" ) ) ||
                 ( supported_by_platform[i].equals( "audio/x-mpeg" ) ) )
            {
               return supported_by_platform[i];
            }
         }
         else if ( res_mime_type.equals( "audio/x-wav" ) )
         {
            if ( supported_by_platform[i].equals( "audio/wav" ) )
            {
               return supported_by_platform[i];
            }
         }
         else if ( res_mime_type.equals( "audio/midi" ) )
         {
            if ( ( supported_by_platform[i].equals( "audio/mid" ) ) ||
                 ( supported_by_platform[i].equals( "audio/x-midi" ) ) )
            {
               return supported_by_platform[i];
            }
         }
         else if ( res_mime_type.equals( "audio/x-smaf" ) )
         {
            if ( 
                 ( supported_by_platform[i].equals( "audio/mmf" ) ) ||
                 ( supported_by_platform[i].equals( "audio/x-mmf" ) ) ||
                 ( supported_by_platform[i].equals( "application/x-smaf" ) ) ||
                 ( supported_by_platform[i].equals( "application/x-smaf-audio" ) )
               )
            {
               return supported_by_platform[i];
            }
         }
         else if ( ( res_mime_type.equals( "application/x-smaf-audio" ) ) || ( res_mime_type.equals( "application/x-smaf-phrase" ) ) )
         {
            if ( 
                 ( supported_by_platform[i].equals( "audio/mmf" ) ) ||
                 ( supported_by_platform[i].equals( "audio/x-mmf" ) ) ||
                 ( supported_by_platform[i].equals( "audio/x-smaf" ) )
               )
            {
               return supported_by_platform[i];
            }
         }
      }

      return null;
   }
}
