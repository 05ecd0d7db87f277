package src;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.JDOMException;

/**
 * The class CodeGenerator is used to generate the ByteCodeFile and the VHDL-File
 * You have to put some corresponding infromation into a xml-file.
 * The Code for the ByteCodeFile and the VHDL-File are build in Codesegments
 * 
 *
 */
public class CodeGenerator 
{	
	XMLHandler xml;
	static final String XML_VHD_FILE_TYPE = "vhd";
	static final String XML_BCODE_FILE_TYPE = "bcode";
	static final String XML_CODE_BLOCK_BEHAIVOR = "behavior";
	static final String XML_CODE_BLOCK_SYNTHESIS = "synthesis";
	static final String XML_CODE_SEG_BEHAIVOR = "behaivor";
	static final String XML_CODE_SEG_SYNTHESIS = "synthesis";
	static final String XML_ADDR_WIDTH_TYPE = "addr-width";
	static final String XML_BCODE_CODE_SEG_TYPE = "bcode";
	
	
	
	/**
	 * @param xmlFilePath - Path of the corresponding xml file
	 */
	public CodeGenerator(String xmlFilePath)
	{
		xml = new XMLHandler(xmlFilePath);
	}
	
	
	
	/**
	 * This methode generates a Bahaivor VHDL-Code File
	 * Only the hex-File Path have to be set, every other parameter can be set to null
	 * then the values would be taken from the xml-File.
	 * @param vhdlFilePath - Path and name of the VHDL-File
	 * @param hexFilePath - Path and Name of the source Code File, must be set
	 * @param addrWidth - Address Width of the ROM, is a integer Value
	 * @return the Path of the BCode-File and VHDl-File
	 */
	public String[] generateBehaivorCode(String vhdlFilePath, String bCodeFilePath, String hexFilePath, String addrWidth)
	{			
		// A missing setting is raised as JDOMException so it takes the same path as an
		// IOException: the message goes to standard error and the process exits.
		try
		{			
			//retrieve the settings from xml file
			if(vhdlFilePath==null)
				vhdlFilePath = xml.getFilePaths(XML_VHD_FILE_TYPE);
			
			// An explicit argument always wins; the xml path is only a fallback, and if both are
			// absent generation stops.
			if(vhdlFilePath==null)
				throw new JDOMException( "No Attribute " + XML_VHD_FILE_TYPE +" in elements" +
										 " <paths> element found in xml-file ");
			
			//the OutputStream will be writen later
			OutputStreamWriter out;
			
			// FileOutputStream creates or truncates the VHDL file here, before the remaining
			// settings are checked.
			out = new OutputStreamWriter( new FileOutputStream( vhdlFilePath ) );
			
			
			if(bCodeFilePath==null)
				bCodeFilePath = xml.getFilePaths(XML_BCODE_FILE_TYPE);
				
			if(bCodeFilePath==null) 
				throw new JDOMException("No Attribute " + XML_BCODE_FILE_TYPE + 
							" in elements <paths> element found in xml-file ");
				
			// The code block is looked up under "behaivor", so the xml has to use that spelling.
			HashMap<String,CodeSeg> codeSegments = xml.getCodeBlock(XML_CODE_SEG_BEHAIVOR);
			
			if(codeSegments==null)
				throw new JDOMException("No Attribute " + XML_CODE_SEG_BEHAIVOR + 
							" in elements <code> element found in xml-file ");
							
			// The "addr-width" segment is required even when addrWidth is passed in, because its
			// pre and post code wrap the value in the output.
			CodeSeg codeSegment = codeSegments.get(XML_ADDR_WIDTH_TYPE);
			
			if(codeSegment==null)
				throw new JDOMException("No Attribute " + XML_ADDR_WIDTH_TYPE +
							" in elements <code-seg> element found in xml-file ");
						
			if(addrWidth==null)
				addrWidth = codeSegment.getDefVarCode();
			
			// An empty value counts as missing, whether it came from the caller or from the xml.
			if(addrWidth==null||addrWidth.equals(""))
				throw new JDOMException("No element or empty " + 
						"<def-var-code> element found in xml-file ");			
			
			//the settings are retrieved,
			//now write the file
						
			//write ADDR_WIDTH to VHDL-File
			out.write(codeSegment.getPreCode());
			out.write(addrWidth);
			out.write(codeSegment.getPostCode());
			
			//write the path where the bcode file are located
			codeSegment = codeSegments.get(XML_BCODE_CODE_SEG_TYPE);
			// The "bcode" segment wraps the byte code file path; the path is written only after
			// that file has been generated, so it lands between this pre code and the post code.
			out.write("\n" + codeSegment.getPreCode());
			
			//write the Byte Code to a bCodeFile and return the byte code len
			int codeLen = generateByteCodeFile(bCodeFilePath,hexFilePath);
			
			//test if programmcounter can adress all bytes
			if(codeLen > Math.pow(2, Integer.parseInt(addrWidth)))
				ErrorHandler.warning("Warning: Programm Memory is to less " +
					    			 "for the code in file: " + bCodeFilePath);
			
			//write the code into vhdl file
			out.write(bCodeFilePath);
			out.write(codeSegment.getPostCode());
			out.close();
			
		}
		catch(IOException e)
		{
			ErrorHandler.error(e.getMessage());
			System.exit(1);
		}
		catch(JDOMException e)
		{
			ErrorHandler.error(e.getMessage());
			System.exit(1);
		}
		
		// Paths come back in the order byte code file, then VHDL file, which is the order Main
		// prints them.
		String[] paths = new String[2];
		paths[0] = bCodeFilePath;
		paths[1] = vhdlFilePath;
		
		return paths;
	}
	
