/*
 * Copies two buy-screen answers onto a user as attributes: the problem-areas answers and the
 * favorite-activities answers each become a string set under their own attribute, and a question
 * with no answers leaves the user untouched.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData.QuestionName;

import java.util.HashSet;
import java.util.List;

public class BasicDataLoaderUtils {

	public static void extractBuyScreenMetaData(BuyScreenMetaData buyScreenMetaData, NoomUser user) {

		extractBuyScreenMetaDataQuestion(buyScreenMetaData, QuestionName.PROBLEM_AREAS,
				NoomUserAttribute.BUY_SCREEN_PROBLEM_AREAS, user);

		extractBuyScreenMetaDataQuestion(buyScreenMetaData, QuestionName.FAVORITE_ACTIVITIES,
				NoomUserAttribute.BUY_SCREEN_FAVORITE_ACTIVITIES, user);
	}

	private static void extractBuyScreenMetaDataQuestion(BuyScreenMetaData buyScreenMetaData, QuestionName question,
			NoomUserAttribute attribute, NoomUser user) {
		List<String> answers = buyScreenMetaData.getAnswers(question);
		// A null or empty answer list sets nothing, so whatever the attribute held before stays;
		// repeated answers collapse into one entry in the set.
		if (answers != null && !answers.isEmpty()) {
			user.setAttribute(attribute, new HashSet<String>(answers));
		}
	}

}
