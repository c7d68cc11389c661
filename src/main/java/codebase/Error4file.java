package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Error4file is thrown for errors opening or creating a Data file or an index file.</tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4file extends Error4 {
  /**
   * Has no no-argument constructor, so every throw must supply a message.
   */
  public Error4file( String message){
    super( message);
  }
}
