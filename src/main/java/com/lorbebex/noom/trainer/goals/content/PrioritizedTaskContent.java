/*
 * Groups task content into buckets by priority. Beside the buckets it keeps a separate
 * caller-chosen selection per priority, the set of ids added, and the HIGH or MESSAGE items
 * flagged alwaysShowIfTargeted. addContent updates the buckets, the id set and the flagged list
 * together. setSelectedContent only stores the given list and does not check it against added
 * content.
 */
package com.lorbebex.noom.trainer.goals.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrioritizedTaskContent {

    public enum Priority {
        /**
         * MESSAGE has the smallest value, 50, and NORMAL the largest, 500; the numbers are only
         * exposed through getPriority.
         */
        MESSAGE(50), HIGH(100), NORMAL(500);
        public int getPriority() {
            return priority;
        }

        private int priority;

        Priority(int priority) {
            this.priority = priority;
        }
    };

    private Map<Priority, List<TaskContent>> groups = new HashMap<Priority, List<TaskContent>>();
    private Map<Priority, List<TaskContent>> selectedGroups =
            new HashMap<Priority, List<TaskContent>>();
    private Set<String> contentIds = new HashSet<String>();
    private List<TaskContent> alwaysShowIfTargetedContent = new ArrayList<TaskContent>();

    public PrioritizedTaskContent() {
        // Every priority gets an empty list up front, so addContent and getContentByPriority never
        // see a missing key.
        for(Priority priority : Priority.values()) {
            groups.put(priority, new ArrayList<TaskContent>());
        }
    }

    public void addContent(Priority priority, TaskContent content) {
        groups.get(priority).add(content);
        contentIds.add(content.contentId);
        // Only HIGH and MESSAGE content is tracked here; NORMAL content carrying the flag is not.
        if ((priority == Priority.HIGH || priority == Priority.MESSAGE)
                && content.alwaysShowIfTargeted) {
            alwaysShowIfTargetedContent.add(content);
        }
    }

    public void setSelectedContent(Priority priority, List<TaskContent> selectedContent) {
        selectedGroups.put(priority, selectedContent);
    }

    public List<TaskContent> getContentByPriority(Priority priority) {
        return groups.get(priority);
    }

    public List<TaskContent> getSelectedContentByPriority(Priority priority) {
        // Returns null for a priority that was never given a selection, whereas
        // getContentByPriority returns an empty list.
        return selectedGroups.get(priority);
    }

    public List<TaskContent> getAlwaysShowIfTargetedContent() {
        return alwaysShowIfTargetedContent;
    }

    public boolean containsContentId(String contentId) {
        return contentIds.contains(contentId);
    }

}
