package com.solveren.android.foodlogging.fooddatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory prefix search over result titles. Matches are returned in the order the results were
 * added, not by relevance.
 */
public class ManualFoodSearch {
    
    /**
     * Insertion order here sets the output order. Re-adding a uuid replaces its result but keeps
     * its first position. Tokens from the earlier title stay indexed.
     */
    private Map<UUID, SearchResult> uuidToResultOrderedMap = new LinkedHashMap<UUID, SearchResult>();
    private Map<String, Set<UUID>> tokenToUuidSetMap = new HashMap<String, Set<UUID>>();
    
    public ManualFoodSearch() {
    }
    
    public ManualFoodSearch(List<SearchResult> foodSearchResults) {
        this();
        for (SearchResult searchResult : foodSearchResults) {
            add(searchResult);
        }
    }
    
    /**
     * Returns this so that calls can be chained.
     */
    public ManualFoodSearch add(SearchResult searchResult) {
        
        // A custom food is identified by its custom food uuid when it has one;
        // otherwise the master food uuid is used.
        
        UUID uuidToStore;
        FoodLoggingSource source = searchResult.getSource();
        if (source.isCustomFood() && source.getCustomFoodUuid() != null) {
            uuidToStore = source.getCustomFoodUuid();
        } else if (source.getMasterFoodUuid() != null) {
            uuidToStore = source.getMasterFoodUuid();
        } else {
            // Results without a food uuid are not searchable.
            return this;
        }

        this.uuidToResultOrderedMap.put(uuidToStore, searchResult);
        addToSearchCorpus(searchResult.getItemTitle(), uuidToStore);
        
        return this;
    }
    
    public List<SearchResult> search(String rawQuery) {
        String sanitizedQuery = FoodSearchUtils.sanitizeSearchContent(rawQuery, false);
        // Do a manual prefix search: every query token must be a prefix of some token of the result.
        Set<UUID> foundIds = null;
        // Example: the query "ch br" matches a title with the tokens "chicken" and "bread",
        // because each query token prefixes some title token.
        for (String token : sanitizedQuery.trim().split("\\s+")) {
            token = token.trim();
            if (token.length() == 0) {
                continue;
            }
            
            Set<UUID> ids = new HashSet<UUID>();
            // Scans every indexed token for each query token, so the cost grows with the
            // vocabulary size.
            for (Map.Entry<String, Set<UUID>> item : this.tokenToUuidSetMap.entrySet()) {
                if (item.getKey().startsWith(token)) {
                    ids.addAll(item.getValue());
                }
            }
            
            // foundIds stays null until the first non-empty token is seen.
            if (foundIds == null) {
                foundIds = ids;
            } else {
                // Each new token has a more restrictive (possibly empty) results,
                // apply the intersection.
                foundIds.retainAll(ids);
            }
        }
        
        List<SearchResult> results;
        // A blank query returns no results rather than everything.
        if (foundIds == null) {
            results = Collections.emptyList();
        } else {
            // Copying the keys keeps add order while the retain step drops everything that didn't
            // match.
            Set<UUID> uuidsInCurrentOrder = new LinkedHashSet<UUID>(uuidToResultOrderedMap.keySet());
            uuidsInCurrentOrder.retainAll(foundIds);

            results = new ArrayList<SearchResult>(uuidsInCurrentOrder.size());

            // Positions are renumbered from 0 within the filtered list. Each source is copied and
            // given the raw query.
            int position = 0;
            for (UUID orderedId : uuidsInCurrentOrder) {
                SearchResult originalResult = uuidToResultOrderedMap.get(orderedId);
                FoodLoggingSource source =
                        originalResult.getSource().copyWithNewResultListPosition(position).setQuery(rawQuery);
                ++position;

                String title = FoodSearchUtils.getHighlightedString(originalResult.getItemTitle(),
                                                                    rawQuery);

                // Build a new result with the highlighted title and the updated source.
                SearchResult resultToAdd =
                        originalResult.withNewitemTitleHighlightAndSource(originalResult.getFoodType(),
                                                                          title, source,
                                                                          originalResult.getFoodUnitWithAmount());
                results.add(resultToAdd);
            }
        }
        
        return results;
    }

    /**
     * Files the uuid under every distinct token of the sanitized title. A repeated token adds the
     * uuid only once.
     */
    private void addToSearchCorpus(String rawContent, UUID uuid) {
        String sanitizedContent = FoodSearchUtils.sanitizeSearchContent(rawContent, false);
        // A very rough approximation of an inverted index: token -> uuids of the results containing it.
        for (String token : sanitizedContent.split("\\s+")) {
            token = token.trim();
            if (token.length() == 0) {
                continue;
            }
            
            if (!tokenToUuidSetMap.containsKey(token)) {
                tokenToUuidSetMap.put(token, new HashSet<UUID>());
            }
            tokenToUuidSetMap.get(token).add(uuid);
        }
    }
    
}
