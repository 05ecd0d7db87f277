/*
 * Tests an Intel HEX reader by writing generated records to temporary files and collecting every
 * block the reader returns until it reports no lines left. line() builds each record with its
 * checksum, hexFile() writes the records, and read() drives the reader. The tests check block
 * addresses and word counts over many records, the messages given for malformed input, and the
 * skipping of a blank line. MainTest reuses the static helpers.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IntelHexReaderTest
{
	/** One Intel HEX line of the given bytes, its checksum appended. */
	static String line(int... bytes)
	{
		StringBuilder str = new StringBuilder(":");
		int sum = 0;
		for(int b : bytes)
		{
			str.append(String.format("%02X", b));
			sum += b;
		}
		// The checksum is the two's complement of the byte sum's low byte, so the bytes 0, 0, 0, 1
		// sum to 1 and get FF.
		return str.append(String.format("%02X", -sum & 0xFF)).toString();
	}
	
	/**
	 * A record of length 0, address 0 and type 1, used as the end record.
	 */
	static final String END = line(0, 0, 0, 1);
	
	static String temp(String suffix) throws IOException
	{
		File file = File.createTempFile("progmem", suffix);
		file.deleteOnExit();
		return file.getPath();
	}
	
	static String hexFile(List<String> lines) throws IOException
	{
		String path = temp(".hex");
		FileWriter out = new FileWriter(path);
		for(String l : lines)
			out.write(l + "\n");
		out.close();
		return path;
	}
	
	static List<String> list(String... lines)
	{
		return new ArrayList<String>(Arrays.asList(lines));
	}
	
	static List<IntelHexBlock> read(List<String> lines) throws Exception
	{
		IntelHexReader reader = new IntelHexReader(hexFile(lines));
		List<IntelHexBlock> blocks = new ArrayList<IntelHexBlock>();
		// Each readBlock() call yields one block, and the loop stops when avaiableLines() reaches
		// 0.
		while(reader.avaiableLines() > 0)
			blocks.add(reader.readBlock());
		return blocks;
	}
	
	@Test
	public void readsEveryRecordPastTheBuffer() throws Exception
	{
		List<String> lines = new ArrayList<String>();
		for(int i = 0; i < 260; i++)
			lines.add(line(4, i >> 6, (i * 4) & 0xFF, 0, i & 0xFF, 1, 2, 3));
		lines.add(END);
		List<IntelHexBlock> blocks = read(lines);
		// 260 data records plus the end record.
		assertEquals(261, blocks.size());
		int words = 0;
		for(int i = 0; i < 260; i++)
		{
			assertEquals(i * 4, blocks.get(i).getAddress());
			words += blocks.get(i).toStringVector().size();
		}
		// Each four-byte record gives two words, so 260 records give 520.
		assertEquals(520, words);
		
		lines.set(149, lines.get(149).substring(0, 17) + "00");
		assertRefused(lines, "Intel-Hex checksum test failed at line 150");
	}
	
	@Test
	public void refusesMalformedFiles() throws Exception
	{
		String data = line(4, 0, 0, 0, 0x34, 0x12, 0x78, 0x56);
		assertRefused(list(data.substring(0, 17) + "00", END), "checksum test failed at line 1");
		assertRefused(list(line(0, 0, 0, 6), END), "Illegal intel-hex record type at line 1");
		// The length says 3 but four data bytes follow.
		assertRefused(list(line(3, 0, 0, 0, 0x34, 0x12, 0x78, 0x56), END), "Illegal block length at line 1");
		// Lowercase hex digits are refused.
		assertRefused(list(data.toLowerCase(), END), "Couldn't convert char to byte");
		assertRefused(list(data), "Unexpected file end at line: 1");
		assertRefused(list(END, data), "Unexpected end of file at line 1");
	}
	
	static void assertRefused(List<String> lines, String message) throws Exception
	{
		try
		{
			read(lines);
			fail("accepted, expected: " + message);
		}
		catch(HexFileException e)
		{
			// The message only has to contain the text, so the reader may add more around it.
			if(!e.getMessage().contains(message))
				fail(e.getMessage() + " does not say: " + message);
		}
	}
	
	@Test
	public void skipsBlankLine() throws Exception
	{
		List<IntelHexBlock> blocks = read(list(line(2, 0, 0, 0, 0x34, 0x12), "", END));
		assertEquals(2, blocks.size());
		// The bytes 34 12 become the word 0x1234, second byte high, written as 16 binary digits.
		assertEquals("0001001000110100\n", blocks.get(0).toString());
	}
}
