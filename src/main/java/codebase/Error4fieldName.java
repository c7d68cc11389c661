package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Error4fieldName is thrown for an invalid field name.</td></tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

final class Error4fieldName extends Error4 {
  /**
   * Package-private, so only classes in this package can construct it.
   */
  public Error4fieldName(){}
  public Error4fieldName( String message){
    super( message);
  }
}
