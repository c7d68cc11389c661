package codebase;

/**
<font size=1>
 <table cellspacing=3 cellpadding=3 border=1>
    <tr><td><IMG SRC=codebase/ssm.gif></tr>
    <tr><td> Thrown when the length of a matched key expression cannot fit in the length provided.</tr>
 </table>

<IMG SRC=codebase/ssm.gif>

</font>
*/

public final class Error4relateMatch extends Error4 {
  /**
   * Two constructors, with or without a message; no status code is kept.
   */
  public Error4relateMatch(){}
  public Error4relateMatch( String message){
    super( message);
  }
}
