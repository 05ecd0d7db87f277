package src;

/**
 * The code segments are used in codeGenerator to read and write to vhdl and bcode files
 * the pre, post and default-varibale code can be obtained
 * 
 *
 */
public class CodeSeg
{
	/**
	 * Text written before and after a variable value, plus the default used when the caller
	 * supplies none; set once and never changed.
	 */
	private String preCode;
	private String defVarCode;
	private String postCode;

	/**
	 * @param preCode - leading code segment
	 * @param postCode - forwarding code segment
	 * @param defVarCode - the Default Value of the variable
	 */	
	public CodeSeg(String preCode, String postCode, String defVarCode)
	{
		this.preCode = preCode;
		this.postCode = postCode;
		this.defVarCode = defVarCode;
	}
	
	public String getPreCode() 
	{
		return preCode;
	}

	public String getPostCode()
	{
		return postCode;
	}

	public String getDefVarCode()
	{
		return defVarCode;
	}
}
