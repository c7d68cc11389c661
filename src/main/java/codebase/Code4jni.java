package codebase;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Session whose Data4jni files are accessed through the native library d4jni. */

public class Code4jni extends Code4 {
  static {
    System.loadLibrary( "d4jni");
  }

  /** Status of the last native call, stored there by the native layer. */
  private short lastError;

  /** Returns the status of the last native call; 0 on success. */
  public short getLastError(){
    return lastError;
  }

  /** Returns the date as CCYYMMDD, the form in which dates are stored and sought. */
  static String dateToString( Date date){
    return new SimpleDateFormat( "yyyyMMdd").format( date);
  }
}
