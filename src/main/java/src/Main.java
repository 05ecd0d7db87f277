/*
 * Turns command-line arguments into a hex file path plus optional output paths, settings file,
 * memory size and mode, and hands them to CodeGenerator. It writes either a behavior VHDL file
 * with a byte code file or a single synthesis VHDL file. A static initializer picks a default
 * settings file before main runs, and a -xml: argument replaces it. Options with an empty value,
 * unknown options and a missing hex file print usage and exit with status 0.
 */
package src;

public class Main 
{
	
	/**
	 * Stays null if no class path entry ends with the jar name and no -xml: option is given.
	 */
	static String xmlFile;
	final static String DEFAULT_XML_FILE = "settings.xml";
	final static String JAR_NAME = "progmem.jar";
	
	final static String PARA_HELP = "-?";
	static final String PARA_VHD = "-vhd:";
	static final String PARA_CODE = "-code:";
	static final String PARA_XML = "-xml:";
	static final String PARA_MEMSIZE = "-m:";
	static final String PARA_SYNT = "-s";
	static final String PARA_BEHA = "-b";
	
	
	static
	{
		String[] classPaths = System.getProperty("java.class.path").split(System.getProperty("path.separator"));
		
		for(String path : classPaths)
		{
			if(path.endsWith(JAR_NAME))
			{
				// Keeps the directory part of the jar entry, so "lib/progmem.jar" gives
				// "lib/settings.xml" and a bare "progmem.jar" gives "settings.xml".
				xmlFile = path.substring(0,path.length() - JAR_NAME.length()) + DEFAULT_XML_FILE;
				break;
			}
		}
	}
	
	public static void main(String[] args) 
	{
		if(args.length == 0)
		{
			ErrorHandler.error("Required parameter missing");
			printHelp();
		}
		else if(args.length == 1)
		{
			if(args[0].equals(PARA_HELP))
			{
				printHelp();
			}
			else if(args[0].startsWith("-"))
			{
				ErrorHandler.error("Required path of hexfile missing");
				printHelp();
				System.exit(0);
			}
			else
			{
				// A lone non-option argument is the hex file; the other paths and the memory size
				// come from the XML settings, in behavior mode.
				generateCode(args[0],null,null,xmlFile,null, true);			
			}
		}
		else if(args.length >= 2)
		{
			String hexFile = null;
			String vhdFile = null;
			String bCodeFile = null;
			String memSize = null;
			
			boolean behaivor = true;
			
			// Options may come in any order; a repeated option overwrites the earlier value, and
			// the last argument without a leading dash becomes the hex file.
			for(int i = 0; i < args.length; i++)
			{					
				if(args[i].startsWith(PARA_VHD))
				{
					vhdFile = args[i].substring(PARA_VHD.length());
					
					if(vhdFile.length() == 0)
					{
						ErrorHandler.error("Illegal parameter: " + args[i]);
						printHelp();
						System.exit(0);
					}
				}
				else if(args[i].startsWith(PARA_CODE))
				{
					bCodeFile = args[i].substring(PARA_CODE.length());
					
					if(bCodeFile.length() == 0)
					{
						ErrorHandler.error("Illegal parameter: " + args[i]);
						printHelp();
						System.exit(0);
					}
				}
				else if(args[i].startsWith(PARA_XML))
				{
					xmlFile = args[i].substring(PARA_XML.length());
					
					if(xmlFile.length() == 0)
					{
						ErrorHandler.error("Illegal parameter: " + args[i]);
						printHelp();
						System.exit(0);
					}
				}
				else if(args[i].startsWith(PARA_MEMSIZE))
				{
					memSize = args[i].substring(PARA_MEMSIZE.length());
					
					if(memSize.length() == 0)
					{
						ErrorHandler.error("Illegal parameter: " + args[i]);
						printHelp();
						System.exit(0);
					}
				}
				else if(args[i].startsWith(PARA_SYNT))
				{
					// The prefix test followed by an exact match rejects arguments such as "-sx"
					// instead of treating them as the hex file.
					if(args[i].equals(PARA_SYNT))
					{
						behaivor = false;
					}
					else
					{
						ErrorHandler.error("Illegal parameter: " + args[i]);
						printHelp();
						System.exit(0);
					}
				}
				else if(args[i].startsWith(PARA_BEHA))
				{
					if(args[i].equals(PARA_BEHA))
					{
						behaivor = true;
					}
					else
					{
						ErrorHandler.error("Illegal parameter: " + args[i]);
						printHelp();
						System.exit(0);
					}
				}
				else if(args[i].startsWith("-"))
				{
					ErrorHandler.error("Illegal parameter: " + args[i]);
					printHelp();
					System.exit(0);
				}
				else
				{
					hexFile = args[i];
				}
			}				
			
			if(hexFile == null)
			{
				ErrorHandler.error("Required path of hexfile missing");
				printHelp();
				System.exit(0);
			}
			
			generateCode(hexFile, vhdFile, bCodeFile, xmlFile, memSize, behaivor);
		}
	}
	
	
	
	public static void generateCode(String hexFile, String vhdFile, String bCodeFile, String xmlFile, String memSize, boolean behaivor)
	{
		CodeGenerator cg = new CodeGenerator(xmlFile);
		String[] files;
		
		if(behaivor)
		{
			// Behavior mode returns the byte code path first and the VHDL path second, and they
			// are printed in that order.
			files = cg.generateBehaivorCode(vhdFile, bCodeFile, hexFile, memSize);
			System.out.print("Files generated: ");
			
			for(int i = 0; i < files.length; i++)
				System.out.print(files[i] + " ");
			
			System.out.println();
		}
		else
		{
			// Synthesis mode writes the byte code into the VHDL file itself, so only that one path
			// is returned and printed.
			vhdFile = cg.generateSyntehsisCode(vhdFile, bCodeFile, hexFile, memSize);
			System.out.println("File generated: " + vhdFile);
		}
	}
	
	private static void printHelp() 
	{ 
		System.out.println("Usage: progmem [-options] hexfile\n");
		System.out.println("\t" + PARA_HELP + "\tprint this help message\n");
		System.out.println("\t" + PARA_VHD + "<name>\tfilename of the generated vhdl file\n");
		System.out.println("\t" + PARA_CODE + "<name>\tfilename of the generated binary code file\n");
		System.out.println("\t" + PARA_XML + "<name>\tfilename of the settings xml file\n");
		System.out.println("\t" + PARA_MEMSIZE + "<name>\tprogram memory size\n");
		System.out.println("\t" + PARA_SYNT + "\tgenerate synthesis vhdl file\n");
		System.out.println("\t" + PARA_BEHA + "\tgenerate behaivor vhdl file");
	} 	
}
