package src;

import java.util.Vector;

/**
 *         IntelHexBlock contains data of one Intel Hex line
 * 
 */
public class IntelHexBlock 
{
	/**
	 * Different record types in an Intel Hex File
	 * 
	 */
	public enum RecordType
	{
		dataRecord(0),
		lastRecord(1),
		semgmentBaseRecord(2),
		startSegmentAddressRecord(3),
		linearAdressRecord(4),
		startLinearAddressRecord(5);
		
		private final int value;
		
		private RecordType(int value) 
		{
			this.value = value;
		}		
	};
	
	/**
	 * Bits per byte in the output; each emitted word is two of these.
	 */
	private static int INST_WIDTH = 8;
	
	/**
	 * all lines in Intel Hex File must be at least this long
	 */
	private final int MIN_BLOCK_LENGTH = 5;
	
	private int length;
	private int address;
	private RecordType type;
	private byte[] data;
	
	int line;
	/**
	 * this lastLine is set true if this block construcor is called with the very
	 * last line in the intel-Hex-File
	 */
	private boolean lastLine;
		
	
	/**
	 * @param block one line in the intel hex file
	 * @param line current line (which is passed from IntelHexReader 
	 * (needed for Exception))
	 * @param lastLine if this constructor is called with the last line
	 * @throws HexFileException if block has illegal structure
	 */
	public IntelHexBlock(byte[] block, int line, boolean lastLine) throws HexFileException 
	{
		this.line = line;
		this.lastLine = lastLine;
			
		// Order matters: validate checks size and checksum before any field is read, and setData
		// relies on the length set just before it.
		validate(block);
		setLength(block);
		setAddress(block);
		setRecordType(block);
		setData(block);
	}	

	/**
	 * 
	 * @param block passed from constructor
	 * @throws HexFileException if intel-hex checksum test failed 
	 */
	private void validate(byte[] block) throws HexFileException 
	{
		//intel hex block min. Block length is 5;
		if(block.length < MIN_BLOCK_LENGTH)
			throw new HexFileException("Hex-Block to short at line " + line);		
		
		//check intel-hex record checksum
		int sum = 0;
		
		// Sums every byte except the last, which is the record's checksum; signed bytes do not
		// matter because only the low eight bits are compared.
		for(int i = 0; i < block.length-1; i++)
			sum += block[i];
		
		// This is the two's complement of the sum's low byte, e.g. bytes 02 00 00 00 12 34 sum to
		// 0x48, so the checksum must be 0xB8.
		byte checkSum = (byte)((sum ^ 0xFF) + 1);
		
		if(checkSum != block[block.length-1])
			throw new HexFileException("Intel-Hex checksum test failed at line " 
					                   + line);
	}
	
	/**
	 * This method sets the field length with byte(0) of current block
	 * @param block passed from construktor
	 */
	private void setLength(byte[] block)
	{
		length = block[0];
	}
	
	/**
	 * This method sets the field address with byte (1,2) of current block
	 * @param block passed from construktor
	 */
	private void setAddress(byte[] block)
	{
		// The address is big-endian: byte 1 is the high byte, e.g. 01 00 gives 256.
		address = ((block[1] & 0xFF) << 8) + (block[2] & 0xFF);
	}
	
	/**
	 * This method sets the field type of current block with byte(3)
	 * @param block passed from construktor
	 * @throws HexFileException if  illegal record type or last line 
	 * execpted i.e.
	 */
	private void setRecordType(byte[] block) throws HexFileException 
	{
		for(RecordType rt : RecordType.values())
		{
			// Matching on ordinal works only because the constants are declared in type-code order
			// 0 to 5; reordering them changes parsing.
			if(rt.ordinal() == block[3])
			{
				type = rt;
			}
		}		
		
		if(type == null)
			throw new HexFileException("Illegal intel-hex record type at line " +
										line);
		
		// An end-of-file record is accepted only on the file's last line, and the last line must
		// be one.
		if(type == RecordType.lastRecord && !lastLine)
			throw new HexFileException("Unexpected end of file at line " + line);
		else if(lastLine && type != RecordType.lastRecord)
			throw new HexFileException("Unexpected file end at line: " + line);
		
	}
	
	/**
	 * This method sets the field "data" with byte (4..block.lenght-1)
	 * @param block passed from construktor
	 * @throws HexFileException if block length is illegal
	 */
	private void setData(byte[] block) throws HexFileException 
	{
		// A record is 5 header and checksum bytes plus its data, so the count byte must equal the
		// total minus 5; e.g. 7 bytes means 2 data bytes.
		if(block.length - MIN_BLOCK_LENGTH != length)
			throw new HexFileException("Illegal block length at line " + line);
		
		data = new byte[length];
		
		// Data starts after the count, two address bytes and the type, at index 4.
		for(int i = 0; i < length; i++)
			data[i] = block[4+i];
	}
	
	/** @return address of block*/
	public int getAddress() 
	{
		return address;
	}

	/**@return lenght of block*/		
	public int getLength() 
	{
		return length;
	}
	
	public RecordType getRecordType()
	{
		return type;
	}
	
	/** @return data of block*/	
	public byte[] getData() 
	{
		return data;
	}

	
	
	/**
	 * 
	 * @return Bytecode Block in String Format, used by modelsim
	 */
	@Override
	public String toString() 
	{
		String blockStr = "";
		
		// Bytes are taken in pairs and the second is printed first, so data 34 12 gives
		// "0001001000110100"; an odd trailing byte is not emitted.
		for(int i = 0; i+1 < data.length; i += 2)
		{	
			//array of two strings, every representing one byte
			StringBuffer[] str = new StringBuffer[2]; 
			
			// toBinaryString of a negative byte yields 32 bits, so each value is padded or cut to
			// its low eight bits below.
			str[0] = new StringBuffer(Integer.toBinaryString(data[i]));
			str[1] = new StringBuffer(Integer.toBinaryString(data[i+1]));
			
			for(int j = 0; j < str.length; j++)
			{
				if(str[j].length() <= INST_WIDTH)
				{
					//add leading zeros
					int len = str[j].length();
					for(int k = 0; k < INST_WIDTH - len; k++)
						str[j].insert(0, '0');
				}
				else
				{
					//cut first bits
					str[j].delete(0, str[j].length() - INST_WIDTH);
				}
			}
			blockStr += str[1].toString() + str[0].toString() + '\n';
		}
		return blockStr;
	}
	
	/**
	 * Same word encoding as toString, one list entry per word with no newline.
	 */
	public Vector<String> toStringVector() 
	{
		Vector<String> vec = new Vector<String>();
		
		for(int i = 0; i+1 < data.length; i += 2)
		{	
			//array of two strings, every representing one byte
			StringBuffer[] str = new StringBuffer[2]; 
			
			str[0] = new StringBuffer(Integer.toBinaryString(data[i]));
			str[1] = new StringBuffer(Integer.toBinaryString(data[i+1]));
		
			for(int j = 0; j < str.length; j++)
			{
				if(str[j].length() <= INST_WIDTH)
				{
					//add leading zeros
					int len = str[j].length();
					for(int k = 0; k < INST_WIDTH - len; k++)
						str[j].insert(0, '0');
				}
				else
				{
					//cut first bits
					str[j].delete(0, str[j].length() - INST_WIDTH);
				}
			}
			vec.add(str[1].toString() + str[0].toString());
		}
		return vec;
	}	
}
