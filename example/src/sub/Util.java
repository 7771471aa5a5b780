public class Util
{
	//# static final boolean DEBUG = true;
	static int twice(int n)
	{
		// Overflows silently: twice(1073741824) wraps to -2147483648.
		return n * 2;
	}
}
