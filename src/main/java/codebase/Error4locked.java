package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Thrown when an operation encounters a lock on a record or file.</tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4locked extends Error4 {
  /**
   * Data4jni maps native status 50 to this in navigation and write calls.
   */
  public Error4locked(){}
  public Error4locked( String message){
    super( message);
  }
}
