/*
 * Holds the parsed "query_results" object, and its setter lets callers replace it after parsing.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class QueryResultsResponse extends AModel {

  private static final long serialVersionUID = -6023369048824002885L;
  
  @SerializedName("query_results")
  QueryResults queryResults;

  public QueryResults getQueryResults() {
    return queryResults;
  }

  public void setQuryResults(QueryResults queryResults) {
    this.queryResults = queryResults;
  }
}
