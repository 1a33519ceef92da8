-- Schema of the master foods database (MasterFoodsDatabaseDefinition, schema version 5), as the
-- food search, food, category, association and recipe tables of
-- com.solveren.android.foodlogging.fooddatabase query it. build_foods_database.py fills it.

-- Opened with NO_LOCALIZED_COLLATORS, so this table is not required; it is kept for tools.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- searchDocumentId is the Search docid: the document sequence above 23 bits of popularity score
-- in millionths (SearchableDocumentIdentifier). conditionColors holds one bit per color system
-- (FoodColorSystem lowest bits 0, 5, 10, 15), the bit position being the FoodType ordinal.
CREATE TABLE Food (
    searchDocumentId INTEGER PRIMARY KEY,
    uuid BLOB NOT NULL,
    categoryUuid BLOB,
    conditionColors INTEGER,
    barcode TEXT,
    name TEXT NOT NULL,
    brand TEXT,
    caloriesPerG REAL,
    caloriesPerML REAL,
    standardUnitIncludesJson TEXT,
    standardUnitExcludesJson TEXT,
    easyUnitsJson TEXT,
    customUnitsJson TEXT,
    nutritionalDataJson TEXT,
    searchable INTEGER NOT NULL DEFAULT 1,
    searchableContent TEXT
);
CREATE UNIQUE INDEX Food_uuid ON Food (uuid);
CREATE INDEX Food_barcode ON Food (barcode);

-- color is a FoodType name.
CREATE TABLE FoodCategory (
    uuid BLOB PRIMARY KEY,
    code TEXT NOT NULL,
    color TEXT,
    name TEXT NOT NULL,
    description TEXT,
    caloriesPerG REAL,
    caloriesPerML REAL,
    standardUnitIncludesJson TEXT,
    standardUnitExcludesJson TEXT,
    easyUnitsJson TEXT,
    customUnitsJson TEXT
);

-- timeslot is the TimeSlot ordinal.
CREATE TABLE FoodAssociations (
    loggedFoodUuid BLOB NOT NULL,
    associatedFoodUuid BLOB NOT NULL,
    timeslot INTEGER NOT NULL,
    score INTEGER NOT NULL
);
CREATE UNIQUE INDEX FoodAssociations_main ON FoodAssociations (loggedFoodUuid, associatedFoodUuid, timeslot);
CREATE INDEX FoodAssociations_lookup ON FoodAssociations (loggedFoodUuid, timeslot);

-- FoodSearchTables.CREATE_TABLE_SEARCH and CREATE_TABLE_SEARCH_CACHE.
CREATE VIRTUAL TABLE Search USING fts3 (searchableContent TEXT NOT NULL);
CREATE TABLE SearchCache (
    addedId INTEGER PRIMARY KEY,
    query VARCHAR(50) NOT NULL,
    docId BIGINT NOT NULL
);
CREATE INDEX SearchCache_query ON SearchCache (query);

-- searchDocumentId is the RecipeSearch docid (RecipeSearchDocumentIdentifier). Dates are
-- "yyyy-MM-dd"; preparationTime is in minutes; recipeCompositionJson lists
-- {"foodUuid", "calories"} per serving.
CREATE TABLE Recipe (
    searchDocumentId INTEGER PRIMARY KEY,
    uuid BLOB NOT NULL,
    name TEXT NOT NULL,
    imageUrl TEXT,
    description TEXT,
    nutritionalNotes TEXT,
    ingredientsJson TEXT NOT NULL,
    recipeStepsJson TEXT NOT NULL,
    recipeCompositionJson TEXT NOT NULL,
    tagCloudJson TEXT,
    preparationTime TEXT,
    numberOfServings INTEGER,
    caloriesPerServing REAL,
    publishDate TEXT,
    featureDate TEXT,
    sourceBy TEXT
);
CREATE UNIQUE INDEX Recipe_uuid ON Recipe (uuid);
CREATE VIRTUAL TABLE RecipeSearch USING fts3 (searchableContent TEXT NOT NULL);
