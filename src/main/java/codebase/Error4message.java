package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Thrown when record data cannot be interpreted.</tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4message extends Error4 {
  /**
   * Has only a message constructor, so each throw must describe the problem.
   */
  public Error4message( String message){
    super( message);
  }
}
