/*
 * Ant task that walks a directory tree recursively and writes a copy of each regular file into one
 * flat output directory, dropping every line whose trimmed text starts with the configured prefix.
 * execute turns fileInputPath into a File and hands it to DoList, which recurses into
 * subdirectories and passes each file to DoFile; DoFile streams lines through DoLine. The output
 * keeps only the bare file name, so the subdirectory structure of the input is not reproduced.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ComCancel extends Task{
	//注释前缀
	protected String leading = "//#";
	//文件输入路径
	protected String fileInputPath = "fileIn";
	//文件输出路径
	protected String fileOutputPath = "fileOut/";
	
	/*
	 * 执行方法
	 */
	public void execute() throws BuildException	{
		File file = new File(fileInputPath);
		DoList(file);
	}
	
	/*
	 * 递归处理目录下的文件
	 */
	private void DoList(File file){
		// A missing or non-directory input path ends the task quietly, with no error.
		if(!file.exists()) return;
		if(!file.isDirectory()){
			return;
		}else{
			String[] fileNameList = file.list();
			for(int i = 0; i < fileNameList.length; i++){
				File f = new File(file, fileNameList[i]);
				if(f.isFile()){

				    DoFile(f);
				}else{

				    DoList(f);
				}
			}
		}
		
	}
	
	/*
	 * 删除注释
	 */
	private void DoFile(File file){
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e1) {
			throw new BuildException(e1);
		}
		
		//输出路径
		try {
			// The path is built by plain concatenation, so fileOutputPath needs its trailing
			// separator as in "fileOut/"; FileWriter fails if the directory is absent, which
			// becomes a BuildException.
			File outFile = new File(fileOutputPath + file.getName());
			writer = new BufferedWriter(new FileWriter(outFile));
		} catch (IOException e) {
			throw new BuildException(e);
		}
		
		try {
			String s = reader.readLine();
			while(null != s){
				writer.write(DoLine(s));
				// DoLine returns the same "" constant for removed lines, so this reference test
				// skips the newline for them and a dropped line leaves no blank line behind.
				if("" != DoLine(s)){
					writer.newLine();
				}
				s = reader.readLine();
			}
			reader.close();
			writer.close();
		} catch (IOException e){
			// Read or write errors are only printed; the build keeps going.
			e.printStackTrace();
		}
	}

	/*
	 * 每行删除
	 */
	private String DoLine(String s){
		// Trimming first means indented lines are removed too, e.g. "    //# debug" with the
		// default prefix.
		if(s.trim().startsWith(this.leading)){
			return "";
		}else{
			return s;
		}
	}
	
	
	/*
	 * Getter and Setter
	 */
	
	public String getLeading() {
		return leading;
	}

	public void setLeading(String leading) {
		this.leading = leading;
	}

	public String getFileInputPath() {
		return fileInputPath;
	}

	public void setFileInputPath(String fileInputPath) {
		this.fileInputPath = fileInputPath;
	}

	public String getFileOutputPath() {
		return fileOutputPath;
	}

	public void setFileOutputPath(String fileOutputPath) {
		this.fileOutputPath = fileOutputPath;
	}
}
