package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Thrown by any method resulting from an improper use of codebase, for example:
<ul><li>The specified database has not been opened.</li>
    <li>Specifying an inaccurate non-field parameter.</li></ul></tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public class Error4usage extends Error4 {
  /**
   * Not final, unlike the other Error4 classes, so it can be subclassed; a message is required.
   */
  public Error4usage( String message){
    super( message);
  }
}
