/*
 * Ant task that packs the text strings of a .resource index into one binary file: an int count,
 * one int start offset per string, then the encoded bytes in index order. A fileName containing
 * "chinese" selects UTF-8, any other uses the platform default charset. execute runs loadText,
 * writeToBinary and then testLoadBinary, which reads the new .bin back using the same layout.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.tools.ant.BuildException;

/**
*
* class: TxtToBinary
* 
* 功能：将该工程中的文本打包成一个二进制的文件
* 
* 描述：其中文本主要包括了：字符串的个数、字符串的偏移量、文件的内容（分为默认编码,utf8)
* 	头文件的结构：
	+-------------+--------+------------+--------------+-------------------+
	|	描述		| 1 	  |     2      |     3        |     4             |
	+-------------+--------+------------+--------------+-------------------+
	|   		  | 字符串个数| 第1个字符串的偏移量 | 第2个字符串的偏移量 | ... 第n个字符串的偏移量|
	+-------------+--------+------------+--------------+-------------------+
 *  
*/		
public class TxtToBinary extends ResourceToBinary
{
	public TxtToBinary()
	{
		CLASS_NAME = "public final class TextRscId";
		PREFIX = "TX_";
	}
	
	
	public void execute() throws BuildException
	{
		TxtToBinary txtBin = new TxtToBinary();
		//设置相应的文件的名称
		txtBin.setFileName(fileName);
		txtBin.setJavaFileName(javaFileName);
		txtBin.setTodir(toDir);
		
		
		//加载文本资源
		try
		{
			txtBin.loadText();
			txtBin.writeToBinary();
			txtBin.testLoadBinary();
		} catch (Exception e)
		{
			throw new BuildException(e);
		}
	}
	
	@Override
	protected void writeBinary(DataOutputStream out) throws IOException
	{
		//Step1. 写文件头
		//写入文本资源的个数
		out.writeInt(values.size());
		
		int toffset = 0;
		for (int i = 0; i < values.size(); i++)
		{
			out.writeInt(toffset);
			String temp = (String)values.get(i);
			
			// Both passes must use the same encoding or the offsets won't match the data: "Hi" and
			// a two-character Chinese string in UTF-8 take 2 and 6 bytes, giving offsets 0 and 2.
			if(fileName.indexOf("chinese") != -1)
			{
				toffset += temp.getBytes("utf8").length;
			}
			else
			{
				toffset += temp.getBytes().length;
			}
		}
		
		//Step2. 写数据
		for (int i = 0; i < values.size(); i++)
		{
			String temp = (String)values.get(i);
			if(fileName.indexOf("chinese") != -1)
			{
				out.write(temp.getBytes("utf8"));
			}
			else
			{
				out.write(temp.getBytes());
			}
		}
	}
	
	private void testLoadBinary() throws IOException
	{
		DataInputStream is = new DataInputStream(new FileInputStream(fileName+".bin"));
		// available() serves as the file length here.
		int total_size = is.available();
		int text_count = is.readInt();
		int[] offsets = new int[text_count];
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = is.readInt();
		}
		
		// The header is one count plus one offset per string, four bytes each: 3 strings in a
		// 40-byte file leave 40 - 16 = 24 data bytes.
		int data_size = total_size - (text_count + 1) * Integer.BYTES;

		byte[] data = new byte[data_size];
		is.readFully(data);
		DataInputStream datais = new DataInputStream(new ByteArrayInputStream(data));
		for (int i = 0; i < text_count; i++)
		{
			int sizetmp;
			if(i < text_count -1)
			{
				sizetmp = offsets[i+1] - offsets[i];
			}
			else
			{
				// The last string has no following offset, so it runs to the end of the data.
				sizetmp = data_size - offsets[text_count -1];
			}
			byte[] string = new byte[sizetmp];
			datais.read(string);
		}
	}
	
}
