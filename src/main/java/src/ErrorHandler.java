package src;

/**
 * ErrorHandler writes error messages to the standard error stream
 * and warnings to the standard output stream
 * 
 *
 */
public class ErrorHandler 
{  
	/**
	 * Neither method stops the program; callers exit themselves.
	 */
	static void error(String text)
	{ 	  
		System.err.println(text);	  
	}  
	static void warning(String text)
	{ 	  
		System.out.println(text);	  
	}  

}
