/*
 * Post data for an ARTICLE group post, holding a content id and a title. The public constructor
 * and the factory leave message and image URL null. The protected no-argument constructor only
 * fixes the type, so Jackson can fill the fields itself.
 */
package com.solveren.shared.groups.model.post;

public class ArticleGroupPostData extends GroupPostData
{
    private String contentId;
    private String title;

    protected ArticleGroupPostData()
    {
        super(GroupPostData.Type.ARTICLE);
    }

    public ArticleGroupPostData(String contentId, String title)
    {
        super(null, null, GroupPostData.Type.ARTICLE);
        this.contentId = contentId;
        this.title = title;
    }

    public static GroupPostData createArticlePostData(String contentId, String title) {
        return new ArticleGroupPostData(contentId, title);
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getTitle()
    {
        return title;
    }
}
