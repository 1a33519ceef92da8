/*
 * Measures food search speed on the device. Once the master foods database is available, it runs a
 * profiled search for every query in a fixed corpus on a background thread. It then prints the
 * total time and each query's measurements into a scrolling text view. The Japanese corpus is used
 * when the device language is Japanese, and the English one otherwise. A non-cancelable dialog
 * shows progress; the worker thread updates it through runOnUiThread because the dialog and text
 * view may only be touched from the UI thread.
 */
package com.solveren.android.foodlogging.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.fooddatabase.FoodSearch;
import com.solveren.android.foodlogging.fooddatabase.FoodSearchOnAndroid;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SearchSpeedProfilingInformation;
import com.solveren.android.foodlogging.fooddatabase.ranking.IFullTextSearchResultRanker;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({ "UnusedDeclaration" })
public class SearchSpeedTesterActivity extends BaseFragmentActivity {
	// Short partial words such as "bana" and "broc" are searched as typed prefixes. The "cof" to
	// "coffee" entries repeat one word at growing lengths, 45 queries in all.
	private static final String[] SEARCH_CORPUS_EN = {
		"apple s", "bag", "baked p", "bana", "bis",
		"broc", "cab", "carr", "cha",
		"chicken b", "chocolate c", "chocolate s", "cof", "coff", "coffe", "coffee", "corn b", "cream c", "cream o",
		"cro", "dr p", "egg w",
		"fis", "grap", "green b", "green p",
		"ka", "let", "mac", "mush",
		"oni",
		"pork",
		"red o",
		"roast b", "rot",
		"salad d", "shredded c", "soy", "spa",
		"toa", "tun",
		"unc",
		"wheat t", "white w", "whole g",
	};

