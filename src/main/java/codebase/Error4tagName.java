package codebase;

/**
<font size=1>
 <table cellspacing=3 cellpadding=3 border=1>
    <tr><td><IMG SRC=codebase/ssm.gif></tr>
    <tr><td> Error4tagName is thrown in the following circumstances:
    	      <ul><li>Data4.select(String) is called with an invalid tag name.</li></ul>
    </tr>
 </table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4tagName extends Error4 {
  /**
   * Data4jni.select throws this without a message when the native layer returns -330.
   */
  public Error4tagName(){}
  public Error4tagName( String message){
    super( message);
  }
}
