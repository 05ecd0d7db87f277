package src;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * This class can read Elements line by line 
 * from the Intel-Hex file which was passed in constructor
 * The field "hasMoreLines" indicates if there are still lines to 
 * read in the file. The line to read can bei either a data block or
 * another type of block see the IntelHexBlock class.
 * 
 */
public class IntelHexReader 
{
	/**
	 * At most this many records are buffered per read; readBlock refills the buffer as it drains.
	 */
	private final int MAX_DATA_LENGTH = 100;
	
	BufferedReader fileReader;
	boolean hasMoreLines;
	Vector<IntelHexBlock> data;
	// the look-ahead line that the last readData call left unread, and its line number
	String stringLine;
	int lineCtr;

	int byteCtr;

	public IntelHexReader(String path) throws HexFileException
	{
		//Construktor
		try
		{
			fileReader = new BufferedReader(new FileReader(path));
			data = new Vector<IntelHexBlock>();		
			readData();
		}
		catch(FileNotFoundException e)
		{
			throw new HexFileException("The system cannot find the file " + path);
		}
		catch(HexFileException e)
		{
			close();
			throw e;
		}
	}
	
	/**
	 * 
	 * @return the next Intel-Hex-Block
	 * @throws IndexOutOfBoundsException
	 * @throws IOException
	 */
	public IntelHexBlock readBlock()
	throws IndexOutOfBoundsException, IOException, HexFileException
	{
		// The buffer is refilled before removing, so it stays non-empty until the file is used up;
		// calling with an empty buffer throws.
		if(data.size() > 0)
		{
			if(hasMoreLines)
				readData();
		}
		else
		{
			throw new IndexOutOfBoundsException("IntelHexReader.readByteLine: " + 
												"no Elements to read ");
		}
		
		return data.remove(0);
	}
	
	public int avaiableLines()
	{
		return data.size();
	}
	
	private void readData() throws HexFileException
	{
		//insert elements in data vector
		try
		{
			//reservoir = 1 line, read by the first call; later calls go on from the line left over
			if(lineCtr == 0)
			{
				stringLine = fileReader.readLine();
				lineCtr = 1;
			}
			
			while(stringLine != null && data.size() < MAX_DATA_LENGTH)
			{
				// One line of look-ahead tells whether the current line is the file's last, which
				// IntelHexBlock needs to check the end record.
				String nextStringLine = fileReader.readLine();
				
				char[] charLine = stringLine.toCharArray();
				
				//ignore ':' at the beginning of every line
				if(charLine.length >= 3 && charLine[0] == ':')
				{
					// ':' plus two hex digits per byte, so a line of length n gives (n-1)/2 bytes;
					// index i maps to byte i/2.
					byte[] byteLine =  new byte[(charLine.length - 1)/2];
					int i = 1;
						
					for(; i < charLine.length-1; i += 2)
					{
						int t = hexCharToByte(charLine[i]) * 16;
						t += hexCharToByte(charLine[i+1]);
						
						byteCtr++;
						byteLine[i/2] = (byte)t;
					}
					
					// i lands on the line length only for an even number of hex digits; an odd
					// count leaves a digit over and the line is rejected.
					if(i != charLine.length)
					{
						throw new HexFileException("Corrupted HexFile at line " 
															+ lineCtr);
					}
					else
					{
						if(nextStringLine != null)
							data.add(new IntelHexBlock(byteLine, lineCtr, false));
						else
							data.add(new IntelHexBlock(byteLine, lineCtr, true));
					}
						
				}			
				else
				{
					//ignore empty line else Exception
					if(!stringLine.equals(""))
					{
						throw new HexFileException("Corrupted HexFile at line " 
																+ lineCtr);
					}
					else
					{
						// Blank lines only warn and still advance the line counter.
						ErrorHandler.warning("Empty Line found at: " + lineCtr);
						stringLine = nextStringLine;
						lineCtr++;
						continue;
					}
				}
				
				stringLine = nextStringLine;
				lineCtr++;
			}
			
			//check if more lines available
			hasMoreLines = stringLine != null;
		}
		catch(IOException e)
		{
			throw new HexFileException("Couldn't read file");
		}
	}
	
	private byte hexCharToByte(char c) throws HexFileException
	{
		// Only upper-case hex digits are accepted; lower case throws.
		if(c >= '0' && c <= '9')
		{
			return (byte) (c - '0');
		}
		else if(c >= 'A' && c <= 'F')
		{
			return (byte) (c - 'A' + 10);
		}
		else
		{
			throw new HexFileException("IntelHexReader.hexCharToByte(): Couldn't convert char to byte");
		}
	}

	public void close() throws HexFileException
	{
		try {
			fileReader.close();
		} catch (IOException e) {
			throw new HexFileException("Couldn't close File");
		}
	}
	
	public int getByteCtr()
	{
		return byteCtr;
	}
}
