package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Error4fieldType is thrown when an invalid field type character is specified.</tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

final class Error4fieldType extends Error4 {
  /**
   * Package-private, so only classes in this package can construct it.
   */
  public Error4fieldType(){}
  public Error4fieldType( String message){
    super( message);
  }
}
