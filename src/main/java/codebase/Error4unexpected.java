package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> A return code from a native method was unexpected.</tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4unexpected extends Error4 {
  /**
   * Stays 0 when the exception is built from a message only.
   */
  private short code;

  public Error4unexpected( String message){
    super( message);
  }

  /**
   * The message is prefixed with no separator, so (-5, "x") gives "xCodeBase error: -5".
   * Nonnegative codes and MESSAGE are reported on stderr with a stack trace, yet still stored.
   */
  public Error4unexpected( short errorCode, String message){
    this( message + "CodeBase error: " + Integer.toString( errorCode));
    if( ( errorCode >= 0) || ( errorCode == MESSAGE)){
      System.err.println( "Bad code passed to Error4unexpected: " 
                          + Integer.toString( errorCode)
      );
      printStackTrace( );
    }
    code = errorCode;
  }

  public Error4unexpected( short errorCode){
    this( errorCode, "");
  }

  public short getCode(){ return code; }
}
