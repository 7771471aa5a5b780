/*
 * Abstract Ant task base that reads fileName + ".resource", a list of ID=value lines, into
 * parallel keys and values lists. writeToBinary then writes fileName + ".bin" through the
 * subclass's writeBinary, plus a Java class at toDir/javaFileName that declares one int constant
 * per key, equal to its list index. loadText must run before writeToBinary, since both outputs
 * read the lists it fills. The generated class header and the constant prefix come from the static
 * CLASS_NAME and PREFIX set by subclass constructors.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Task;

public abstract class ResourceToBinary extends Task
{	
	// 括号
	protected static final String BEGIN_BRACKET = "{";
	protected static final String END_BRACKET = "}";
	
	// 生成java代码用的片段
	protected static final String DECLARE = "public static final int ";
	protected static final String EQUAL = "=";
	protected static final String SEMICOLON = ";";
	protected static final String SLASHES = "// ";
	protected static final String COMMENT_START = "/*";
	protected static final String COMMENT_END = "*/";
	
	protected static final String FIRSTLINE = "public static final int NULL=-1;";
	
	/**
	 * Static, so these are shared by every subclass instance in the JVM.
	 */
	protected static String CLASS_NAME;	
	protected static String PREFIX;
	
	
	protected String PackagePath(String fileName)
	{
		String packageName = "";
		// Example: "com/app/res/TextRscId.java" gives "package com.app.res;"; a name with no slash
		// makes end -1 and substring throws.
		int end = fileName.lastIndexOf("/");
		packageName = fileName.substring(0,end);//substring函数，截取从0到end之间的字符串
		packageName = packageName.replace("/",".");
		packageName = "package "+packageName+";"; 
		
		return packageName;
	}
	
	// 存放资源的值和ID
	protected List values = new ArrayList();
    /**
     * The position in these lists is the resource ID written to the Java class and the order of
     * entries in the .bin file.
     */
    protected List keys = new ArrayList();

    
	// 资源文件
	protected String fileName;
	protected String javaFileName;
	// java文件存放目录
	protected String toDir;
	
    /**
	 * 该函数主要解析.resource文件，该文件将每一个资源对应一个唯一的整型值
	 * resource文件格式如下：注意，最后一定要以EOF结束
	 * ID=FILE_PATH
	 * ...
	 * EOF
	 */
	protected void loadText() throws Exception
	{
		//装载相应文件
		InputStreamReader inRsc = new InputStreamReader(new FileInputStream(fileName+".resource"),"UTF-8");
		// 包装文件流
		BufferedReader reader =  new BufferedReader(inRsc);
		
		String line = null;
		//临时变量
		int index = -1;
		try
		{
			// 开始解析.resource文件,既读一行
		    do {
		        // The "EOF" line is required: at end of file readLine returns null and the equals
		        // test throws NullPointerException.
		        line = reader.readLine();
		        if (!line.equals("EOF"))
		        {
		            // Lines starting with "#" after trimming are comments; lines without "=" are
		            // skipped.
		            if (!line.trim().startsWith("#"))
		            {
		                // Splits at the first "=", so "A=x=y" gives key "A" and value "x=y";
		                // neither part is trimmed.
		                index = line.indexOf("=");
		                if (index > -1)
		                {
		                    String key = line.substring(0, index);
		                    String value = line.substring(index + 1);
		                    keys.add(key);
		                    
		                    // Only resource files whose name contains "text" get escape
		                    // conversion.
		                    if(fileName.indexOf("text") != -1)
		                    	value = convertToFormatString(value);
		                    
		                    values.add(value);
		                }
		            }
		        }
		    } while (!line.equals("EOF"));
			
		} catch (IOException e)
		{
			System.out.println(e.toString());
		}
	}
	
	// 把文本中的"\n"两个字符替换成换行符
	protected String convertToFormatString(String value)
	{
		// head is the two characters backslash and n, so "a\nb" written literally becomes "a", a
		// newline, "b"; with no match posStart stays 0 and the value is returned unchanged.
		String head = "\\n";
		String middle = "";
		String temp = "" + '\n';
		int posStart = 0;
		int posEnd = value.length();
		int index = value.indexOf(head, posStart);
		while (index != -1)
		{
			middle = middle + value.substring(posStart, index);				
			middle = middle + temp;	
			posStart = index + head.length();
			index = value.indexOf(head, posStart);
		}
		if (posStart >0)
		{
			value = middle + value.substring(posStart, posEnd);
		}		
		return value; 
	}
	
	/**
	 * 子类中填充具体的写文件
	 */
	protected  abstract void writeBinary(DataOutputStream out) throws IOException;
    
	/**
	 * 写资源索引的java文件
	 */
	protected void writeToJavaFile(BufferedWriter os) throws IOException
	{
		// Writes a package line, the class header, a NULL=-1 constant, then per entry its value in
		// a block comment and e.g. "public static final int IM_LOGO=0;".
		os.write(PackagePath(javaFileName));
		os.newLine();
		os.write(CLASS_NAME);
		os.newLine();
		os.write(BEGIN_BRACKET);
		os.newLine();
		
		// 注册资源ID
		os.write(FIRSTLINE);
		os.newLine();
		
		for(int i = 0; i < keys.size(); i++)
		{
			os.write(COMMENT_START + values.get(i) + COMMENT_END);
			os.newLine();
			
			String key = (String)keys.get(i);
			key = PREFIX + key;
			os.write(DECLARE + key + EQUAL +
					   i + SEMICOLON);
			os.newLine();
		}
		
		os.write(END_BRACKET);
		// The flush is needed because the finally block in writeToBinary closes the underlying
		// FileWriter before this BufferedWriter, and text still buffered then would not be
		// written.
		os.flush();
		
		DisplayMore();
	}
	
	protected void DisplayMore()
	{
		// Splits the Java file path into file name and directory for the summary message.
		int index = javaFileName.lastIndexOf("/");
		String name = javaFileName.substring(index+1);
		String dir = javaFileName.substring(0,index+1);
		if(fileName.indexOf("text") != -1)
		{
			System.out.println("successfully process file "+fileName+", processed "+keys.size()+" text resources");
			System.out.println("generate java file "+name+" in "+dir);
		}
		else
		{
			System.out.println("successfully process file "+fileName+", processed "+keys.size()+" image resources");
			System.out.println("generate java file "+name+" in "+dir);
		}
	}
	
	protected void writeToBinary() throws IOException
	{			
		FileOutputStream ofs = null;
		DataOutputStream os = null;
		
		FileWriter oTempfs = null;
		BufferedWriter bo   = null;
		
		try
		{
			//Step1. 打开需要输出的文件
			//bin文件输出到资源文件所在目录
			ofs = new FileOutputStream(fileName + ".bin");
			os  = new DataOutputStream(ofs);
			
			//Step2. 设置java文件的路径
			String temp = toDir+"/"+javaFileName;
			oTempfs = new FileWriter(temp);
			bo = new BufferedWriter(oTempfs);
			
			//Step3. 写二进制文件
			writeBinary(os);
			
			//Step4. 写文件的索引类
			writeToJavaFile(bo);
			
		}
		finally 
		{
			// Each stream is closed in its own try, so one failing close does not stop the rest;
			// errors are only printed.
			try 
			{
				if (ofs != null)
				{	
					ofs.close();	          
	            }
	        } 
			catch (IOException e) 
	        {
				System.out.println(e.toString() + " error for .bin file");
	        }
			
			try 
			{
				if (os != null)
				{	
					os.close();	          
	            }
	        } 
			catch (IOException e) 
	        {
				System.out.println(e.toString() + " error for .bin file");
	        }

			try 
			{
				if(oTempfs != null)
				{
					oTempfs.close();
				}
			} 
			catch (IOException e)
			{
				System.out.println(e.toString() + " error for .java file");
			}
			
			try 
			{
				if(bo != null)
				{
					bo.close();
				}
			} 
			catch (IOException e)
			{
				System.out.println(e.toString() + " error for .java file");
			}
	        
		}
	}
	
	
	/**
	 * 函数：getXXX()
	 * 功能：得到有关元素
	 * 
	 * 描述：该部分主要是文件的名、java文件的名、java文件要搁在哪里
	 */
	public String getFileName()
	{
		return fileName;
	}
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	public String getTodir()
	{
		return toDir;
	}
	public void setTodir(String to)
	{
		toDir = to;
	}
	
	public void setJavaFileName(String name) {
		javaFileName = name;
	}
	
	public String getJavaFileName() {
		return javaFileName;
	}
}
