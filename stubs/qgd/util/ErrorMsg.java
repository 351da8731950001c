// Small working replacement of qgd.util.ErrorMsg, from a library that can't be had.
package qgd.util;

public class ErrorMsg extends Exception
{
	public ErrorMsg(String s) { super(s); }
}
