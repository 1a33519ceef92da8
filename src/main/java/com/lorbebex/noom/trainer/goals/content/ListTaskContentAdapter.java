/*
 * Serves TaskContentAdapter queries from a fixed list, indexing it once in the constructor into
 * three views: by id, by content type, and the published subset. The query methods only read these
 * views. They return the adapter's own lists, so a caller that changes a returned list changes the
 * adapter.
 */
package com.lorbebex.noom.trainer.goals.content;

import com.lorbebex.noom.trainer.goals.WebTaskContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListTaskContentAdapter implements TaskContentAdapter {

    /**
     * Published entries, kept in input order.
     */
    List<TaskContent> publishedContent = new ArrayList<TaskContent>();
    Map<String, TaskContent> contentById = new HashMap<String, TaskContent>();
    Map<WebTaskContentType, List<TaskContent>> contentByType =
            new HashMap<WebTaskContentType, List<TaskContent>>();

    public ListTaskContentAdapter(List<TaskContent> contentList) {

        for (TaskContent entry : contentList) {
            // With duplicate ids, the later entry replaces the earlier one here, but both stay in
            // their type list and, if published, in publishedContent.
            contentById.put(entry.contentId, entry);
            List<TaskContent> typeList = contentByType.get(entry.contentType);
            if (typeList == null) {
                typeList = new ArrayList<TaskContent>();
                contentByType.put(entry.contentType, typeList);
            }
            typeList.add(entry);
            if (entry.isPublished) {
                publishedContent.add(entry);
            }
        }
    }

    @Override
    public boolean hasContentId(String contentId) {
        return contentById.get(contentId) != null;
    }

    @Override
    public TaskContent getContentById(String contentId) {
        return contentById.get(contentId);
    }

    @Override
    public List<TaskContent> getContentByType(WebTaskContentType contentType) {
        // Returns null for a type with no entries, which is why the filtering adapter checks for
        // null.
        return contentByType.get(contentType);
    }

    @Override
    public List<TaskContent> getPublishedContent() {
        return publishedContent;
    }
}
