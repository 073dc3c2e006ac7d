/*
 * Draws text from a single PNG of glyphs, using per-character widths read from a companion .dat
 * text file. The constructor builds both resource paths, and loadFont parses the widths into four
 * width/offset tables: uppercase, lowercase, digits and symbols. The offsets place each glyph
 * horizontally within its row of the image. drawString and drawTextBox map each character to one
 * table, clip the Graphics to that glyph's cell and draw the whole image shifted so only that
 * glyph shows. stringWidth, wrapText and breakWord use the same tables to measure and break text,
 * so the font must be loaded before any of them run.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{
    /**
     * Each width array holds a glyph's pixel width and the matching offset array its x position
     * within its row of the image; index 0 is 'A' for uppercase and 'a' for lowercase.
     */
    private int upperWidths[], upperOffsets[];
    private int lowerWidths[], lowerOffsets[];
    /**
     * Digits hold 17 entries because the digit range runs from '0' through '@', which takes in ':'
     * to '?' as well.
     */
    private int digitWidths[], digitOffsets[];
    /**
     * Symbols hold 26 entries: '!' to '/' at 0-14, '[' to '`' at 15-20, '{' to '~' at 21-24 and
     * '£' at 25.
     */
    private int symbolWidths[], symbolOffsets[];
    /**
     * One image with four glyph rows stacked top to bottom: uppercase, lowercase, digits, symbols,
     * each lineHeight tall and separated by one pixel.
     */
    private Image glyphImage;

    /**
     * Height of one glyph row, derived in loadFont from the image height; it is also the step down
     * for each newline.
     */
    public int    lineHeight;
    /**
     * Pen advance for a space; no setting changes it.
     */
    private int    spaceWidth   = 4;
    /**
     * Extra pixels added after each drawn glyph, set by the font_spacing setting.
     */
    private int    charSpacing  = 1;
    /**
     * Gap between neighbouring glyphs inside the image, set by png_character_spacing; used only
     * when computing offsets.
     */
    private int    glyphSpacing = 1;
    
    /**
     * Bounds that decide whether a character is drawn at all; they are separate from the Graphics
     * clip and keep these defaults.
     */
    private int   clipTop    = 0;
    private int   clipRight  = 1000;
    private int   clipHeight = 1000;
    
    public BitmapFont (String resourceName)
    {
        // A leading slash is added so each name is an absolute resource path; e.g. "fonts/small"
        // becomes "/fonts/small.png" and "/fonts/small.dat".
        String bitmapName = resourceName+".png";
        if (!bitmapName.startsWith("/"))   
            bitmapName = "/"+bitmapName;
        String widthsName = resourceName+".dat";
        if (!widthsName.startsWith("/")) 
            widthsName = "/"+widthsName;
        loadFont(bitmapName, widthsName);    
    } 
    
    private  void loadFont(String bitmapName, String widthsName)
    {
        //#debug error
        System.out.println("Loading font "+bitmapName+" ...");     
        try {
            // If the image cannot be loaded the method returns early, leaving lineHeight at zero
            // and every width table unallocated.
            glyphImage = Image.createImage(bitmapName);
        } catch (Exception e) {         
            //#debug error
            System.out.println("Unable to load font resource: "+bitmapName);
        return;
        }
        // The image holds four rows plus three one-pixel separators, so height = 4*lineHeight + 3;
        // e.g. a 51-pixel image gives (51-3)>>2 = 12.
        lineHeight = (((glyphImage.getHeight()) - 3) >> 2);

        String settingsData=readText(widthsName);
        // Blank lines and lines starting with '#' are skipped and '$' lines are settings. The
        // first four remaining lines are comma-separated widths for uppercase, lowercase, digits
        // and symbols, in that order.
        Vector lines = splitString("\n", settingsData);
        //-- Skip comments and find the uppercase character widths and offsets
        int l = 0;
        // Settings are applied while skipping, so any $ line before the symbols line is in effect
        // before the offsets below are computed; a setting after the symbols line is never read.
        while ((((String)lines.elementAt(l)).length() == 0)||(((String)lines.elementAt(l)).startsWith("#"))||(((String)lines.elementAt(l)).startsWith("$")))
        {
            if (((String)lines.elementAt(l)).startsWith("$"))
                parseSetting((String)lines.elementAt(l));
            l++;
        }
        // The post-increment moves past the widths line so the next skip loop starts on the line
        // after it.
        Vector uppers = splitString(",", (String)lines.elementAt(l++));
    
        while ((((String)lines.elementAt(l)).length() == 0)||(((String)lines.elementAt(l)).startsWith("#"))||(((String)lines.elementAt(l)).startsWith("$")))
        {
            if (((String)lines.elementAt(l)).startsWith("$"))
                parseSetting((String)lines.elementAt(l));
            l++;
        }
                
        Vector lowers  = splitString(",", (String)lines.elementAt(l++));
        while ((((String)lines.elementAt(l)).length() == 0)||(((String)lines.elementAt(l)).startsWith("#"))||(((String)lines.elementAt(l)).startsWith("$")))
        {
            if (((String)lines.elementAt(l)).startsWith("$"))
                parseSetting((String)lines.elementAt(l));
            l++;
        }        
        Vector digits  = splitString(",", (String)lines.elementAt(l++));
        while ((((String)lines.elementAt(l)).length() == 0)||(((String)lines.elementAt(l)).startsWith("#"))||(((String)lines.elementAt(l)).startsWith("$")))
        {
            if (((String)lines.elementAt(l)).startsWith("$"))
                parseSetting((String)lines.elementAt(l));
            l++;
        }
        Vector symbols = splitString(",", (String)lines.elementAt(l));

        // Entries the file leaves out stay at width and offset zero, so those characters draw
        // nothing and advance by charSpacing only.
        upperWidths    = new int[26]; upperOffsets  = new int[26];
        lowerWidths    = new int[26]; lowerOffsets  = new int[26];
        digitWidths    = new int[17]; digitOffsets  = new int[17];
        symbolWidths   = new int[26]; symbolOffsets = new int[26];

        for (int i = 0; i < upperWidths.length; i++) 
            upperWidths[i] = upperOffsets[i] = 0;
        
        for (int i = 0; i < lowerWidths.length; i++) 
            lowerWidths[i] = lowerOffsets[i] = 0;
        
        for (int i = 0; i < digitWidths.length; i++) 
            digitWidths[i] = digitOffsets[i] = 0;
            
        for (int i = 0; i < symbolWidths.length; i++) 
            symbolWidths[i] = symbolOffsets[i] = 0;        

        int o;

        // Each glyph's offset is the sum of all earlier widths plus one glyphSpacing per glyph;
        // e.g. widths 5, 6, 4 with spacing 1 give offsets 0, 6, 13.
        int offset = o = 0;
        Enumeration uppersEnum = uppers.elements();
        while (uppersEnum.hasMoreElements())
        {

            // Widths beyond the table size are ignored after a warning.
            if (o >= upperWidths.length)
            {
                //#debug error
                System.out.println("Warning: Too many character widths defined for uppercase characters");  
                break;
            }
            upperWidths[o] = Integer.parseInt((String)uppersEnum.nextElement());
            upperOffsets[o] = offset;
            offset = offset + (upperWidths[o++] + glyphSpacing);
        }
        
        if (o < upperWidths.length)
            //#debug error
            System.out.println("Warning: Missing "+(upperWidths.length-o)+" character definitions for uppercase characters");

        // Each row starts again at offset zero, since every row is laid out from the left edge of
        // the image.
        offset = 0;
        o      = 0;
        Enumeration lowersEnum = lowers.elements();
        while (lowersEnum.hasMoreElements())
        {
            if (o >= lowerWidths.length)
            {
                //#debug error
                System.out.println("Warning: Too many character widths defined for lowercase characters");  
                break;
            }
            lowerWidths[o] = Integer.parseInt((String)lowersEnum.nextElement());
            lowerOffsets[o] = offset;
            offset = offset + (lowerWidths[o++] + glyphSpacing);
        }
        if (o < lowerWidths.length)
            //#debug error
            System.out.println("Warning: Missing "+(lowerWidths.length-o)+" character definitions for lowercase characters");    
        
        offset = 0;
        o      = 0;        
        Enumeration digitsEnum = digits.elements();
        while (digitsEnum.hasMoreElements())
        {
            if (o >= digitWidths.length)
            {
                //#debug error
                System.out.println("Warning: Too many character widths defined for number characters");  
                break;
            }
            digitWidths[o] = Integer.parseInt((String)digitsEnum.nextElement());
            digitOffsets[o] = offset;
            offset = offset + (digitWidths[o++] + glyphSpacing);
        }        

        if (o < digitWidths.length)
            //#debug error
            System.out.println("Warning: Missing "+(digitWidths.length-o)+" character definitions for number characters"); 
            
        offset = 0;
        o      = 0;        
        Enumeration symbolsEnum = symbols.elements();
        while (symbolsEnum.hasMoreElements())
        {
            if (o >= symbolWidths.length)
            {
                //#debug error
                System.out.println("Warning: Too many character widths defined for symbol characters");  
                break;
            }
            symbolWidths[o] = Integer.parseInt((String)symbolsEnum.nextElement());
            symbolOffsets[o] = offset;
            offset = offset + (symbolWidths[o++]+glyphSpacing);
        }  
        
        if (o < symbolWidths.length)
            //#debug error
            System.out.println("Warning: Missing "+(symbolWidths.length-o)+" character definitions for symbol characters");      
        System.gc();
    }

    /**
     * Handles a line of the form $name=value; name and value are lowercased and trimmed, e.g. "$
     * Font_Spacing = 2" sets charSpacing to 2. A value that is not an integer only prints a
     * warning and leaves the current setting as it was.
     */
    private void parseSetting(String setting)
    {
        int offset;
        String value = null;
        String name  = null;
        //#debug error
        System.out.println("Parsing setting "+setting);
        if (!setting.startsWith("$")) return;
        setting = setting.substring(1);
        // Lines without '=' are reported and otherwise ignored; names that match no branch fall
        // through with no effect.
        if ((offset = setting.indexOf("="))>=0)
        {
            name  = setting.substring(0,offset).toLowerCase().trim();
            value = setting.substring(offset+1).toLowerCase().trim();      
            
            if (name.equals("baseline"))
            {
                try
                {
                    int lineOffset = Integer.parseInt(value);
                }
                catch (NumberFormatException nfe)
                {
                    //#debug error
                    System.out.println("Warning: Illegal integer setting value $"+setting);
                }
            return;	
            }
            
            if (name.equals("colour"))
            {
                try
                {
                    int colour = Integer.parseInt(value);
                }
                catch (NumberFormatException nfe)
                {
                    //#debug error
                    System.out.println("Warning: Illegal integer setting value $"+setting);
                }
            return;	
            }  
            
            if (name.equals("png_character_spacing"))
            {
                try
                {
                    glyphSpacing = Integer.parseInt(value);
                }
                catch (NumberFormatException nfe)
                {
                    //#debug error
                    System.out.println("Warning: Illegal integer setting value $"+setting);
                }
            return;	
            }            
            
            if (name.equals("font_spacing"))
            {
                try
                {
                    charSpacing = Integer.parseInt(value);
                }
                catch (NumberFormatException nfe)
                {
                    //#debug error
                    System.out.println("Warning: Illegal integer setting value $"+setting);
                }
            return;	
            }                               
        }
        else
        {
            //#debug error
            System.out.println("Warning: Invalid setting $"+setting);
        }
    }    

    /**
     * Draws unwrapped text with no background, with (x, y) as its top-left, and returns the number
     * of lines: one plus the count of '\n' characters.
     */
    public final int drawString(Graphics g, String text, int x, int y)
    {
        return drawTextBox(g, text, x, y, -1, 0);
    }

    /**
     * A col below zero means no background, and a maxwidth of zero or less means no wrapping. x
     * stays fixed as the left edge, o is the pen offset within the current line and l counts
     * lines.
     */
    private int drawTextBox(Graphics g, String text, int x, int y, int col, int maxwidth)
    {
        // The caller's clip is saved because each glyph replaces it with its own cell; it is put
        // back after the loop.
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();
        int o          = 0;
        int i, j, l = 1;
        boolean visible;

        if (maxwidth>0)
        {
            text = wrapText(text, maxwidth);
        }

        char c[] = text.toCharArray();

        if (col >= 0) // Draw a background to the text
        {
            // measureChars sums every character regardless of newlines, and the filled rectangle
            // is one lineHeight tall.
            int w = measureChars(c);
            g.setColor(col);
            g.fillRect(x, y, w, lineHeight);
        }

        for (i = 0; i < c.length; i++)
        {
            visible = true;
            j = (int) c[i];

            // A character is not drawn when it starts more than 15 pixels left of zero or past
            // clipRight, or when its line lies outside clipTop to clipTop+clipHeight. Skipped
            // characters still advance the pen, so later ones keep their positions.
            if ((x+o > clipRight)||(x+o < -15))
                visible = false;
            if ((y < clipTop-lineHeight)||(y > clipTop+clipHeight))
                visible = false;

            // A newline moves down one row and returns the pen to the left edge x.
            if (c[i] == '\n') // Jump to a new line
            {
                y = y+lineHeight;
                o = 0;
                l++;
            } else if (j == ' ') { // Draw a space

                o = (o + spaceWidth);
            } else if ((j >= (int)'!') && (j <= (int)'/')) { // Draw a symbol

                j -= (int)'!';

                if (visible)
                {
                    g.setClip(x+o, y, symbolWidths[j], lineHeight); 			// Set clip window to that character's glyph
                    // The image is shifted up by three rows and three separators, 3*lineHeight+3,
                    // so the symbol row lands at y. It is shifted left by the glyph's offset so
                    // the glyph lands at x+o.
                    g.drawImage(glyphImage, (x-symbolOffsets[j])+o, (y-(lineHeight << 1))-lineHeight-3, Graphics.LEFT | Graphics.TOP);    // Draw the character
                }

                o = (o+(symbolWidths[j]+charSpacing)); 		           // Increase the offset for the next character
            } else if ((j >= (int)'0') && (j <= (int)'@')) { // Draw a number

                // '0' maps to 0 and '@' to 16.
                j -= (int)'0';

                if (visible)
                {
                    g.setClip(x+o, y, digitWidths[j], lineHeight); 			// Set clip window to that character's glyph
                    // Digits are the third row, two rows and two separator pixels down, hence
                    // 2*lineHeight+2.
                    g.drawImage(glyphImage, (x-digitOffsets[j])+o, (y-(lineHeight << 1))-2, Graphics.LEFT | Graphics.TOP);      // Draw the character
                }

                o = (o+(digitWidths[j]+charSpacing)); 		           // Increase the offset for the next character
            } else if ((j >= (int)'A') && (j <= (int)'Z')) { // Draw a capital

                j -= (int)'A';

                if (visible)
                {
                    g.setClip(x+o, y, upperWidths[j], lineHeight); 			// Set clip window to that character's glyph
                    // Uppercase is the top row, so no vertical shift is needed.
                    g.drawImage(glyphImage, (x-upperOffsets[j])+o, y, Graphics.LEFT | Graphics.TOP);         // Draw the character
                }

                o = (o+(upperWidths[j]+charSpacing)); 		       // Increase the offset for the next character
            } else if ((j >= (int)'[') && (j <= (int)'`')) { // Draw a symbol

                // '[' to '`' follow the 15 symbols from '!' to '/', so '[' is index 15 and '`'
                // index 20.
                j = j-(int)'['+15;

                if (visible)
                {
                    g.setClip(x+o, y, symbolWidths[j], lineHeight); 			// Set clip window to that character's glyph
                    g.drawImage(glyphImage, (x-symbolOffsets[j])+o, (y-(lineHeight << 1))-lineHeight-3, Graphics.LEFT | Graphics.TOP);    // Draw the character
                }

                o = (o+(symbolWidths[j]+charSpacing)); 		           // Increase the offset for the next character
            } else if ((j >= (int)'a') && (j <= (int)'z')) { // Draw a lower case

                j -= (int)'a';

                if (visible)
                {
                    g.setClip(x+o, y, lowerWidths[j], lineHeight); 			// Set clip window to that character's glyph
                    // Lowercase is the second row, one lineHeight plus one separator down.
                    g.drawImage(glyphImage, (x-lowerOffsets[j])+o, y-lineHeight-1, Graphics.LEFT | Graphics.TOP);         // Draw the character
                }

                o = (o+(lowerWidths[j]+charSpacing)); 		       // Increase the offset for the next character
            } else if ((j >= (int)'{') && (j <= (int)'~')) { // Draw a symbol

                // '{' is index 21 and '~' index 24.
                j = j-(int)'{'+21;

                if (visible)
                {
                    g.setClip(x+o, y, symbolWidths[j], lineHeight); 			// Set clip window to that character's glyph
                    g.drawImage(glyphImage, (x-symbolOffsets[j])+o, (y-(lineHeight << 1))-lineHeight-3, Graphics.LEFT | Graphics.TOP);    // Draw the character
                }

                o = (o+(symbolWidths[j]+charSpacing)); 		           // Increase the offset for the next character
            } else if (j == (int)'£') { // Draw a symbol

                // '£' always maps to the last symbol slot, 25.
                j = j-(int)'£'+25;

                if (visible)
                {
                    g.setClip(x+o, y, symbolWidths[j], lineHeight); 			// Set clip window to that character's glyph
                    g.drawImage(glyphImage, (x-symbolOffsets[j])+o, (y-(lineHeight << 1))-lineHeight-3, Graphics.LEFT | Graphics.TOP);    // Draw the character
                }

                o = (o+(symbolWidths[j]+charSpacing)); 		           // Increase the offset for the next character
            } else { // No glyph is defined for this character

                //#debug error
                System.out.println("Warning: No symbol for "+c[i]+" ("+j+")");
            }
        }

        g.setClip(clipx, clipy, clipw, cliph);
        return l;
    }

    /**
     * Width in pixels of text taken as one line, including charSpacing after the last glyph; e.g.
     * "Ab" with widths 6 and 5 and spacing 1 is 13.
     */
    public final int stringWidth(String text)
    {
        return measureChars(text.toCharArray());
    }

    /**
     * Walks the characters from last to first, adding the same advance drawTextBox uses; newlines
     * and unmapped characters add nothing. If an exception is thrown, e.g. when the tables were
     * never loaded, the width summed so far is returned.
     */
    private int measureChars(char c[])
    {
        int i, j = 0;
        int x    = 0;

        try
        {
            i = c.length;
            while (i != 0)
            {
                j = (int) c[i-1];
                if (c[i-1]=='[') System.out.println("offset["+j);
                
                     if (j == ' ') 
                        x = (x + spaceWidth);
                else if ((j >= (int)'!') && (j <= (int)'/')) 
                    x = (x+(symbolWidths[j-(int)'!']+charSpacing));
                else if ((j >= (int)'0') && (j <= (int)'@')) 
                    x = (x+(digitWidths[j-(int)'0']+charSpacing));
                else if ((j >= (int)'A') && (j <= (int)'Z'))     
                    x = (x+(upperWidths[j-(int)'A']+charSpacing));
                else if ((j >= (int)'[') && (j <= (int)'`')) 
                    x = (x+(symbolWidths[j-(int)'['+15]+charSpacing));
                else if ((j >= (int)'a') && (j <= (int)'z')) 
                    x = (x+(lowerWidths[j-(int)'a']+charSpacing));
                else if ((j >= (int)'{') && (j <= (int)'~')) 
                    x = (x+(symbolWidths[j-(int)'{'+21]+charSpacing));       
                else if ( j == (int)'£') 
                    x = (x+(symbolWidths[j-(int)'£'+25]+charSpacing));        
                i--;
            }
        } catch (Exception e)
        {
            //#debug error
            System.out.println("offset="+j);
        }
            
        return x;
    }

    /**
     * Advance of one character, the same value measureChars adds for it, or 0 for a character with
     * no glyph.
     */
    private int charWidth(char c)
    {
        int j = (int)c;
        int x    = 0;
             if (c == ' ') 
                x = (spaceWidth);
        else if ((j >= (int)'!') && (j <= (int)'/')) 
            x = (symbolWidths[j-(int)'!']+charSpacing);
        else if ((j >= (int)'0') && (j <= (int)'@')) 
            x = (digitWidths[j-(int)'0']+charSpacing);
        else if ((j >= (int)'A') && (j <= (int)'Z'))     
            x = (upperWidths[j-(int)'A']+charSpacing);
        else if ((j >= (int)'[') && (j <= (int)'`')) 
            x = (symbolWidths[j-(int)'['+15]+charSpacing);
        else if ((j >= (int)'a') && (j <= (int)'z')) 
            x = (lowerWidths[j-(int)'a']+charSpacing);
        else if ((j >= (int)'{') && (j <= (int)'~')) 
            x = (symbolWidths[j-(int)'{'+21]+charSpacing);      
        else if ( j == (int)'£') 
            x = (symbolWidths[j-(int)'£'+25]+charSpacing);      
        return x;
    }    

    /**
     * Reads a resource one byte at a time and turns each byte into the char with the same value. A
     * missing resource gives an empty buffer, and a read error returns an empty string.
     */
    private String readText(String textFile)
    {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream is = null;

            if ((is = this.getClass().getResourceAsStream(textFile)) != null) {
                int c;
                while ((c = is.read()) != -1) 
                    sb.append((char)c);

                is.close();
            }
        } catch (Exception e) {
            //#debug error
            System.out.println("Unable to load text resource: "+textFile);
        return "";
        }
        return sb.toString();
    }

    /**
     * Splits input at each occurrence of seperator. Empty pieces between adjacent separators are
     * kept, but a final piece is added only if it is not blank; e.g. "3,4," split on "," gives
     * ["3","4"] and "3,,4" gives ["3","","4"].
     */
    public static Vector splitString(String seperator, String input)
    {
        Vector splits = new Vector();
        // The loop runs at most as many times as the input is long; each split takes at least one
        // character, so every separator is reached.
        int start =  input.length();
        int end   = 0;

        while (start != 0)
        {
            if ((end = input.indexOf(seperator)) >= 0)
            {
                splits.addElement(input.substring(0, end));
                input = input.substring(end+seperator.length(), input.length());
                start--;
            } else if (input.trim().length() > 0) {
                splits.addElement(input);
                break;
            } else {
                break;
            }

        }
        return splits;
    }

    /**
     * Rewraps text so lines fit within width, treating existing newlines as forced breaks. dim
     * holds the pixel width already used on the current output line.
     */
    public final String wrapText(String text, int width)
    {
        StringBuffer wrap = new StringBuffer("");
        Vector lines      = splitString("\n", text);
        Vector words;
        int dim;
        int numLines   = lines.size();

        for (int l = 0; l < numLines; l++) {
            // Each source line is trimmed and split on single spaces, so a run of spaces yields
            // empty words that measure zero.
            words = splitString(" ", ((String)lines.elementAt(l)).trim());
            dim = 0;
            int numWords = words.size();
            for (int w = 0; w < numWords; w++) {

                String word = (String)words.elementAt(w);

                int wordWidth = stringWidth(word);

                // The test counts a space even for the first word of a line. E.g. with width 50,
                // dim 40 and a word of 10, 54 >= 50, so the word starts a new line and dim becomes
                // 10.
                if ((dim+spaceWidth+wordWidth) >= width) {
                    // A word that starts its line needs no newline before it.
                    if (dim > 0)
                        wrap.append('\n');

                    // Only a word wider than the whole width is hyphenated; any other word moves
                    // intact to the new line.
                    if ((wordWidth > width)) {
                        String broken = breakWord(word, width);
                        wrap.append(broken);
                        // dim is the width of the last piece, the one left on the current line.
                        dim = stringWidth(broken.substring(broken.lastIndexOf('\n') + 1));
                    } else {
                        wrap.append(word);
                        dim = wordWidth;
                    }
                } else {
                    if(dim > 0) {
                        wrap.append(' ');
                        dim+=spaceWidth;
                    }
                    wrap.append(word);
                    dim = dim+wordWidth;
                }
            }
            // Every source line ends with a newline, and the final trim removes the last one.
            wrap.append("\n");
        }
        return wrap.toString().trim();
    }

    /**
     * Splits one word into pieces joined by "-\n", starting a new piece whenever the next
     * character plus a hyphen would overflow width. With width 20, every character 5 wide and the
     * hyphen 4, the checks are 9, 14, 19 then 24, so each piece holds three characters.
     */
    private String breakWord(String word, int width)
    {
        StringBuffer wrap = new StringBuffer("");
        char c;
        int len    = word.length();
        int dim    = 0;
        int hyphen = charWidth('-');

        for (int i = 0; i < len; i++) {
            c = word.charAt(i);

            if ((dim+hyphen+charWidth(c)) > width) {
                wrap.append('-');
                wrap.append('\n');
                wrap.append(c);
                // The character that overflowed starts the new piece, so dim restarts at its
                // width.
                dim = charWidth(c);
            } else {
                wrap.append(c);
                dim = dim+charWidth(c);
            }
        }
        return wrap.toString();
    }
}
