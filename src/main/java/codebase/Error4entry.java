package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Thrown by Data4 when an attempt is made to go to a non-existent record. </tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4entry extends Error4 {
  /**
   * Data4jni throws this for native status -300 from go, seek and position.
   */
  public Error4entry(){}
  public Error4entry( String message){
    super( message);
  }
}
