/*
 * Gson-mapped metadata for a single program: ids, title, season and episode numbers, run time, ad
 * genres, images, watch points and a category. Numeric fields are boxed Integers, so a missing key
 * stays null and is not read as 0. The category string is meant to be compared with the two
 * category constants.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramData extends AModel {

  private static final long serialVersionUID = -818012509211428974L;

  /**
   * Values that programCategory is compared against.
   */
  public static final String PROGRAM_CATEGORY_DEFAULT = "default";
  public static final String PROGRAM_CATEGORY_COMMERCIAL = "commercial";
  
  /**
   * The "program_id" key is stored under the name guid.
   */
  @SerializedName("program_id")
  String guid;
  
  @SerializedName("show_id")
  String showId;
  
  @SerializedName("program_title")
  String title;
  
  /**
   * Boxed so that an absent season or episode number is null, which is distinct from 0.
   */
  @SerializedName("season_num")
  Integer seasonNumber;
  
  @SerializedName("episode_num")
  Integer episodeNumber;
  	
  @SerializedName("episode_title")
  String episodeTitle;
  
  @SerializedName("run_time")
  Integer runTime;
  
  /**
   * Mapped from the "ad_target_genres" key, so these are the genres used for ad targeting.
   */
  @SerializedName("ad_target_genres")
  List<String> genres;
  
  @SerializedName("images")
  List<ShowImage> images;
  
  @SerializedName("watch_points")
  Integer watchPoints;
  
  @SerializedName("program_category")
  String programCategory;
  
  public String getGuid() {
    return guid;
  }
  public String getShowId() {
    return showId;
  }
  public String getTitle() {
    return title;
  }
  public Integer getSeasonNumber() {
    return seasonNumber;
  }
  public Integer getEpisodeNumber() {
    return episodeNumber;
  }
  public String getEpisodeTitle() {
    return episodeTitle;
  }
  public Integer getRunTime() {
    return runTime;
  }
  public List<String> getGenres() {
    return genres;
  }
  public List<ShowImage> getImages() {
    return images;
  }
  public Integer getWatchPoints() {
    return watchPoints;
  }
  public String getProgramCategory() {
    return programCategory;
  }
}
