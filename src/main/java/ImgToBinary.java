/*
 * Ant task that packs the images listed in a .resource index into one binary file: an int count,
 * one int start offset per image, then each image's raw bytes in index order. Image paths in the
 * index are resolved against the directory of fileName. execute copies its three settings onto a
 * new instance and runs loadText and then writeToBinary, which also emits the Java ID class. Any
 * failure becomes a BuildException.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.tools.ant.BuildException;

/*
 * class: ImgToBinary
 * 
 * 功能：将该工程中的图片打包成一个二进制的文件
 * 
 * 描述：
 * 	由资源文件中的图片索引，读取相应路径中的图片
 * 	生成的文件主要由两部分内容组成：
 *  a. 文件头：主要由图片的个数、图片的偏移量组成；
 *  b. 数据本身
 *  
 *  
 * 头文件的结构：
 * 	+-------------+--------+------------+--------------+-------------------+
 *	|	头文件描述	| 1 	  |     2      |     3        |     4             |
 *	+-------------+--------+------------+--------------+-------------------+
 *	|   		  | 图片个数 | 第1个图片的偏移量  |第2个图片的偏移量	| ... 第n个图片的偏移量 |
 *	+-------------+--------+------------+--------------+-------------------+
 */
public class ImgToBinary extends ResourceToBinary
{
	public ImgToBinary()
	{
		// CLASS_NAME and PREFIX are static in the base class, so the last constructed subclass
		// decides them.
		CLASS_NAME = "public final class ImageRscId";
		PREFIX = "IM_";
	}
	
	
	public void execute() throws BuildException
	{
		// Constructing a fresh instance right before writing makes sure the static class name and
		// prefix are this class's values.
		ImgToBinary imgBin = new ImgToBinary();
		//设置相应的文件的名称
		imgBin.setFileName(fileName);
		imgBin.setJavaFileName(javaFileName);
		imgBin.setTodir(toDir);
		//加载图片资源
		try
		{
			imgBin.loadText();
			//输出图片
			imgBin.writeToBinary();
		} catch (Exception e)
		{
			throw new BuildException(e);
		}
	}
	
	private String getRscPath(String fileName)
    {
        // Keeps everything up to and including the last slash, e.g. "res/img/list" gives
        // "res/img/"; with no slash it gives "".
        return fileName.substring(0, fileName.lastIndexOf("/") + 1);
    }
	
	@Override
	protected void writeBinary(DataOutputStream out) throws IOException
	{		
		//Step1. 写文件头
		//写入图片的个数
		out.writeInt(values.size());
		String commPath = getRscPath(fileName);
		int toffset = 0;
		for (int i = 0; i < values.size(); i++)
		{
			// Offsets count from the start of the data section: images of 100 and 250 bytes get
			// offsets 0 and 100.
			out.writeInt(toffset);
			String temp = (String)values.get(i);
			temp.trim();
			temp = commPath+temp;
			FileInputStream fis = new FileInputStream(temp);
			// available() serves as the file size here, and the data pass below reads the same
			// number of bytes.
			toffset += fis.available();
			fis.close();
		}
		
		//Step2. 写数据
		for (int i = 0; i < values.size(); i++)
		{
			String temp = (String)values.get(i);
			temp = commPath+temp;
			temp.trim();
			File file = new File(temp);
			FileInputStream fis = new FileInputStream(file);
			byte[] data = new byte[fis.available()];
			fis.read(data);
			out.write(data,0,data.length);
			fis.close();
		}
		
		
	}
}