	/**
	 * This method generates a Synthesize VHDL-Code
	 * Only the hex-File Path have to be set, every other parameter can be set to null
	 * then the values would be taken from the xml-File.
	 * @param hexFilePath - Path and Name of the source Code File, must be set
	 * @param addrWidth - Address Width of the ROM, is a integer Value
	 * @return Path and Name of the VHDL-File
	 */
	public String generateSyntehsisCode(String vhdlFilePath, String bCodeFilePath, String hexFilePath, String addrWidth)			
	{
		try
		{			
			//retrieve the settings from xml file
			if(vhdlFilePath==null)
				vhdlFilePath = xml.getFilePaths(XML_VHD_FILE_TYPE);
			
			if(vhdlFilePath==null)
				throw new JDOMException( "No Attribute " + XML_VHD_FILE_TYPE +" in elements" +
										 " <paths> element found in xml-file ");
			
			OutputStreamWriter out;
			out = new OutputStreamWriter( new FileOutputStream( vhdlFilePath ) );
			
			HashMap<String,CodeSeg> codeSegments = xml.getCodeBlock(XML_CODE_BLOCK_SYNTHESIS);
			
			if(codeSegments==null)
				throw new JDOMException("No Attribute " + XML_CODE_BLOCK_SYNTHESIS + 
							" in elements <code> element found in xml-file ");
				
			CodeSeg codeSegment = codeSegments.get(XML_ADDR_WIDTH_TYPE);
			
			if(codeSegment==null)
				throw new JDOMException("No Attribute " + XML_ADDR_WIDTH_TYPE +
							" in elements <code-seg> element found in xml-file ");
			
			
			if(addrWidth==null)
				addrWidth = codeSegment.getDefVarCode();
			
			if(addrWidth==null||addrWidth.equals(""))
				throw new JDOMException("No element or empty " + 
						"<def-var-code> element found in xml-file ");			
			//the settings are retrieved
			//next: write them to the .vhdl File
			
			//write ADDR_WIDTH
			out.write(codeSegment.getPreCode());
			out.write(addrWidth);
			out.write(codeSegment.getPostCode());

			
			//write bcode					 
			codeSegment = codeSegments.get(XML_BCODE_CODE_SEG_TYPE);
			// Unlike the behaviour output, the byte code is inlined into the VHDL as quoted words
			// rather than referenced by file path.
			out.write("\n" + codeSegment.getPreCode());
			
			//read the intel-hex file and write the byte code
			IntelHexReader ihexReader = new IntelHexReader(hexFilePath);
			// ctr counts words across all data records, so the line break falls after every 20th
			// word overall, not every 20th word per record.
			int codeLen = 0;
			String str = "";
			int ctr = 0;
						
			while(ihexReader.avaiableLines() > 0)
			{
				IntelHexBlock block = ihexReader.readBlock();
										
				// Only data records contribute; address, start and end records are read and
				// skipped.
				if(block.getRecordType() == IntelHexBlock.RecordType.dataRecord)
				{	
					//read intel-hex line
					Vector<String> cmdBlock = block.toStringVector();
					
					for(String cmd : cmdBlock) 
					{
						// Each 16-bit word becomes a quoted literal followed by a comma, e.g.
						// "0001001000110100",
						str += "\"" + cmd + "\",";
						
						ctr++;
						if(ctr%20 == 0)
						{
							str += "\n";
							ctr = 0;
						}
					}

					// codeLen counts bytes from the record headers, not emitted words.
					codeLen += block.getLength();
				}
			}
			//test if programmcounter can adress all bytes
			if(codeLen > Math.pow(2, Integer.parseInt(addrWidth)))
				ErrorHandler.warning("Warning: Programm Memory is to less " +
					    		     "for the code in file: " + vhdlFilePath);
							
			// Strips the trailing newline, which is present when the word count is a multiple of
			// 20, then the trailing comma, so the list ends with the last literal; with no words
			// str stays empty.
			if(str.endsWith("\n"))
					str = str.substring(0,str.length() - 1);
						
			if(str.length() > 1)
					str = str.substring(0,str.length() - 1);
			
			out.write(str);
			
			out.write(codeSegment.getPostCode());
			out.close();

		}
		catch(Exception e)
		{
			// Every exception here, including a malformed hex file or a non-numeric width, is
			// reported and ends the process.
			ErrorHandler.error(e.getMessage());
			System.exit(1);
		}
		return vhdlFilePath;
	}
	
	
	/**
	 * This methode converts the intel-hex File to a ByteCode File
	 * which can be loaded in Modesim
	 * @param byteCodePath - Name and Path of the ByteCode-File, if null the Path will be read from XML-File
	 * @param sourceFilePath - Name of the Intel Hex file, can't be null
	 * @return Byte Code Len
	 */
	public int generateByteCodeFile(String byteCodePath, String sourceFilePath)
	{
		int size = 0;
		try
		{
			if(byteCodePath==null)
				byteCodePath = xml.getFilePaths(XML_BCODE_FILE_TYPE);
			
			OutputStreamWriter out;
			out = new OutputStreamWriter( new FileOutputStream(byteCodePath));
			
			IntelHexReader ihexReader = new IntelHexReader(sourceFilePath);
						
			while(ihexReader.avaiableLines() > 0)
			{
				IntelHexBlock block = ihexReader.readBlock();
										
				// One line per 16-bit word, data records only; size is the byte count from the
				// headers, so an odd trailing byte is counted but not written.
				if(block.getRecordType() == IntelHexBlock.RecordType.dataRecord)
				{	
					out.write(block.toString());
					size += block.getLength();
				}
			}
			out.close();
		}
		catch(Exception e)
		{
			ErrorHandler.error(e.getMessage());
			System.exit(1);
		}
		return size;
	}	
}
