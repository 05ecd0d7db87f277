/*
 * Runs Main's jobs on generated HEX programs and checks the files they write and the warning they
 * print. Each test sets the static Main.xmlFile or passes -xml:, and the options -s, -vhd:, -code:
 * and -m: choose the mode, output paths and memory size. The outputs checked are the bcode word
 * list and the vhd text.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static src.IntelHexReaderTest.END;
import static src.IntelHexReaderTest.hexFile;
import static src.IntelHexReaderTest.line;
import static src.IntelHexReaderTest.temp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The jobs through Main, with the settings.xml that the build copies to target/, where the tests
 * run.
 */
public class MainTest
{
	/**
	 * The word that bytes 34 12 give, 0x1234 in binary.
	 */
	static final String WORD = "0001001000110100";
	
	/** words records of two bytes 34 12 each, and an end record */
	static String program(int words) throws IOException
	{
		List<String> lines = new ArrayList<String>();
		for(int i = 0; i < words; i++)
			lines.add(line(2, i >> 7, (i * 2) & 0xFF, 0, 0x34, 0x12));
		lines.add(END);
		return hexFile(lines);
	}
	
	static String text(String path) throws IOException
	{
		return new String(Files.readAllBytes(Paths.get(path)), Charset.forName("UTF-8"));
	}
	
	@Test
	public void behaivorModeWithSettings() throws Exception
	{
		// Main.xmlFile is static and shared between tests, so each test sets the value it needs.
		Main.xmlFile = "settings.xml";
		Main.main(new String[] { program(2) });
		
		// With no -code: option the words go to progmem.bcode in the working directory, one word
		// per line.
		assertEquals(Arrays.asList(WORD, WORD), Files.readAllLines(Paths.get("progmem.bcode"), Charset.forName("UTF-8")));
		String vhd = text("progmem.vhd");
		assertTrue(vhd, vhd.contains(":=10)") && vhd.contains("\"progmem.bcode\""));
	}
	
	@Test
	public void synthesisModeInlinesWords() throws Exception
	{
		Main.xmlFile = "settings.xml";
		String vhdFile = temp(".vhd");
		Main.main(new String[] { "-s", "-vhd:" + vhdFile, program(21) });
		
		String row = "";
		for(int i = 0; i < 20; i++)
			row += "\"" + WORD + "\",";
		String vhd = text(vhdFile);
		// 21 words give one row of 20 quoted words, each followed by a comma, then a new line
		// holding the 21st word.
		assertTrue(vhd, vhd.contains("(" + row + "\n\"" + WORD + "\",\n"));
	}
	
	@Test
	public void optionsTakeThePlaceOfSettings() throws Exception
	{
		// The -xml: option must replace this missing file, and -m:12 shows up as :=12) in the vhd.
		Main.xmlFile = "missing.xml";
		String vhdFile = temp(".vhd");
		String bCodeFile = temp(".bcode");
		Main.main(new String[] { "-vhd:" + vhdFile, "-code:" + bCodeFile, "-m:12", "-xml:settings.xml", program(1) });
		
		assertEquals(WORD + "\n", text(bCodeFile));
		String vhd = text(vhdFile);
		assertTrue(vhd, vhd.contains(":=12)") && vhd.contains("\"" + bCodeFile + "\""));
	}
	
	@Test
	public void warnsWhenCodeExceedsTwoToTheWidth() throws Exception
	{
		// 152 words are 304 bytes: more than 2^8, less than 2^9
		String hexFile = program(152);
		for(String mode : new String[] { "-b", "-s" })
		{
			// 152 words are 304 bytes, more than 2^8 = 256 and less than 2^9 = 512.
			assertEquals(true, warns(mode, "-m:8", hexFile));
			assertEquals(false, warns(mode, "-m:9", hexFile));
		}
	}
	
	static boolean warns(String mode, String memSize, String hexFile) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Main's output is captured so that its text can be searched.
		System.setOut(new PrintStream(buf));
		try
		{
			Main.main(new String[] { mode, memSize, "-xml:settings.xml", "-code:" + temp(".bcode"), "-vhd:" + temp(".vhd"), hexFile });
		}
		finally
		{
			// Restoring System.out in finally keeps later output visible even if main throws.
			System.setOut(stdout);
		}
		return buf.toString().contains("Warning: Programm Memory is to less");
	}
}
