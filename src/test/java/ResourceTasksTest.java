/*
 * Exercises the three Ant tasks comcancel, txttobinary and imgtobinary end to end by writing input
 * files into a fresh temporary folder. Each test then generates a build.xml that declares the
 * tasks with taskdef and runs its target t through Ant's Project API. Results are compared byte
 * for byte with expected text, with generated Java constant classes, and with packed .bin files
 * whose layout bin rebuilds. Input files must be written before runAnt, since the tasks read them
 * while the target executes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
 * 三个任务都由 Ant 从 build.xml 中运行，路径都在临时目录中
 */
public class ResourceTasksTest
{
	/**
	 * Each test gets its own empty root, so files from one test never leak into another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String path)
	{
		return new File(tmp.getRoot(), path);
	}

	private void write(String path, byte[] data) throws Exception
	{
		// Creates missing parent folders so nested paths such as in/sub/deep.txt can be written.
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), data);
	}

	private void write(String path, String text) throws Exception
	{
		write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	private byte[] bytes(String path) throws Exception
	{
		return Files.readAllBytes(file(path).toPath());
	}

	private String read(String path) throws Exception
	{
		return new String(bytes(path), StandardCharsets.UTF_8);
	}

	// 文件头（个数、偏移量）加数据
	private byte[] bin(byte[]... items) throws Exception
	{
		// Example: items {1,2,3} and {4,5} give count 2, offsets 0 and 3, then the five data
		// bytes, 17 bytes in all, with big-endian ints.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(items.length);
		// Offsets count from the start of the data section, not from the start of the file.
		int offset = 0;
		for (byte[] item : items)
		{
			out.writeInt(offset);
			offset += item.length;
		}
		for (byte[] item : items)
		{
			out.write(item);
		}
		return bytes.toByteArray();
	}

	// 写一个 build.xml，像用户那样用 taskdef 声明任务，再由 Ant 运行目标 t
	private void runAnt(String tasks) throws Exception
	{
		// The mkdir gives the generated classes a package folder under out, while todir pointing
		// at none has no such folder, which the failure cases rely on.
		write("build.xml", "<project default=\"t\">"
			+ "<taskdef name=\"comcancel\" classname=\"ComCancel\"/>"
			+ "<taskdef name=\"txttobinary\" classname=\"TxtToBinary\"/>"
			+ "<taskdef name=\"imgtobinary\" classname=\"ImgToBinary\"/>"
			+ "<target name=\"t\"><mkdir dir=\"${basedir}/out/com/example\"/>" + tasks + "</target></project>");
		Project project = new Project();
		project.init();
		// surefire 设置了 basedir 系统属性，这里改回 build.xml 所在目录
		project.setBaseDir(tmp.getRoot());
		ProjectHelper.configureProject(project, file("build.xml"));
		// A BuildException thrown by a task reaches the caller, which the assertThrows checks
		// depend on.
		project.executeTarget("t");
	}

	@Test
	public void comCancelStripsPrefixedLinesFromFilesInSubfolders() throws Exception
	{
		// The leading spaces before "--" still let that line be dropped, and the output lands flat
		// as out/deep.txt, not under sub.
		write("in/sub/deep.txt", "a\n  -- gone\n//# kept\n\nb\n");
		runAnt("<comcancel leading=\"--\" fileinputpath=\"${basedir}/in\" fileoutputpath=\"${basedir}/out/\"/>");
		assertEquals("a\n//# kept\n\nb\n", read("out/deep.txt"));
		// 输出目录不存在时任务报出该错误，而不是空指针
		assertEquals(FileNotFoundException.class, assertThrows(BuildException.class,
			() -> runAnt("<comcancel fileinputpath=\"${basedir}/in\" fileoutputpath=\"${basedir}/none/\"/>")).getCause().getClass());
	}

	@Test
	public void txtToBinaryWritesUtf8BinAndTextRscId() throws Exception
	{
		// The file name contains chinese, so the text is read as UTF-8. The escaped \n in the
		// value must become a real newline.
		write("res/text_chinese.resource", "HELLO=你好\nMORE=a\\nb\nEOF\n");
		runAnt("<txttobinary filename=\"${basedir}/res/text_chinese\" javafilename=\"com/example/TextRscId.java\" todir=\"${basedir}/out\"/>");
		assertArrayEquals(bin("你好".getBytes(StandardCharsets.UTF_8), "a\nb".getBytes(StandardCharsets.UTF_8)),
			bytes("res/text_chinese.bin"));
		// Ids follow entry order from 0 with a TX_ prefix, and each value is echoed in a comment
		// above its constant.
		assertEquals("package com.example;\npublic final class TextRscId\n{\npublic static final int NULL=-1;\n"
			+ "/*你好*/\npublic static final int TX_HELLO=0;\n/*a\nb*/\npublic static final int TX_MORE=1;\n}",
			read("out/com/example/TextRscId.java"));
		assertThrows(BuildException.class, () -> runAnt("<txttobinary filename=\"${basedir}/res/text_chinese\" javafilename=\"com/example/TextRscId.java\" todir=\"${basedir}/none\"/>"));
	}

	@Test
	public void imgToBinaryPacksFilesBesideTheResourceAndWritesImageRscId() throws Exception
	{
		// Image paths in the resource file resolve against the resource file's own folder.
		write("res/img/a.png", new byte[] {1, 2, 3});
		write("res/b.png", new byte[] {4, 5});
		write("res/image.resource", "A=img/a.png\nB=b.png\nEOF\n");
		runAnt("<imgtobinary filename=\"${basedir}/res/image\" javafilename=\"com/example/ImageRscId.java\" todir=\"${basedir}/out\"/>");
		assertArrayEquals(bin(new byte[] {1, 2, 3}, new byte[] {4, 5}), bytes("res/image.bin"));
		assertEquals("package com.example;\npublic final class ImageRscId\n{\npublic static final int NULL=-1;\n"
			+ "/*img/a.png*/\npublic static final int IM_A=0;\n/*b.png*/\npublic static final int IM_B=1;\n}",
			read("out/com/example/ImageRscId.java"));
		// 资源文件中列出的图片不存在时任务失败
		write("res/image.resource", "A=img/none.png\nEOF\n");
		assertThrows(BuildException.class, () -> runAnt("<imgtobinary filename=\"${basedir}/res/image\" javafilename=\"com/example/ImageRscId.java\" todir=\"${basedir}/out\"/>"));
	}

	@Test
	public void skippedLinesAndMissingInput() throws Exception
	{
		// # 行和没有 = 的行被跳过，EOF 之后不再读取；名字里没有 chinese 时用平台编码（只用 ASCII）
		write("res/text.resource", "# A=comment\nno equals\nB=x\\ny\nEOF\nC=after\n");
		// 输入目录不存在时 ComCancel 什么也不写
		runAnt("<txttobinary filename=\"${basedir}/res/text\" javafilename=\"com/example/TextRscId.java\" todir=\"${basedir}/out\"/>"
			+ "<comcancel fileinputpath=\"${basedir}/missing\" fileoutputpath=\"${basedir}/out/\"/>");
		// Only B survives, so the header holds a single item at offset 0.
		assertArrayEquals(bin("x\ny".getBytes(StandardCharsets.US_ASCII)), bytes("res/text.bin"));
		// Only com, made by mkdir, exists under out, so comcancel wrote no files there.
		assertArrayEquals(new String[] {"com"}, file("out").list());
	}
}
