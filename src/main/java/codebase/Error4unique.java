package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Error4unique is thrown when there are duplicate keys.</tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4unique extends Error4 {
  /**
   * Thrown for native status -340, and also for 20 from append.
   */
  public Error4unique(){}
  public Error4unique( String message){
    super( message);
  }
}
