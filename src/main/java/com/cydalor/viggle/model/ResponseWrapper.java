/*
 * Holds the result of one API call: the request, a status string, a list of errors and the parsed
 * model. createFromJson picks one of three routes. Ad requests and requests with a custom model
 * hand the whole body to AModelFactory. All other requests expect an envelope with a "status"
 * string and a "data" object. For those, errors are parsed from "data" when the status is "error"
 * or "fail", and the model is built from "data" as well. Parsing failures become PARSING_ERROR
 * entries. url and requestId are set only through their setters.
 */
package com.cydalor.viggle.model;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.util.BootstrapUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseWrapper
{
  public static String TAG = "ResponseWrapper";

  private ApiRequest apiRequest;
  private String url;
  private String status;
  private List<ResponseError> errors;
  private AModel data;
  private String requestId;

  /**
   * Status, errors and data stay null until set.
   */
  public ResponseWrapper(ApiRequest apiRequest)
  {
    this.apiRequest = apiRequest;
  }

  public ApiRequest getApiRequest()
  {
    return apiRequest;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public List<ResponseError> getErrors()
  {
    return errors;
  }

  public void setErrors(List<ResponseError> errors)
  {
    this.errors = errors;
  }

  public AModel getData()
  {
    return data;
  }

  public void setData(AModel data)
  {
    this.data = data;
  }

  public String getRequestId()
  {
    return requestId;
  }

  public void setRequestId(String requestId)
  {
    this.requestId = requestId;
  }

  /**
   * Passes the whole body to the factory with no envelope, so status and errors remain null.
   */
  public static ResponseWrapper createFromJsonDartModel(String jsonStr, ApiRequest apiRequest)
  {
    ResponseWrapper wrapper = new ResponseWrapper(apiRequest);
    wrapper.setData(AModelFactory.create(apiRequest, jsonStr));     
    return wrapper;
  }

  public static ResponseWrapper createFromJson(String jsonStr, ApiRequest apiRequest)
  {
    ResponseWrapper wrapper = new ResponseWrapper(apiRequest);

    // The ad check runs first, so an ad request takes this branch even if it also has a custom
    // model.
    if(isAdRequest(apiRequest)) {
      
      // Replaces the wrapper built above with a fresh one.
      wrapper = createFromJsonDartModel(jsonStr, apiRequest);      
     
    } else if(apiRequest.hasCustomModel()) {
      
      wrapper.setData(AModelFactory.create(apiRequest, jsonStr));
      
    } else {
      
      try
      {
        setWrapperFromAModelFactory(jsonStr, apiRequest, wrapper);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        // A missing "data" object or "status" string, or non-JSON text, lands here. The result is
        // a new wrapper with one PARSING_ERROR, a null status and no data.
        wrapper = createErrorResponseWrapper(ResponseError.ResponseErrorType.PARSING_ERROR, apiRequest);
      }
      
    }

    return wrapper;
  }

  /**
   * The status must be stored before setErrorsInWrapper, which reads it. The data is still parsed
   * when the status is "error".
   */
  private static void setWrapperFromAModelFactory(String jsonStr, ApiRequest apiRequest, ResponseWrapper wrapper) throws JSONException
  {
    JSONObject jsonObj = new JSONObject(jsonStr);
    JSONObject data = jsonObj.getJSONObject("data");
    wrapper.setStatus(jsonObj.getString("status"));
    
    setErrorsInWrapper(wrapper, data);

    try
    {
      wrapper.setData(AModelFactory.create(apiRequest, data.toString()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Replaces any server errors already stored with a single PARSING_ERROR and sets the status
      // to "error".
      setParsingErrorInWrapper(wrapper);
    }
  }

  private static void setErrorsInWrapper(ResponseWrapper wrapper, JSONObject data)
  {
    // For example, the statuses "error" and "fail" parse errors from data, and any other status
    // such as "success" clears them. Errors can still be null after an error status, because
    // ResponseError.createFromJson returns null when it finds nothing.
    if (StringUtils.equals(wrapper.getStatus(), "error") || StringUtils.equals(wrapper.getStatus(), "fail"))
    {
      wrapper.setErrors(ResponseError.createFromJson(data.toString()));
    } else
    {
      wrapper.setErrors(null);
    }
  }

  private static boolean isAdRequest(ApiRequest apiRequest)
  {
    // Exact string match of the request URL against the configured ad URL; StringUtils.equals
    // makes null URLs compare without throwing.
    return apiRequest != null && StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getAdURL());
  }

  /**
   * Builds a wrapper with one error of the given type, whose message is empty and whose server
   * code is null; status and data stay null.
   */
  public static ResponseWrapper createErrorResponseWrapper(ResponseError.ResponseErrorType errorType, ApiRequest apiRequest)
  {

    ResponseWrapper wrapper = new ResponseWrapper(apiRequest);
    List<ResponseError> errList = new ArrayList<ResponseError>();
    ResponseError err = new ResponseError();
    err.setErrorType(errorType);
    errList.add(err);
    wrapper.setErrors(errList);
    return wrapper;

  }

  /**
   * Clears data, sets status to "error" and leaves one error of type PARSING_ERROR.
   */
  private static void setParsingErrorInWrapper(ResponseWrapper wrapper)
  {
    wrapper.setData(null);
    wrapper.setStatus("error");
    ResponseError err = new ResponseError();
    err.setErrorType(ResponseError.ResponseErrorType.PARSING_ERROR);
    List<ResponseError> errList = new ArrayList<ResponseError>();
    errList.add(err);
    wrapper.setErrors(errList);
  }
}
