package src;

/**
 * HexFileException, all run time exceptions concerning
 * reading an intel hex file are thrown as 
 * HexFileExceptions
 * 
 *
 */
public class HexFileException extends Exception
{
	private static final long serialVersionUID = 6252930957749349398L;
	public HexFileException(String exception)
	{
		// Every message gets the "Hex-File Exception: " prefix, so callers pass only the detail.
		super("Hex-File Exception: "+ exception);
	}
}
