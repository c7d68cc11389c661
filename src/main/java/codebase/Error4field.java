package codebase;

/**
<font size=1>
<table cellspacing=3 cellpadding=3 border=1>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Thrown by Data4.getFieldInfo(String) when the specified string is not a field in the data file. </tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4field extends Error4 {
  /**
   * Data4jni.getFieldInfo throws this with the field name as its message.
   */
  public Error4field(){}
  public Error4field( String message){
    super( message);
  }
}
