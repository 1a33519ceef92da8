/*
 * Ties a read-an-article task to one entry of the task's article table. It scores the task by
 * whether that article's key is recorded as read in trainer settings. Title and message strings
 * come from a static key-to-string map, with a default for keys not in it. The static helpers scan
 * the article table in order and build a task for the first unread article, or return null when
 * every article has been read.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.solveren.common.utils.Flag;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.ReadArticleTask;
import com.lorbebex.resources.R;

import java.util.HashMap;
import java.util.Map;

public class ReadArticleGoalDecorator extends TaskWrappingTaskDecorator<ReadArticleTask>
{
    private static Flag<String> ARTICLE_URL = Flag.setValue("http://www.trainer.example/app/trainer_article.php?articleName=");

    private static int DEFAULT_ARTICLE_TRAINER_MESSAGE_RES_ID = R.string.noom_trainer_read_article;
    /**
     * Per-article message overrides. Any key not found here uses the default string.
     */
    private static Map<String, Integer> ARTICLE_TRAINER_MESSAGE_RES_IDS = new HashMap<String, Integer>();

    private ReadArticleTask.Article currentArticle;
    private final NoomTrainerSettings settings;

    public ReadArticleGoalDecorator(ReadArticleTask task, Context appContext)
    {
        super(task, appContext);

        // Runs in each constructor. Putting the same key and value again leaves the map unchanged.
        ARTICLE_TRAINER_MESSAGE_RES_IDS.put("intro", R.string.noom_trainer_read_intro);

        settings = new NoomTrainerSettings(appContext);

        // currentArticle is set only when the task's number is a valid index into the article
        // table.
        if (task.validArticleNumber())
        {
            currentArticle = ReadArticleTask.ARTICLES[task.getArticleNumber()];
        }
    }

    @Override
    public float computeScore()
    {
        // The score is only ever 0 or 1.
        return settings.hasReadArticle(currentArticle.key) ? 1 : 0;
    }

    @Override
    public int getIconResId()
    {
        return isDone() ? R.drawable.task_icon_education_done : R.drawable.task_icon_education;
    }

    @Override
    public String getTrainerMessage()
    {
        // A score above 0.6 shows the done message. Otherwise it shows the article's own message,
        // which is the same string used as the title.
        return getScore() > 0.6f ? 
                appContext.getString(R.string.noom_trainer_read_article_done) :
                appContext.getString(getTrainerMessageResIdForArticle(currentArticle));
    }

    @Override
    public Intent getActionIntent()
    {
        return null;
    }

    @Override
    public String getTitle()
    {
        return appContext.getString(getTrainerMessageResIdForArticle(currentArticle));
    }
    
    /**
     * Looks up the article key in the override map and falls back to the default read-article
     * string. For the intro key this gives the intro string.
     */
    private static int getTrainerMessageResIdForArticle(ReadArticleTask.Article article)
    {
        int result = DEFAULT_ARTICLE_TRAINER_MESSAGE_RES_ID;
        if (ARTICLE_TRAINER_MESSAGE_RES_IDS.containsKey(article.key))
        {
            result = ARTICLE_TRAINER_MESSAGE_RES_IDS.get(article.key);
        }
        return result;
    }

    /**
     * Appends the article key to the flag's base value.
     */
    private static String getURLforArticle(ReadArticleTask.Article article)
    {
        return ARTICLE_URL.value() + article.key;
    }

    /**
     * Returns the index of the first article, in table order, whose key is not marked read, or -1
     * when all are read.
     */
    private static int getNextUnread(Context appContext)
    {
        NoomTrainerSettings settings = new NoomTrainerSettings(appContext);

        for (int i = 0; i < ReadArticleTask.ARTICLES.length; ++i)
        {
            ReadArticleTask.Article article = ReadArticleTask.ARTICLES[i];
            if (!settings.hasReadArticle(article.key))
                return i;
        }
        return -1;
    }

    public static ReadArticleTask createForNextUnreadArticle(Context appContext)
    {
        int nextArticle = ReadArticleGoalDecorator.getNextUnread(appContext);
        // A -1 index becomes null rather than a task.
        return nextArticle < 0 ? null : new ReadArticleTask(nextArticle);
    }
}
