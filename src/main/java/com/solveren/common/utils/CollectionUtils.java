package com.solveren.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class CollectionUtils {
	public static class MapBuilder<K, V> {
		/**
		 * A LinkedHashMap keeps insertion order. Putting an existing key again replaces its value
		 * but keeps its original position.
		 */
		private Map<K, V> map = new LinkedHashMap<K, V>();

		public MapBuilder<K, V> put(K key, V value) {
			map.put(key, value);
			return this;
		}
		
		public MapBuilder<K, V> putAll(Iterable<K> keys, V value) {
			for (K key : keys) {
				map.put(key, value);
			}
			return this;
		}
		
		public MapBuilder<K, V> putAll(Map<K, V> otherMap) {
			map.putAll(otherMap);
			return this;
		}
		
		/**
		 * Returns the builder's live map, not a copy. Later puts on the builder show up in it.
		 */
		public Map<K, V> getMap() {
			return map;
		}
	}

	/** Convenience method for creating a map builder **/
	public static <K, V> MapBuilder<K, V> createMapBuilderAndPut(K key, V value) {
		return new MapBuilder<K, V>().put(key, value);
	}
	
	/**
	 * Duplicates collapse into one entry, and the argument order is not kept.
	 */
	public static <E> Set<E> asSet(E... items) {
		return new HashSet<E>(Arrays.asList(items));
	}
	
	
	/**
	 * A repeated item keeps its last index: {a, b, a} gives a→2, b→1.
	 */
	public static <K> Map<K, Integer> arrayToIndexMap(K[] orderedList) {
		Map<K, Integer> map = new HashMap<K, Integer>();
		for (int i = 0; i < orderedList.length; ++i) {
			map.put(orderedList[i], Integer.valueOf(i));
		}
		return map;
	}
	
	/**
	 * Values become keys. If two keys share a value, only one survives, depending on forwardMap's
	 * iteration order. String.valueOf turns a null key into "null".
	 */
	public static <E, F> Map<F, String> getInvertedStringMap(Map<E, F> forwardMap) {
		Map<F, String> map = new HashMap<F, String>();
		for (Map.Entry<E, F> e : forwardMap.entrySet()) {
			map.put(e.getValue(), String.valueOf(e.getKey()));
		}
		return map;
	}
	
	/**
	 * Builds a map by putting key-value pair if the value is not null or an empty string.
	 * @return true if the map is modified, false if not
	 */
	public static <E> boolean nullSafeMapPut(Map<String, E> map, String key, E value) {
		if (value == null) {
			return false;
		}
		
		// Only String values are checked for emptiness. Other types are stored even if their
		// toString is empty.
		if (value instanceof String) {
			String str = (String)value;
			if (StringUtils.isEmpty(str)) {
				return false;
			}
		}
		
		map.put(key, value);
		return true;
	}
	
	/**
	 * Builds a map by putting key-value pair if the value is not null.
	 * Also uses toString() on the value object.
	 * @return true if the map is modified, false if not
	 */
	public static boolean nullSafeStringMapPut(Map<String, String> map, String key, Object value) {
		if (value == null) {
			return false;
		}
		
		// Because the string then goes through nullSafeMapPut, an empty toString result is also
		// skipped.
		String valueStr = value.toString();
		return nullSafeMapPut(map, key, valueStr);
	}

	public static boolean isEmpty(Collection<?> collection) {
		return (collection == null || collection.isEmpty());
	}
	
	public static boolean isEmpty(Map<?, ?> collection) {
		return (collection == null || collection.isEmpty());
	}

	/** Adds to the list if instance is not null */
	public static <E> void addNonNull(List<E> list, E instance) {
		if (instance != null) {
			list.add(instance);
		}
	}
	
	/** Converts a list of elements collection into batches of lists of elements.
	 * @param elements elements collection
	 * @param batchSize size of every batch
	 * @return list of list of batchSize elements
	 */
	public static <E> List<List<E>> listToBatches(List<E> elements, int batchSize) {
		// numBatches only sets the initial capacity; the loop decides the real count. Five
		// elements with batchSize 2 give [0,2), [2,4), [4,5). An empty list gives no batches.
		int numBatches = Math.max(1,
				(int)Math.ceil(elements.size() / batchSize));
		
		List<List<E>> batches = new ArrayList<List<E>>(numBatches);
		
		for (int i = 0; i < elements.size(); i += batchSize) {
			int end = Math.min(elements.size(), i + batchSize);
			// Each batch is a subList view backed by elements. Structurally changing elements
			// afterwards leaves the batches undefined.
			List<E> batch = elements.subList(i, end);
			batches.add(batch);
		}
		return batches;
	}
	
	/** Key builder interface: uses index and a value to build a key */
	public static interface KeyBuilder<K, V> {
		@Nonnull public K getKey(int index, @Nonnull V value);
	}
	
	/**
	 * Convenience function to map a list of items using something to differentiate them.
	 * The key builder takes the index and the item and returns the key.
	 * Example usage:
	 *
	 * Map<String, ServerAchievement> achievements = mapFromCollection(serverAchievements, new CollectionUtils.KeyBuilder<String, ServerAchievement>() {
	 *    @Override
	 *   	public String getKey(int index, ServerAchievement value) {
	 *   		return value.achievementId;
	 *   	}
	 * });
	 */
	public static <E, F> Map<E, F> mapFromCollection(
			Collection<F> items,
			KeyBuilder<E, F> keyBuilder) {
		// If two items produce the same key, the later item replaces the earlier one, keeping the
		// first item's position.
		Map<E, F> results = new LinkedHashMap<E, F>(items.size());
		int index = 0;
		for (F item : items) {
			E key = keyBuilder.getKey(index, item);
			results.put(key, item);
			index++;
		}
		return results;
	}

	public static <E, F> Map<E, List<F>> mapBucketsFromCollection(
			Collection<F> items,
			KeyBuilder<E, F> keyBuilder) {
		Map<E, List<F>> results = new LinkedHashMap<E, List<F>>(items.size());
		int index = 0;
		for (F item : items) {
			E key = keyBuilder.getKey(index, item);
			// Items with equal keys share one list, in encounter order. Buckets keep the order in
			// which their keys first appeared.
			List<F> value = results.get(key);
			if (value == null) {
				value = new ArrayList<F>();
			}
			value.add(item);
			results.put(key, value);
			index++;
		}
		return results;
	}

  /**
   * Concatenates all value lists in the map's iteration order. Keys are dropped.
   */
  public static <TReturnType, TValueType extends TReturnType> List<TReturnType> extractMapValues(Map<?, List<TValueType>> map) {
    List<TReturnType> result = new ArrayList<TReturnType>();
    for (List<TValueType> values : map.values()) {
      result.addAll(values);
    }
    return result;
  }

  public static <TKeyType, TValueType> Map<TKeyType, List<TValueType>> combineMultiValueMaps(
      Map<TKeyType, List<TValueType>> map1, Map<TKeyType, List<TValueType>> map2) {
    // The result is a HashMap, so key order is not kept. Every key gets a new list with map1's
    // items before map2's, and the input lists are left unchanged.
    Map<TKeyType, List<TValueType>> result = new HashMap<TKeyType, List<TValueType>>();
    Set<TKeyType> keySet = new HashSet<TKeyType>(map1.keySet());
    keySet.addAll(map2.keySet());

    for (TKeyType key : keySet) {
      List<TValueType> mapValues1 = map1.get(key);
      List<TValueType> mapValues2 = map2.get(key);

      ArrayList<TValueType> list = new ArrayList<TValueType>();
      if (mapValues1 != null) {
        list.addAll(mapValues1);
      }
      if (mapValues2 != null) {
        list.addAll(mapValues2);
      }
      result.put(key, list);
    }

    return result;
  }
	
	/**
	 * Convenience function to create a list by applying a key builder to all elements of a given collection.
	 * The key builder takes the index and the item and returns the key.
	 */
	public static <E, F> List<E> collect(
			Collection<F> items,
			KeyBuilder<E, F> collector) {
		// Produces one result per item, in the collection's iteration order.
		List<E> results = new ArrayList<E>(items.size());
		int index = 0;
		for (F item : items) {
			E key = collector.getKey(index, item);
			results.add(key);
			index++;
		}
		return results;
	}

  /**
   * Creates a new list of the given type filled with the elements
   * of the given list of a different but compatible type
   */
  public static <E, F> List<F> changeListItemType(List<E> inputList) {
    List<F> result = new ArrayList<F>(inputList.size());
    for (E item : inputList) {
      // This cast is unchecked and erased at runtime, so no type check happens here. A mismatch
      // shows up only where an element is later used as F.
      result.add((F) item);
    }
    return result;
  }
}
