/*
 * Exercises FavoriteReader on the app's files directory. Favourites are stored one per line as two
 * fields joined by a semicolon, in favoriteLigne.data for type 1 and favoriteStop.data for type 2.
 * Each read turns a line into a map that holds both fields, a separator and a type name. A reader
 * built from the type number and one built from the type name must see the same file.
 */
package com.talronia.one.check.one.bus.antibes.lite.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteReaderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads the whole stored file as text, to check the exact content written.
	 */
	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
	}

	/**
	 * Builds the map shape that getFavorite returns for one entry: first field, separator, second
	 * field and type name.
	 */
	private static Map<String, String> favorite(String param1, String param2, String param3, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("param1", param1);
		map.put("param2", param2);
		map.put("param3", param3);
		map.put("typeFavorite", type);
		return map;
	}

	@Test
	public void stopToStopFavouritesAreSavedOnceAndListedByANewReader() throws Exception {
		// Type 2 selects the stop-to-stop file, which is empty at the start of each test.
		FavoriteReader reader = new FavoriteReader(context, 2);
		assertTrue(reader.getFavorite().isEmpty());
		reader.registerFavorite("Gare SNCF", "Nice");
		reader.registerFavorite("Golfe-Juan", "Nice");
		assertEquals("Gare SNCF;Nice\nGolfe-Juan;Nice\n", file("favoriteStop.data"));

		FavoriteReader loaded = new FavoriteReader(context, "stop-stop");
		assertTrue(loaded.isAlreadyOnIt("Gare SNCF", "Nice"));
		assertFalse(loaded.isAlreadyOnIt("Nice", "Gare SNCF"));
		// Registering a pair that is already stored leaves the file unchanged.
		loaded.registerFavorite("Gare SNCF", "Nice");
		assertEquals("Gare SNCF;Nice\nGolfe-Juan;Nice\n", file("favoriteStop.data"));
		// Stop favourites load with an arrow as the separator.
		assertEquals(favorite("Gare SNCF", "-->", "Nice", "stop-stop"), loaded.getFavorite().get(0));
		// Stop favourites write nothing to the line file; if that file does not exist, length() is
		// 0.
		assertFalse(new File(context.getFilesDir(), "favoriteLigne.data").length() > 0);
	}

	@Test
	public void lineFavouritesLoadAsLigneStopWhateverConstructorReadsThem() throws Exception {
		new FavoriteReader(context, 1).registerFavorite("Envibus : 01 - Juan-les-Pins", "Gare SNCF");
		assertEquals("Envibus : 01 - Juan-les-Pins;Gare SNCF\n", file("favoriteLigne.data"));

		// Line favourites load with a colon separator and the ligne-stop type, whether the reader
		// was built with 1 or with ligne-stop.
		Map<String, String> expected = favorite("Envibus : 01 - Juan-les-Pins", ":", "Gare SNCF", "ligne-stop");
		assertEquals(expected, new FavoriteReader(context, 1).getFavorite().get(0));
		assertEquals(expected, new FavoriteReader(context, "ligne-stop").getFavorite().get(0));
	}

	@Test
	public void removingAFavouriteRewritesTheFileWithTheOthers() throws Exception {
		FavoriteReader writer = new FavoriteReader(context, 1);
		writer.registerFavorite("A", "1");
		writer.registerFavorite("B", "2");
		writer.registerFavorite("C", "3");

		FavoriteReader reader = new FavoriteReader(context, 1);
		// Removing a pair that is not stored, B and 3, changes nothing, and the file keeps the
		// remaining entries in order.
		reader.suppressFavorite("B", "2");
		reader.suppressFavorite("B", "3");
		assertEquals("A;1\nC;3\n", file("favoriteLigne.data"));
		assertEquals(2, reader.getFavorite().size());
		assertFalse(reader.isAlreadyOnIt("B", "2"));
	}

	@Test
	public void linesWithoutTwoFieldsAreSkipped() {
		FavoriteReader reader = new FavoriteReader(context, 2);
		// Lines with fewer than two fields are dropped, and a line with three keeps its first two,
		// so C;D;E gives C and D.
		reader.recupFavorites("A;B\nbroken\n\nC;D;E\n");
		assertEquals(2, reader.getFavorite().size());
		assertEquals("C", reader.getFavorite().get(1).get("param1"));
		assertEquals("D", reader.getFavorite().get(1).get("param3"));
	}
}
