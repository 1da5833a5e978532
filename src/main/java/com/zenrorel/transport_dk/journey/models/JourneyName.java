package com.zenrorel.transport_dk.journey.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reflects the journey name information as returned from the API.
 */
public class JourneyName {

  /**
   * Gson fills this from "name"; toJourney reads only the first entry.
   */
  @Expose
  @SerializedName("name")
  public String name;

}
