/*
 * Narrows another TaskContentAdapter so that it only yields content tagged with one curriculum.
 * Each query goes to the wrapped adapter first. Its answer is then tested by
 * doesContentMatchCurriculum, which lowercases the curriculum's name() with the server locale and
 * looks it up in the content's curriculumSet. Single lookups turn non-matching content into null,
 * and list lookups return a new list with the non-matching entries removed.
 */
package com.lorbebex.noom.trainer.goals.content;

import com.solveren.common.utils.StringUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps another {@link TaskContentAdapter}, and filters its return values by the given
 * {@link Curriculum}
 */

public class CurriculumFilteringTaskContentAdapter implements TaskContentAdapter {

    TaskContentAdapter innerAdapter;
    Curriculum curriculum;

    public CurriculumFilteringTaskContentAdapter(TaskContentAdapter innerAdapter,
                                                 Curriculum curriculum) {
        this.innerAdapter = innerAdapter;
        this.curriculum = curriculum;
    }

    @Override
    public boolean hasContentId(String contentId) {
        // Goes through the filtered lookup so that id checks agree with getContentById: an id the
        // inner adapter knows, but whose content is tagged for another curriculum, reports false.
        return getContentById(contentId) != null;
    }

    @Override
    public TaskContent getContentById(String contentId) {
        TaskContent content = innerAdapter.getContentById(contentId);
        if (content != null && !doesContentMatchCurriculum(content, curriculum)) {
            content = null;
        }
        return content;
    }

    @Override
    public List<TaskContent> getContentByType(WebTaskContentType contentType) {
        List<TaskContent> innerContent = innerAdapter.getContentByType(contentType);
        // Filters a copy, so the inner adapter's own list is left whole. A type the inner adapter
        // has no list for gives an empty result.
        List<TaskContent> result = innerContent == null ? new ArrayList<TaskContent>() : new ArrayList<TaskContent>(innerContent);
        removeContentBasedOnCurriculum(result, curriculum);
        return result;
    }

    @Override
    public List<TaskContent> getPublishedContent() {
        // The copy leaves the inner adapter's list unchanged; unlike getContentByType there is no
        // null guard, so the inner adapter must return a non-null list here.
        List<TaskContent> result = new ArrayList<TaskContent>(innerAdapter.getPublishedContent());
        removeContentBasedOnCurriculum(result, curriculum);
        return result;
    }

    private static void removeContentBasedOnCurriculum(List<TaskContent> contentList,
                                                       Curriculum curriculumToFilterBy) {
        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<TaskContent> contentIterator = contentList.iterator();
        while (contentIterator.hasNext()) {
            TaskContent content = contentIterator.next();

            if (!doesContentMatchCurriculum(content, curriculumToFilterBy)) {
                contentIterator.remove();
            }
        }
    }

    private static boolean doesContentMatchCurriculum(TaskContent content,
                                                      Curriculum curriculumToFilterBy) {
        // Matching is by lowercased name: a curriculum whose name() is "ABC" matches only content
        // whose curriculumSet contains "abc". The content's curriculumSet must be non-null for
        // this call.
        return content.curriculumSet.contains(curriculumToFilterBy.name().toLowerCase(StringUtils.SERVER_LOCALE));
    }

}
