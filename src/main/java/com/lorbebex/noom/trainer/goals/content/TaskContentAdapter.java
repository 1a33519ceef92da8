/*
 * Read-only lookup of task content by id, by type, and as the published subset.
 * ListTaskContentAdapter serves it from memory, and CurriculumFilteringTaskContentAdapter narrows
 * another adapter to one curriculum.
 */
package com.lorbebex.noom.trainer.goals.content;

import com.lorbebex.noom.trainer.goals.WebTaskContentType;

import java.util.List;

public interface TaskContentAdapter {
    boolean hasContentId(String contentId);
    TaskContent getContentById(String contentId);
    List<TaskContent> getContentByType(WebTaskContentType contentType);
    List<TaskContent> getPublishedContent();
}
