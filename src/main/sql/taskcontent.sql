-- Task content database (TaskContentDatabaseDefinition: name "taskcontent", schema version 5).
-- Read by com.lorbebex.noom.trainer.database.TaskContentTable; build_taskcontent_db.py packs it
-- into src/main/assets/preloadedDatabases/taskcontent.5.1.full.dat.zip.
--
-- type: a WebTaskContentType name (ARTICLE, SURVEY, CHALLENGE, MESSAGE).
-- Flags are integers (> 0 is true). Patterns are NoomUserRuleEvaluator rules: lines are ORed,
-- space-separated elements are ANDed, an element is attribute[:operator]:value.
-- curriculaJson: the lowercase curriculum names the content belongs to.
-- Ids ending in ".XX" are the translation of the id before the dot into language XX.

CREATE TABLE TaskContent (
    contentId TEXT PRIMARY KEY NOT NULL,
    type TEXT NOT NULL,
    buttonTitle TEXT NOT NULL,
    buttonTitleDone TEXT NOT NULL,
    isPublished INTEGER NOT NULL DEFAULT 1,
    priorityInclusionPatterns TEXT,
    canShowRandomly INTEGER NOT NULL DEFAULT 0,
    inclusionPatterns TEXT,
    exclusionPatterns TEXT,
    minDaysBeforeRepeat INTEGER NOT NULL DEFAULT -1,
    alwaysShowIfTargeted INTEGER NOT NULL DEFAULT 0,
    curriculaJson TEXT
);

CREATE INDEX TaskContent_type ON TaskContent (type);
CREATE INDEX TaskContent_isPublished ON TaskContent (isPublished);

-- First days: the coach's welcome message and the early lessons.
INSERT INTO TaskContent VALUES ('noomModel1', 'MESSAGE', 'A note from your coach: how the program works', 'Thanks for reading!',
    1, NULL, 0, 'dayOfTraining:equals:2', NULL, -1, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('dontGoHungry', 'ARTICLE', 'Read: Don''t go hungry', 'Great, you read the article!',
    1, 'dayOfTraining:equals:2', 0, NULL, NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('dontGoHungry.ES', 'ARTICLE', 'Lee: No pases hambre', '¡Muy bien, leíste el artículo!',
    1, 'dayOfTraining:equals:2', 0, NULL, NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('eatSmarter', 'CHALLENGE', 'Challenge: Eat smarter, not less', 'Great job!',
    1, NULL, 0, 'dayOfTraining:equals:2', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('trackPortionsWithPhotos', 'CHALLENGE', 'Challenge: Photograph your portions', 'Great job!',
    1, NULL, 0, 'dayOfTraining:equals:2', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('prepBreakfast', 'CHALLENGE', 'Challenge: Prepare tomorrow''s breakfast tonight', 'Great job!',
    1, NULL, 0, 'dayOfTraining:equals:2', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('healthQuestionnaire', 'SURVEY', 'Answer a few questions about your health', 'Thanks! This will help your coach.',
    1, NULL, 0, 'dayOfTraining:over:1', 'daysSinceHealthQuestionnaire:under:60', 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('eatingHabitSurvey', 'SURVEY', 'Tell your coach about your eating habits', 'Thanks! This will help your coach.',
    1, NULL, 0, 'dayOfTraining:between:1:4', 'daysSinceEatingSurvey:under:60', 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('readNutritionLabels', 'CHALLENGE', 'Challenge: Read the nutrition labels of three foods', 'Great job!',
    1, NULL, 0, 'dayOfTraining:equals:3', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('caloriesVsMacronutrients', 'ARTICLE', 'Read: Calories vs. macronutrients', 'Great, you read the article!',
    1, NULL, 0, 'dayOfTraining:equals:3', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('pencilInWeightLoss', 'CHALLENGE', 'Challenge: Pencil weight loss into your calendar', 'Great job!',
    1, NULL, 0, 'dayOfTraining:equals:3', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('willpowerTechniques', 'ARTICLE', 'Read: Techniques to strengthen your willpower', 'Great, you read the article!',
    1, NULL, 1, NULL, NULL, 30, 0, '["free","coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('roleOfExercise', 'ARTICLE', 'Read: The role of exercise in losing weight', 'Great, you read the article!',
    1, NULL, 0, 'dayOfTraining:equals:4', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('addExercise', 'CHALLENGE', 'Challenge: Add 15 minutes of exercise to your day', 'Great job!',
    1, NULL, 0, 'dayOfTraining:equals:4', NULL, 60, 0, '["coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('activitySurvey', 'SURVEY', 'Tell your coach how active you are', 'Thanks! This will help your coach.',
    1, NULL, 0, 'dayOfTraining:equals:4', NULL, 60, 0, '["coach","op","ndpp","hw"]');

-- Later days: shown at random or when the user's data targets them.
INSERT INTO TaskContent VALUES ('smartGoals', 'ARTICLE', 'Read: How to set SMART goals', 'Now set one SMART goal for this week!',
    1, NULL, 1, NULL, NULL, 30, 0, '["free","coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('savvyShopping', 'ARTICLE', 'Read: Savvy grocery shopping', 'Great, you read the article!',
    1, 'daysSinceScheduledGroceryDay:equals:0', 1, NULL, NULL, 30, 0, '["free","coach","op","ndpp","hw"]');
INSERT INTO TaskContent VALUES ('endOfFreeContent', 'MESSAGE', 'A note from your coach: what comes after your free lessons', 'Thanks for reading!',
    1, NULL, 0, 'dayOfTraining:equals:14', NULL, -1, 0, '["free"]');
INSERT INTO TaskContent VALUES ('userReferralSurvey', 'SURVEY', 'How did you hear about us?', 'Thanks! This will help your coach.',
    0, NULL, 0, NULL, NULL, -1, 0, '["coach"]');
