/*
 * Turns an error JSON body into a list of ResponseError. The body's "code" and "message" values
 * are split into parallel pieces. Each piece has its brackets and quotes stripped, and each code
 * becomes an error type. Malformed JSON gives a single PARSING_ERROR. A body that yields no pieces
 * gives null instead of an empty list. Instances can also be built directly through the setters,
 * as wrappers do for local failures.
 */
package com.cydalor.viggle.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseError
{
  /**
   * Server codes decide between LOGIN_REQUIRED, PERMISSION_DENIED and SERVER_ERROR; the other
   * types are set by callers.
   */
  public static enum ResponseErrorType {
    CONNECTION_ERROR, PARSING_ERROR, SERVER_ERROR, UNKNOWN_ERROR, BAD_URL,LOGIN_REQUIRED, PERMISSION_DENIED
  };

  public static String TAG = "ResponseError";

  /**
   * Stays UNKNOWN_ERROR unless a setter or createFromJson assigns a type.
   */
  private ResponseErrorType errorType = ResponseErrorType.UNKNOWN_ERROR;
  private String serverCode;
  private String message;
  private String upgradeUrl;

  public ResponseErrorType getErrorType()
  {
    return errorType;
  }

  public void setErrorType(ResponseErrorType errorType)
  {
    this.errorType = errorType;
  }

  public String getServerCode()
  {
    return serverCode;
  }

  public void setServerCode(String serverCode)
  {
    this.serverCode = serverCode;
  }

  /**
   * Never returns null: an unset message comes back as "".
   */
  public String getMessage()
  {
    return message == null ? "" : message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public void setUpgradeUrl(String upgradeUrl) {
    this.upgradeUrl = upgradeUrl;
  }
  public String getUpgradeUrl() {
    return upgradeUrl;
  }

  /**
   * Returns a list with one entry per code, or one per message when no codes exist. It returns a
   * single PARSING_ERROR on bad JSON and null when nothing was found.
   */
  public static List<ResponseError> createFromJson(String jsonStr)
  {
    List<ResponseError> errorList = new ArrayList<ResponseError>();
    // A plain text replacement, so the "message" lookups below also read bodies that use
    // "error_msg". It also rewrites that word anywhere else in the text, values included.
    jsonStr = StringUtils.replace(jsonStr, "error_msg", "message");

    JSONObject jsonObj;
    try
    {
      jsonObj = new JSONObject(jsonStr);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      ResponseError err = new ResponseError();
      err.setErrorType(ResponseErrorType.PARSING_ERROR);
      errorList.add(err);
      return errorList;
    }

    try
    {
      // Missing keys become "", and splitting "" gives an empty array, so a body with no "code"
      // falls through to the messages-only branch.
      String codes = jsonObj.has("code") ? jsonObj.getString("code") : "";
      String messages = jsonObj.has("message") ? jsonObj.getString("message") : "";
      String upgradeUrl = jsonObj.has("upgrade_url") ? jsonObj.getString("upgrade_url") : "";
      // Splits on the three characters quote, comma, quote. For example, code text
      // ["API_ATH_001","X"] becomes the pieces ["API_ATH_001 and X"], and a plain value like API_X
      // stays one piece.
      String[] codesArray = StringUtils.splitByWholeSeparator(codes, "\",\"");
      String[] messagesArray = StringUtils.splitByWholeSeparator(messages, "\",\"");
      // Codes and messages are paired by position; a code with no message at its position gets no
      // message.
      if (codesArray != null && codesArray.length > 0 && messagesArray != null && messagesArray.length > 0)
      {

        for (int x = 0; x < codesArray.length; x++)
        {
          ResponseError err = new ResponseError();
          
          // Order matters: the leading "[" must go before the leading quote can match, and
          // likewise "]" before the trailing quote. For example, ["API_ATH_001 becomes
          // "API_ATH_001 and then API_ATH_001.
          String code = StringUtils.removeStart(codesArray[x], "[");
          code = StringUtils.removeStart(code, "\"");
          code = StringUtils.removeEnd(code, "]");
          code = StringUtils.removeEnd(code, "\"");
          // When there are fewer messages than codes, the later codes get a null message;
          // removeStart and removeEnd pass null through, and getMessage then returns "".
          String msg = StringUtils.removeStart(x < messagesArray.length ? messagesArray[x] : null, "[");
          msg = StringUtils.removeStart(msg, "\"");
          msg = StringUtils.removeEnd(msg, "]");
          msg = StringUtils.removeEnd(msg, "\"");
          err.setServerCode(code);
          // For example, API_ATH_005 gives LOGIN_REQUIRED, API_CKG_002 gives PERMISSION_DENIED,
          // and any other code, including an empty one, gives SERVER_ERROR.
          if(StringUtils.equals(code, "API_ATH_001") || StringUtils.equals(code, "API_ATH_005")) {
            err.setErrorType(ResponseErrorType.LOGIN_REQUIRED);
          }else if(StringUtils.equals(code, "API_CKG_002")) {
            err.setErrorType(ResponseErrorType.PERMISSION_DENIED);
          }else {
            err.setErrorType(ResponseErrorType.SERVER_ERROR);
          }
          err.setMessage(msg);
          // The single upgrade URL is copied onto every coded error, but only when it is not
          // blank; the messages-only branch never sets it.
          if(StringUtils.isNotBlank(upgradeUrl)) {
            err.setUpgradeUrl(upgradeUrl);
          }
          
              
          errorList.add(err);
        }
      } else if (messagesArray != null && messagesArray.length > 0){
        // Messages without codes all become SERVER_ERROR with a null server code.
        for (int x = 0; x < messagesArray.length; x++)
        {
          ResponseError err = new ResponseError();
          String msg = StringUtils.removeStart(messagesArray[x], "[");
          msg = StringUtils.removeStart(msg, "\"");
          msg = StringUtils.removeEnd(msg, "]");
          msg = StringUtils.removeEnd(msg, "\"");
          err.setErrorType(ResponseErrorType.SERVER_ERROR);
          err.setMessage(msg);
         
          errorList.add(err);
        }
      }
    }
    catch (JSONException e1)
    {
      // Entries are added only after all three reads succeed, so a read failure leaves the list
      // empty and returns just this PARSING_ERROR.
      ResponseError err = new ResponseError();
      err.setErrorType(ResponseErrorType.PARSING_ERROR);
      errorList.add(err);
      return errorList;
    }
    
    // For example, "{}" ends here with an empty list and returns null, so callers must handle null
    // as well as a list.
    if (errorList.size() <= 0)
    {
      errorList = null;
    }

    return errorList;
  }

  /**
   * Prints the raw message field, so an unset message shows as "null" here, whereas getMessage
   * returns "".
   */
  @Override
  public String toString()
  {
    String seperator = "---------------------------------------";
    String serverCodeLine = "\n" + "serverCode  : " + serverCode;
    String messageLine = "\n" + "message     : " + message;
    String errorTypeLine = "\n" + "errorType   : " + this.errorType.name();
    return "\n\n" + seperator + serverCodeLine + messageLine + errorTypeLine + "\n" + seperator;
  }
}
