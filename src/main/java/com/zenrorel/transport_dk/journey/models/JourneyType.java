package com.zenrorel.transport_dk.journey.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reflects the journey type information as returned from the API.
 */
public class JourneyType {

  /**
   * Gson fills this from "type"; toJourney reads only the first entry.
   */
  @Expose
  @SerializedName("type")
  public String type;

}