	// Entries are searched exactly as written, including the trailing space that a few of them
	// carry.
	private static final String[] SEARCH_CORPUS_JA = new String[] {
		"\u30d1\u30f3",	// Bread
		"\u30e8\u30fc\u30b0\u30eb\u30c8",	// Yogurt
		"\u30b5\u30e9\u30c0", 	// Salad
		"\u3054\u306f\u3093",	//rice
		"\u30b3\u30fc\u30d2\u30fc", //coffee
		"\u30ad\u30e3\u30d9\u30c4", //cabbage
		"\u8c46\u8150",//tofu
		"\u30e9\u30fc\u30e1\u30f3",//ramen
		"\u30b9\u30fc\u30d7",//soup
		"\u725b\u4e73",//milk
		"\u30ab\u30ec\u30fc", //curry
		"\u30c8\u30de\u30c8", 	//tomato
		"\u767d\u7c73", //white rice
		"\u30d0\u30ca\u30ca", //banana
		"\u98df\u30d1\u30f3", //sliced bread
		"\u305f\u307e\u3054",//egg
		"\u30bd\u30fc\u30bb\u30fc\u30b8", //sausage
		"\u91ce\u83dc", //vegetables
		"\u5375", 	//egg
		"\u304a\u306b\u304e\u308a",//onigiri
		"\u8c5a\u8089",//pork
		"\u30c1\u30e7\u30b3", // chocolate
		"\u30c1\u30fc\u30ba ", //cheese
		"\u30a2\u30a4\u30b9", //ice cream
		"\u30c1\u30e7\u30b3\u30ec\u30fc\u30c8", //chocolate
		"\u5473\u564c\u6c41", //miso soup
		"\u30b1\u30fc\u30ad", //cake,
		"\u3046\u3069\u3093", //udon
		"\u30b5\u30f3\u30c9\u30a4\u30c3\u30c1", //sandwich
		"\u30af\u30c3\u30ad\u30fc", //cookie
		"\u8c46\u4e73", //soy milk
		"\u307f\u305d", //miso
		"\u30d3\u30fc\u30eb", //beer
		"\u5bff\u53f8", //sushi
		"\u30cf\u30e0", //ham
		"\u7d0d\u8c46", //natto
		"\u30d1\u30b9\u30bf", //pasta
		"\u30cf\u30f3\u30d0\u30fc\u30b0", //hamburger
		"\u8089", //meat
		"\u30dd\u30c6\u30c8", //potato
		"\u306a\u3057", //none
		"\u30c1\u30ad\u30f3", //chicken
		"\u30c1\u30e3\u30fc\u30cf\u30f3", //chahan
		"\u30de\u30e8\u30cd\u30fc\u30ba", //mayonnaise
		"\u30d4\u30b6", // pizza
		"\u91ce\u83dc\u30b8\u30e5\u30fc\u30b9", //vegetable juice
		"\u3054\u98ef", //rice (O)
		"\u308a\u3093\u3054", //apple
		"\u30d9\u30fc\u30b3\u30f3", //bacon
		"\u30ad\u30e0\u30c1", //kimuchi
		"\u3084\u304d", //yaki
		"\u8c5a", //pork
		"\u30c9\u30fc\u30ca\u30c4 ", //doughnut
		"\u30d7\u30ea\u30f3", //pudding
		"\u30a2\u30a4\u30b9\u30af\u30ea\u30fc\u30e0", //ice cream
		"\u30b3\u30ed\u30c3\u30b1", //korokke
		"\u3068\u308a", //Toriniku
		"\u3055\u304b\u306a", //fish (O)
		"\u30c9\u30ec\u30c3\u30b7\u30f3\u30b0", //Dressing
		"\u307f\u304b\u3093", //orange
		"\u306a\u3059", //nasu
		"\u3055\u3051", //sake
		"\u3084\u3055\u3044", //vegetables
		"\u30d4\u30fc\u30de\u30f3", //piman
		"\u304b\u307c\u3061\u3083", //kabocha
		"\u9b5a", //fish
		"\u767d\u83dc", 	//vegetables
		"\u30ec\u30bf\u30b9", //lettuce
		"\u30af\u30ed\u30ef\u30c3\u30b5\u30f3", //croissant
		"\u30d6\u30ed\u30c3\u30b3\u30ea\u30fc", //bloccory
		"\u30a2\u30dc\u30ab\u30c9", //avocado
		"\u30bc\u30ea\u30fc", //jelly
		"\u725b\u8089", //gyuniku meet
		"\u9d8f\u8089", //chicken meat ((Toriniku)
		"\u30ab\u30ec\u30fc\u30e9\u30a4\u30b9", //curry rice
		"\u30b7\u30ea\u30a2\u30eb", //cereal
		"\u6817", //kuri
		"\u305d\u3070", //soba
		"\u3044\u304b", //ika
		"\u7d05\u8336", //red tea
		"\u5473\u564c", //miso
		"\u3042\u3052", //age
		"\u30d0\u30bf\u30fc", //butter
		"\u30c8\u30fc\u30b9\u30c8", //toast
		"\u6d77\u85fb", //kaisou
		"\u304d\u3085\u3046\u308a", //kyuuri
		"\u306b\u3093\u3058\u3093", //ninjin
		"\u3055\u3064\u307e\u3044\u3082", 	//satsumaimo
		"\u8089\u3058\u3083\u304c", //stew
		"\u725b\u4e3c", 	//don, rice with onion and meat
		"\u5927\u6839", //vegetable
		"\u716e\u7269", //nimono
		"\u5f01\u5f53",	//obento
		"\u307e\u3093\u3058\u3085\u3046", 	//manju
		"\u304d\u3093\u3074\u3089", //vegetable
		"\u934b", // nabe (O)
		"\u5510\u63da\u3052", //karaage
		"\u713c\u304d\u8089", //yakiniku
		"\u713c\u8089", //yakiniku
		"\u96d1\u708a", //zosui
		"\u304a\u5f01\u5f53", //obento
	};

	// Set when the database is first requested, so a later onResume does not request it again and
	// start a second run.
	private boolean triggered;
	private TextView debugTextView;
	private ProgressDialog testProgress;
	// Set in onCreate and then only read, by both the worker thread and the UI callbacks.
	private String[] searchCorpus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchCorpus = SEARCH_CORPUS_EN;
		// Only the language part of the locale is compared, so any Japanese region selects the
		// Japanese corpus.
		if (LocaleUtils.isLanguage(Locale.JAPAN.getLanguage())) {
			searchCorpus = SEARCH_CORPUS_JA;
		}

		ScrollView content = new ScrollView(this);
		content.setLayoutParams(new DrawerLayout.LayoutParams(
			DrawerLayout.LayoutParams.MATCH_PARENT,
			DrawerLayout.LayoutParams.MATCH_PARENT));
		content.setFillViewport(true);

