/*
 * Narrows a list of task content to what suits one user and sorts the survivors into priority
 * buckets. filterTaskContent works on a copy of the list and removes items in three passes: by the
 * user's language, by each item's exclusion rule, and by how recently the user last interacted
 * with the item. It then gives each remaining item a priority from its rule strings and adds it to
 * a PrioritizedTaskContent. Rule strings are evaluated by NoomUserRuleEvaluator, and a rule that
 * throws counts as no match. removeContentBasedOnCurriculum is a separate public pass that
 * filterTaskContent does not call.
 */
package com.lorbebex.noom.trainer.goals.generation;

import com.solveren.common.utils.StringUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.content.PrioritizedTaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TaskContentFilter {

	private static final String DEFAULT_CONTENT_LANGUAGE = Locale.ENGLISH.getLanguage();
	/**
	 * For these languages, English-only content without a translation is dropped instead of being
	 * shown as a fallback.
	 */
	private static final Set<String> EXCLUSIVE_LANGUAGE_CODES;

	static {
		EXCLUSIVE_LANGUAGE_CODES = new HashSet<String>(Arrays.asList(
				Locale.KOREA.getLanguage(), Locale.GERMANY.getLanguage(), Locale.JAPAN.getLanguage(), LocaleUtils.SPANISH_US.getLanguage()));
	}

	public static PrioritizedTaskContent filterTaskContent(List<TaskContent> allTaskContent, NoomUser noomUser) {
		// The removal passes below mutate their list, so they run on this copy and the caller's
		// list keeps its items.
		allTaskContent = new ArrayList<>(allTaskContent);

		// The cast needs the LANGUAGE attribute to be a String or null; a null or blank value
		// falls back to English in the language pass.
		String userLanguage = (String) noomUser.getAttributeValue(NoomUserAttribute.LANGUAGE);
		removeContentBasedOnUserLanguage(allTaskContent, userLanguage);

		removeContentBasedOnExclusionRules(allTaskContent, noomUser);

		removeContentBasedOnLastUserInteraction(allTaskContent, noomUser);

		PrioritizedTaskContent taskContentFilter = new PrioritizedTaskContent();

		for (TaskContent content : allTaskContent) {
			// Checks run in order: a priority-rule match gives HIGH; failing that, canShowRandomly
			// or an inclusion-rule match gives NORMAL; anything else is not added. A matched
			// MESSAGE item is then moved to the MESSAGE bucket.
			PrioritizedTaskContent.Priority priority = null;
			if (doesRuleMatchUser(content.priorityInclusionPatterns, noomUser)) {
				priority = PrioritizedTaskContent.Priority.HIGH;
			} else if (content.canShowRandomly) {
				priority = PrioritizedTaskContent.Priority.NORMAL;
			} else if (doesRuleMatchUser(content.inclusionPatterns, noomUser)) {
				priority = PrioritizedTaskContent.Priority.NORMAL;
			}

			if (priority != null) {
				if (content.contentType == WebTaskContentType.MESSAGE) {
					priority = PrioritizedTaskContent.Priority.MESSAGE;
				}
				taskContentFilter.addContent(priority, content);
			}
		}

		return taskContentFilter;
	}

	/**
	 * A null or empty rule never matches. Evaluation errors are printed and treated as false.
	 */
	private static boolean doesRuleMatchUser(String rule, NoomUser noomUser) {
		if (rule == null || rule.length() == 0) {
			return false;
		}
		return NoomUserRuleEvaluator.evaluateRuleOrLogSilentCrash(noomUser, rule);
	}

	public static void removeContentBasedOnCurriculum(List<TaskContent> taskContents, Curriculum currentCurriculum) {
		Iterator<TaskContent> contentIter = taskContents.iterator();
		while (contentIter.hasNext()) {
			TaskContent content = contentIter.next();
			if (!doesContentMatchCurriculum(content, currentCurriculum)) {
				contentIter.remove();
			}
		}
	}

	private static boolean doesContentMatchCurriculum(TaskContent content, Curriculum currentCurriculum) {
		// The curriculum name is lower-cased with the server locale, so curriculumSet entries must
		// be stored in lower case.
		return content.curriculumSet.contains(currentCurriculum.name().toLowerCase(StringUtils.SERVER_LOCALE));
	}

	/**
	 * With language "de" the suffix is ".DE", and ids "tip1", "tip1.DE", "tip2" and "tip3.FR"
	 * become just "tip1.DE": tip1 has a German version, tip2 is dropped because "de" is exclusive,
	 * and tip3.FR is in another language.
	 */
	public static void removeContentBasedOnUserLanguage(List<TaskContent> allTaskContent, String language) {
		if (language == null || language.trim().length() == 0) {
			language = DEFAULT_CONTENT_LANGUAGE;
		}

		// This lookup uses the language as given, so only a lower-case code matches the exclusive
		// set.
		boolean isExclusiveLanguage = EXCLUSIVE_LANGUAGE_CODES.contains(language);

		Set<String> allContentIds = new HashSet<String>();
		for (TaskContent taskContent : allTaskContent) {
			allContentIds.add(taskContent.contentId);
		}

		String languageSuffix = "." + language.toUpperCase(StringUtils.SERVER_LOCALE);

		Iterator<TaskContent> iter = allTaskContent.iterator();
		String englishSuffix = Locale.ENGLISH.getLanguage().toUpperCase(StringUtils.SERVER_LOCALE);
		while (iter.hasNext()) {
			TaskContent taskContent = iter.next();
			String contentId = taskContent.contentId;
			// An id with no dot, or one ending in "EN", counts as English-only.
			boolean isEnglishOnly = contentId.indexOf(".") < 0 || contentId.endsWith(englishSuffix);
			if (isEnglishOnly) {
				if (allContentIds.contains(contentId + languageSuffix)) {
					iter.remove();
				} else if (isExclusiveLanguage) {
					iter.remove();
				}
			} else {
				if (!contentId.endsWith(languageSuffix)) {
					iter.remove();  // remove content in languages other than the user's
				}
			}
		}
	}

	private static void removeContentBasedOnExclusionRules(List<TaskContent> allTaskContent, NoomUser noomUser) {
		Iterator<TaskContent> iter = allTaskContent.iterator();
		while (iter.hasNext()) {
			TaskContent taskContent = iter.next();
			if (doesRuleMatchUser(taskContent.exclusionPatterns, noomUser)) {
				iter.remove();
			}
		}
	}
	
	private static void removeContentBasedOnLastUserInteraction(List<TaskContent> allTaskContent, NoomUser noomUser) {
		// Maps content ids to the number of days since the user last interacted with that content.
		Map<String, Integer> daysSinceInteractionMap = (Map) noomUser.getAttributeValue(NoomUserAttribute.CONTENT_IDS_DAYS_SINCE_INTERACTION_MAP);
		
		Iterator<TaskContent> iter = allTaskContent.iterator();
		while (iter.hasNext()) {
			TaskContent taskContent = iter.next();
			int minDaysBeforeRepeat = taskContent.minDaysBeforeRepeat;
			
			// A negative minimum is treated as 60 days.
			if (minDaysBeforeRepeat < 0) {
				minDaysBeforeRepeat = 60;
			}
			
			// repeat limits above 60 days are not enforced
			if (minDaysBeforeRepeat <= 60 && daysSinceInteractionMap.containsKey(taskContent.contentId)
					&& minDaysBeforeRepeat > daysSinceInteractionMap.get(taskContent.contentId)) {
				// With minDaysBeforeRepeat 7, content seen 3 days ago is removed and content seen
				// 7 days ago stays.
				iter.remove();
			}
		}
	}
}
