/*
 * Gson maps only headend_id and provider_name from provider objects like the sample above; every
 * other key in that object is ignored.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

//{
//"headend_id":"13534",
//"active":true,
//"provider_name":"12 Gateway",
//"sub_provider":false,
//"data_available":false,
//"current":false,
//"data_provider_shortname":"TV.COM",
//"data_provider_fullname":"TV.COM",
//"language":"English",
//"location":"Mountain View"
//}
public class Provider extends AModel
{

  private static final long serialVersionUID = -3532069086029024362L;

  /**
   * The headend id is kept as a string, e.g. "13534".
   */
  @SerializedName("headend_id")
  String providerId;
  
  @SerializedName("provider_name")
  String name;

  public String getProviderId() {
    return providerId;
  }

  public String getName() {
    return name;
  }
	
}
