package codebase;

/**
<font size=1>
<table>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Base class of the CodeBase exceptions. </tr>
</table>

<IMG SRC=codebase/ssm.gif>

</font>
*/
public abstract class Error4 extends Exception {

  /**
   * Status codes as returned by the native layer, which Data4jni matches.
   */
  protected static final short CREATE       = -20;
  protected static final short ENTRY        = -300;
  protected static final short FIELD_NAME   = -210;  
  protected static final short FIELD_TYPE   = -220; 
  protected static final short LOCKED       = 50;
  protected static final short MESSAGE      = -1360;
  protected static final short OPEN         = -60;
  protected static final short OPENPER     = -61;
  protected static final short OPENACC     = -62;
  protected static final short OPENFIND     = -64;
  protected static final short OPENINST     = -69;
  protected static final short TAG_NAME     = -330;
  protected static final short UNIQUE       = -340;
  protected static final short USAGE        = -930;

  public Error4 (){}

  public Error4( String message){
    super( message);
  }
}