		debugTextView = new TextView(this);
		debugTextView.setLayoutParams(new DrawerLayout.LayoutParams(
			DrawerLayout.LayoutParams.MATCH_PARENT,
			DrawerLayout.LayoutParams.WRAP_CONTENT));
		content.addView(debugTextView);

		new ActivityDecorator(this)
			.setTitle("Search Speed Tests")
			.setupContentLayout(content);

		// The maximum is the corpus length, so one increment per query fills it; spinner style
		// draws no numbers, so the message carries the count.
		testProgress = new ProgressDialog(this);
		testProgress.setIndeterminate(false);
		testProgress.setMax(searchCorpus.length);
		testProgress.setProgress(0);
		testProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the dialog stays up until the worker thread dismisses it after the
		// last query.
		testProgress.setCancelable(false);
		testProgress.setMessage("Running Search Tests");
		SoftKeyboardHelper.hide(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!triggered) {
			triggered = true;
			FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(new FragmentContext(this),
				new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {
					@Override
					public void onDatabaseAvailable(final PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
						// Searches run off the UI thread so the dialog can update while they
						// block; the dialog is shown right after the thread starts.
						new Thread() {
							@Override
							public void run() {
								runSearchTests(database);
							}
						}.start();
						testProgress.show();
					}
				});
		}
	}

	private void runSearchTests(final PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
		triggered = true;

		final long totalStartTime = SystemClock.elapsedRealtime();
		final Map<String, Map<SearchSpeedProfilingInformation.MeasurementType, Long>> results = new HashMap<String, Map<SearchSpeedProfilingInformation.MeasurementType, Long>>();

		int searchIdx = 0;
		for (final String query : searchCorpus) {
			// The index is one-based for display: with the English corpus, the third query shows
			// "Testing (3/45): 'baked p'".
			final int currentIndex = searchIdx + 1;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String message = String.format(Locale.getDefault(), "Testing (%d/%d): '%s'",
						currentIndex, searchCorpus.length, query);
					testProgress.incrementProgressBy(1);
					testProgress.setMessage(message);
				}
			});

			// A ranker and a profiled search are built anew for each query, and the timings are
			// read from that search object as soon as search() returns.
			IFullTextSearchResultRanker ftsResultRanker = FoodSearch.getDefaultFullTextSearchResultRanker(database, false);
			FoodSearch searchItem = FoodSearchOnAndroid.create(this, database, null, null, ftsResultRanker, query).enableProfiling().search();
			// Results are keyed by query text, so a query that appears twice keeps only the
			// measurements of its last run.
			results.put(query, searchItem.getProfilingInformation().getAllMeasurements());

			searchIdx++;
		}

		// elapsedRealtime is monotonic, so wall-clock changes during the run do not skew the
		// total. The total covers the UI posts and ranker setup as well as the searches.
		final long totalTime = SystemClock.elapsedRealtime() - totalStartTime;
		// The dialog is dismissed and the report written on the UI thread only after every query
		// has finished.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				testProgress.dismiss();
				writeResultsToDebugView(totalTime, results);
			}
		});
	}

	// Must run on the UI thread because it sets the text view. Output starts like "Total: 1234ms"
	// and a blank line. Each query follows in String sort order as a "Query: '...'" line, then one
	// "name: valuems" line per measurement, in the iteration order of that query's map.
	public void writeResultsToDebugView(long totalTime, Map<String, Map<SearchSpeedProfilingInformation.MeasurementType, Long>> results) {
		StringBuilder debugText = new StringBuilder();
		debugText.append("Total: ");
		debugText.append(totalTime);
		debugText.append("ms\n\n");

		List<String> sortedQueries = new ArrayList<String>(results.keySet());
		Collections.sort(sortedQueries);
		for (String query : sortedQueries) {
			Map<SearchSpeedProfilingInformation.MeasurementType, Long> times = results.get(query);
			debugText.append("Query: '").append(query).append("'\n");
			for (Map.Entry<SearchSpeedProfilingInformation.MeasurementType, Long> measure : times.entrySet()) {
				debugText.append(measure.getKey());
				debugText.append(": ");
				debugText.append(measure.getValue());
				debugText.append("ms\n");
			}
			debugText.append("\n\n");
		}

		debugTextView.setText(debugText.toString());
	}
}
