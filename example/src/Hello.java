/**
 * Prints Hello to standard output; the debug print stays commented out.
 */
public class Hello
{
	public static void main(String[] args)
	{
		//# System.out.println("debug build");
		System.out.println("Hello");
	}
}
