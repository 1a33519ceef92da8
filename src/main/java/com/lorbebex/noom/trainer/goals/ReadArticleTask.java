/*
 * Represents a task to read one article from a fixed table, picked by index. The index is stored
 * in JSON and can also be read from an older nested JSON shape.
 */
package com.lorbebex.noom.trainer.goals;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadArticleTask extends Task {

  public static class Article {
    public final String key;

    public Article(String key) {
      this.key = key;
    }
  }

  /**
   * Indexed by articleNumber, so the order of entries decides which article each stored number
   * refers to.
   */
  public static final Article[] ARTICLES = new Article[] {
      new Article("intro"),
      new Article("whyweighin"),
      new Article("diettrack"),
      new Article("grains"),
      new Article("walkrun"),
      new Article("article6"),
      new Article("article7"),
      new Article("article8"),
      new Article("article9"),
      new Article("article10"),
  };

  private int articleNumber;

  public int getArticleNumber() {
    return articleNumber;
  }

  ReadArticleTask() {
  }

  public ReadArticleTask(int articleNumber) {
    this.articleNumber = articleNumber;
  }

  /**
   * The valid range is 0 through ARTICLES.length - 1, so with ten entries 9 passes while 10 or -1
   * fails.
   */
  public boolean validArticleNumber() {
    return articleNumber >= 0 && articleNumber < ARTICLES.length;
  }

  @Override
  public TaskType getType() {
    return TaskType.READ_ARTICLE;
  }

  @Override
  public int getMaxNoomPoints() {
    return 10;
  }

  @Override
  public JSONObject toJsonObject() throws JSONException {
    JSONObject result = super.toJsonObject();
    result.put("articleNumber", articleNumber);
    return result;
  }

  @Override
  public void fromJsonObject(JSONObject inObject) throws JSONException {
    super.fromJsonObject(inObject);
    // Required: a missing key throws, and the converter then falls back to a generic task.
    articleNumber = inObject.getInt("articleNumber");
  }

  /**
   * Returns null unless the object has a nested ReadArticleGoal holding ArticleNumber; a nested
   * ArticleNumber of 3 gives a task for index 3 with default base fields, since no other key is
   * read.
   */
  public static ReadArticleTask createFromLegacyJson(JSONObject jsonObject) throws JSONException {
    ReadArticleTask readArticleTask = null;
    if (jsonObject.has("ReadArticleGoal")) {
      JSONObject readArticleGoalJSON = jsonObject.getJSONObject("ReadArticleGoal");
      int articleNumber = readArticleGoalJSON.getInt("ArticleNumber");
      readArticleTask = new ReadArticleTask(articleNumber);
    }
    return readArticleTask;
  }
}
