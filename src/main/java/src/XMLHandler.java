package src;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLHandler{
    public  static final String XML_ATTR_BEHAIVOR = "behaivor";
    public static final String XML_ATTR_SYNTHESIS = "synthesis";
    /**
     * Tag names passed to getChild and getChildren; they must match the XML spelling exactly, or
     * the lookup finds nothing and the required-element checks fail.
     */
    public static final String XML_PATHS_DEC = "paths";
    public static final String XML_FILE_PATH_DEC = "file";
    public static final String XML_CODE_DEC = "code";
    public static final String XML_CODE_SEG_DEC = "code-seg";
    public static final String XML_PRE_CODE_DEC = "pre-code";
    public static final String XML_DEF_VAR_CODE_DEC = "def-var-code";
    public static final String XML_POST_CODE_DEC = "post-code";
    
    /**
     * All three elements are keyed by an attribute named type.
     */
    private final String XML_CODE_ATR = "type";
    private final String XML_FILE_PATH_ATR = "type";
    private final String XML_CODE_SEG_ATR = "type";
    
    //Data
    String vhdlFilePath;
    String byteCodeFilePath;
    String preCode;
    String postCode;
    /**
     * Kept only so that error messages can name the file being read.
     */
    String xmlFilePath;
    
    Document doc;
    HashMap<String, String> filePaths;
    /**
     * Outer key is the <code> type; inner key is the <code-seg> type. For example, <code
     * type="a"><code-seg type="b"> is found under codeBlocks.get("a").get("b").
     */
    HashMap<String, HashMap<String, CodeSeg>> codeBlocks;
    
    public XMLHandler(String path){
        try{
            this.xmlFilePath = path;
            SAXBuilder builder = new SAXBuilder();
            //Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = builder.build(path);
            
            //Use XMLHandler constants to be sure that speling is correct
            Element vhdl = doc.getRootElement();
            if (vhdl == null) throw new JDOMException("No root element found in xml file: " + path);
            Element paths = vhdl.getChild(XML_PATHS_DEC);
            if (paths == null) throw new JDOMException("No paths element found in xml file: " + path);
            // Only the presence of a first <code> is checked here; readCodeBlocks then reads every
            // <code> child of the root.
            Element code = vhdl.getChild(XML_CODE_DEC);
            if (code == null) throw new JDOMException("No code element found in xml file: " + path);
            
            readPaths(paths);
            readCodeBlocks(vhdl);
        }
        catch(JDOMException e){
            ErrorHandler.error(e.toString());
            System.exit(1);
        }
        catch(IOException e){
            ErrorHandler.error(e.toString());
            System.exit(1);
        }
    }
    
    private void readPaths(Element paths){
        try{
            filePaths = new HashMap<String, String>();
            // The children list has no element type, so each entry is cast to Element.
            List list = paths.getChildren(XML_FILE_PATH_DEC);
            for(int i = 0; i < list.size(); i++){
                Element filePath = (Element) list.get(i);
                String attr = filePath.getAttributeValue(XML_FILE_PATH_ATR);
                String path = filePath.getTextTrim();
                
                if(attr == null || attr.isEmpty()) throw new JDOMException("No or empty type attribute found in element < " + XML_FILE_PATH_DEC + "> in xml file: " + xmlFilePath);
                if(path == null || path.isEmpty()) throw new JDOMException("No text found in in element < " + XML_FILE_PATH_DEC + "> in xml file: " + xmlFilePath);  

                filePaths.put(attr, path);
            }
        }
        catch(JDOMException e){
            ErrorHandler.error(e.getMessage());
            System.exit(1);
        }
    }
    
    private void readCodeBlocks(Element vhdl){
        try{
            codeBlocks = new HashMap<String, HashMap<String, CodeSeg>>();
            List list = vhdl.getChildren(XML_CODE_DEC);
            for(int i = 0; i < list.size(); i++){
                Element code = (Element) list.get(i);
                String attr = code.getAttributeValue(XML_CODE_ATR);
                
                if(attr == null || attr.isEmpty()) throw new JDOMException("No or empty"+ "type attribute found in element <" + XML_CODE_DEC + "> in xml file: " + xmlFilePath);
                
                // A repeated <code> type replaces the segments stored for the earlier one.
                codeBlocks.put(attr, readCodeSegments(code));
            }
        }
        catch(JDOMException e){
            ErrorHandler.error(e.getMessage());
            System.exit(1);
        }
    }
    
    
    private HashMap<String, CodeSeg> readCodeSegments(Element code){
        // Starts as null only so the return compiles; the error branch ends the process before
        // returning.
        HashMap<String, CodeSeg> codeSegments = null;
        try{
            codeSegments = new HashMap<String, CodeSeg>();
            List list = code.getChildren(XML_CODE_SEG_DEC);
            for(int i = 0; i < list.size(); i++){
                Element codeSeg = (Element) list.get(i);
                String attr = codeSeg.getAttributeValue(XML_CODE_SEG_ATR);
                
                if(attr == null || attr.isEmpty()) throw new JDOMException("No or empty" + "type attribute found in element <" + XML_CODE_SEG_DEC + "> in xml file: " + xmlFilePath);
                Element preCodeE = codeSeg.getChild(XML_PRE_CODE_DEC);
                // pre-code and post-code are required, but def-var-code may be left out.
                if (preCodeE == null) throw new JDOMException("No pre-code element found in xml file: " + xmlFilePath);
                Element defVarCodeE = codeSeg.getChild(XML_DEF_VAR_CODE_DEC);
                Element postCodeE = codeSeg.getChild(XML_POST_CODE_DEC);
                if (postCodeE == null) throw new JDOMException("No post-code element found in xml file: " + xmlFilePath);
                
                String preCode;
                preCode = preCodeE.getTextTrim();
                if(preCode == null) preCode = ""; //No code presented in XML file
                // Stays null when <def-var-code> is absent, so callers can tell an absent element
                // apart from an empty one.
                String defVarCode = null;
                if(defVarCodeE != null){
                    defVarCode = defVarCodeE.getTextTrim();
                    if(defVarCode == null) defVarCode = "";
                }
                String postCode;
                postCode = postCodeE.getTextTrim();
                if(postCode == null) postCode = "";
                // The CodeSeg arguments are in the order pre, post, def-var, not the order the
                // elements are read.
                codeSegments.put(attr, new CodeSeg(preCode, postCode, defVarCode));
            }
        }
        catch(JDOMException e){
            ErrorHandler.error(e.getMessage());
            System.exit(1);
        }
        return codeSegments;
    }
    
    public String getFilePaths(String attr){
        return filePaths.get(attr);
    }
    
    public HashMap<String, CodeSeg> getCodeBlock(String attr){
        // Returns the stored inner map itself, so changes made through it show up in later
        // lookups; an unknown type gives null.
        return codeBlocks.get(attr);
    }
}
