/*
 * Reads and updates a local SQLite content database of chapters, recipes, meat parts, foods,
 * cooking methods, videos, annotations and quiz cards. All access goes through one lazily created
 * instance whose constructor opens the database, so the first static call of any kind opens it.
 * Tree and list screens get either ready-built lists of Section, Recipe, BundleGroup, SyncRecord
 * or DeviceInfo objects, or open cursors whose columns are aliased to _id, itemTitle, indexNo,
 * filename and similar names. Write methods change only a few columns: favourites, user notes,
 * quiz status and annotations, which the matching read methods then filter on.
 */
package com.tordemex.tablet.library.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.WebgearingApp;
import com.tordemex.tablet.library.data.model2.BundleGroup;
import com.tordemex.tablet.library.data.model2.DeviceInfo;
import com.tordemex.tablet.library.data.model2.Recipe;
import com.tordemex.tablet.library.data.model2.Section;
import com.tordemex.tablet.library.data.model2.SyncRecord;

import java.util.ArrayList;
import java.util.List;

public class RecipeRepository {
    /**
     * Marks a Section that has no database row; getChapterContents treats a parent with this id as
     * the root of the chapter tree.
     */
    public static final Integer NO_ID = -1;
    /**
     * Passing this placeholder to getChapterContents returns the top-level chapters.
     */
    public static final Section EMPTY_ITEM = new Section(NO_ID, "", "", 0);

    private static RecipeRepository instance;

    /**
     * The single open connection that every query and update in this class uses.
     */
    private SQLiteDatabase database;

    private RecipeRepository() {
        // When ZVIDEO has no ZTHUMBNAIL column, the video categories and videos are inserted. A
        // missing ZVIDEO table also leads here, because columnExists returns false on any error.
        database = VideoDatabaseHelper.openDatabase();
        if(!columnExists(database, "ZVIDEO", "ZTHUMBNAIL")) {
            VideoDatabaseHelper.insertCategories();
            VideoDatabaseHelper.insertVideos();
        }
        //noinspection unused
        String recipes = WebgearingApp.getContext().getString(R.string.recipe_list_subtitle);
    }

    /**
     * The instance is built on the first call, which opens the database and may seed video data.
     * Every static method calls this rather than reading the field directly.
     */
    public static RecipeRepository getInstance() {
        if (null == instance) {
            instance = new RecipeRepository();
        }
        return instance;
    }

    /**
     * Liefert alle untergeordneten Kapitel und Rezepte. Die Kapitel stehen immer
     * vor den Rezepten. Beide Abfragen werden geordnet nach der Position ausgeführt.
     *
     * @param parent Übergeordneter Knoten
     * @return List
     */
    public static List<Section> getChapterContents(Section parent) {

        // No ID = root?
        if (NO_ID.equals(parent.getId()))
            return getRootChapters();

        // Chapters are added first and recipes after them, so list order is the chapters by
        // ZPOSITION followed by the recipes by ZCHAPTERPOSITION.
        List<Section> list = new ArrayList<>();
        Section child;

        // get all chapters associated with the parent chapter
        String qCat = "SELECT " +
                "ZCHAPTER.Z_PK AS _id, " + // 0
                "ZCHAPTER.ZPOSITION AS indexNo, " + // 1
                "ZCHAPTER.ZNAME AS itemTitle, " + // 2
                "ZCHAPTER.ZLOCK " + // 3
                "FROM ZCHAPTER " +
                "WHERE ZCHAPTER.ZPARENTCHAPTER = " + parent.getId() + " " +
                "ORDER BY ZCHAPTER.ZPOSITION";

        // Parent ids are concatenated straight into the SQL text, so the parent must come from a
        // Section that this class built.
        Cursor cChapter = getInstance().database.rawQuery(qCat, null);

        // Process result of chapter list
        if (cChapter.moveToFirst()) {

            do {
                // The index is built from the parent's index plus this chapter's position. For
                // example, parent "2" and ZPOSITION 3 give "2.3". ZLOCK goes to the constructor
                // unchanged.
                child = new Section(cChapter.getInt(0), cChapter.getString(2), parent.getIndexNo() + "." + cChapter.getString(1), cChapter.getInt(3));
                // Chapters get setLocked(false) and recipes setLocked(true), whatever their ZLOCK
                // value, so the flag separates the two kinds of entry in one list.
                child.setLocked(false);
                list.add(child);

            } while (cChapter.moveToNext());
        }
        // The chapter cursor is closed before the recipe query reuses the qCat variable.
        cChapter.close();

        // get all recipes associated with the parent chapter
        qCat = "SELECT " +
                "ZRECIPE.Z_PK AS _id, " + // 0
                "'" + WebgearingApp.getContext().getString(R.string.recipe_list_subtitle) + "' AS indexNo, " + // 1
                "ZRECIPE.ZNAME AS itemTitle, " + // 2
                "ZRECIPE.ZLOCK " + // 3
                "FROM ZRECIPE " +
                "WHERE ZRECIPE.ZCHAPTER = " + parent.getId() + " " +
                "ORDER BY ZRECIPE.ZCHAPTERPOSITION";

        // Each recipe row's indexNo is the same localized subtitle string, placed into the SQL as
        // a quoted literal.
        Cursor cRecipe = getInstance().database.rawQuery(qCat, null);

        // Process result of recipe list
        if (cRecipe.moveToFirst()) {
            do {
                // Recipes take the subtitle as their index instead of a numbered path like the
                // chapters have.
                child = new Section(cRecipe.getInt(0), cRecipe.getString(2), cRecipe.getString(1), cRecipe.getInt(3));
                child.setLocked(true);
                list.add(child);

            } while (cRecipe.moveToNext());
        }
        cRecipe.close();
        return list;
    }

    /**
     * Alle Kapitel der obersten Ebene.
     *
     * @return Kapitel
     */
    private static List<Section> getRootChapters() {

        // get all top-level chapters
        String qCat = "SELECT " +
                "ZCHAPTER.Z_PK AS _id, " + // 0
                "ZCHAPTER.ZPOSITION AS indexNo, " + // 1
                "ZCHAPTER.ZNAME AS itemTitle, " +  // 2
                "ZCHAPTER.ZLOCK " + // 3
                "FROM ZCHAPTER " +
                "WHERE ZCHAPTER.ZPARENTCHAPTER IS NULL " +
                "ORDER BY ZCHAPTER.ZPOSITION";

        // Top-level chapters are the rows whose ZPARENTCHAPTER is NULL.
        Cursor cChapter = getInstance().database.rawQuery(qCat, null);

        // With no rows, a fresh empty list is returned after the cursor is closed.
        if (!cChapter.moveToFirst()) {
            cChapter.close();
            return new ArrayList<>();
        }

        List<Section> list = new ArrayList<>();
        Section chapter;

        do {
            // Root chapters use their bare ZPOSITION as the index, so child indices built in
            // getChapterContents start from values such as "1", then "1.2".
            chapter = new Section(cChapter.getInt(0), cChapter.getString(2), cChapter.getString(1), cChapter.getInt(3));
            chapter.setLocked(false);
            // Only root chapters are flagged hidden; children built in getChapterContents are not.
            chapter.setHidden(true);
            list.add(chapter);

        } while (cChapter.moveToNext());

        cChapter.close();

        return list;
    }

    /**
     * Alle als Favorit markierten Rezepte, nach Namen sortiert.
     *
     * @return Rezepte
     */
    public static List<Section> getFavoriteRecipes() {
        List<Section> list = new ArrayList<>();
        Section recipe;

        // saveRecipe stores the favourite boolean in ZFAVORITE, and SQLite keeps it as 1 or 0,
        // which is the value this filter matches.
        String qFav = "SELECT " +
                "ZRECIPE.Z_PK AS _id, " + // 0
                "'" + WebgearingApp.getContext().getString(R.string.recipe_list_subtitle) + "' AS indexNo, " + // 1
                "ZRECIPE.ZNAME AS itemTitle, " + // 2
                "ZRECIPE.ZLOCK " + // 3
                "FROM ZRECIPE " +
                "WHERE ZRECIPE.ZFAVORITE = 1 " +
                "ORDER BY ZRECIPE.ZNAME";

        // Results are sorted by name rather than chapter position, because favourites come from
        // different chapters.
        Cursor cRecipe = getInstance().database.rawQuery(qFav, null);

        if (cRecipe.moveToFirst()) {
            do {
                recipe = new Section(cRecipe.getInt(0), cRecipe.getString(2), cRecipe.getString(1), cRecipe.getInt(3));
                // Flagged locked like the recipe entries in getChapterContents, so list code
                // treats both the same way.
                recipe.setLocked(true);
                list.add(recipe);

            } while (cRecipe.moveToNext());
        }
        cRecipe.close();
        return list;
    }

    /**
     * Rezeptanfrage.
     *
     * @param rezeptID Rezept-ID
     * @return Recipe oder null
     */
    public static Recipe getRecipe(Integer rezeptID) {
        // get recipe itself
        String strRecipe = "SELECT " +
                "ZRECIPE.Z_PK, " + // 0
                "ZRECIPE.ZFAVORITE, " + // 1
                "ZRECIPE.ZAMOUNT, " + // 2
                "ZRECIPE.ZGROUPNAME, " + // 3
                "ZRECIPE.ZNAME2, " + // 4

                "ZRECIPE.ZSAISON, " + // 5
                "ZRECIPE.ZCOPYRIGHT, " + // 6
                "ZRECIPE.ZUSERNOTE, " + // 7
                "ZRECIPE.ZAUTHOR, " + // 8
                "ZRECIPE.ZNAME, " + // 9

                "ZRECIPE.ZUNIT, " + // 10
                "ZRECIPE.ZNAME_DE, " + // 11
                "ZRECIPE.ZNAME_EN, " + // 12
                "ZRECIPE.ZNAME_FR, " + // 13
                "ZRECIPE.ZNAME_ES, " + // 14

                "ZRECIPE.ZLOCK " + // 15
                "FROM ZRECIPE " +
                "WHERE Z_PK = " + rezeptID;

        // Exactly one row is expected, because Z_PK is the primary key.
        Cursor cRecipe = getInstance().database.rawQuery(strRecipe, null);

        // An unknown id closes the cursor and returns null; the section and ingredient queries
        // then do not run.
        if (!cRecipe.moveToFirst()) {
            cRecipe.close();
            return null;
        }

        // Constructor arguments follow the select list index by index. Column 1 becomes a boolean
        // by testing for non-zero, and column 2 is read as a float.
        Recipe recipe = new Recipe(
                cRecipe.getInt(0),  // KeyRecipeId
                cRecipe.getInt(1) != 0,  // KeyFavoriteState
                cRecipe.getFloat(2), // KeyAmount
                cRecipe.getString(3), // KeyGroupName
                cRecipe.getString(4), // KeySubtitle

                cRecipe.getString(5), // KeySaison
                cRecipe.getString(6), // KeyCopyright
                cRecipe.getString(7), // KeyUserNotes
                cRecipe.getString(8), // KeyAuthor
                cRecipe.getString(9), // KeyTitle1

                cRecipe.getString(10), // KeyUnit

                cRecipe.getString(11), // KeyName_de
                cRecipe.getString(12), // KeyName_en
                cRecipe.getString(13), // KeyName_fr
                cRecipe.getString(14), // KeyName_es
                cRecipe.getInt(15) // ZLOCK
        );

        cRecipe.close();

        // now get sections
        String strSections = "SELECT " +
                "ZTEXTBLOCK.Z_PK, " + // 0
                "ZTEXTBLOCK.ZTEXT, " + // 1
                "ZTEXTBLOCK.ZHEADLINE " + // 2
                "FROM ZTEXTBLOCK " +
                "WHERE ZTEXTBLOCK.ZRECIPE = " + rezeptID + " " +
                "ORDER BY ZTEXTBLOCK.ZPOSITION";

        // Text blocks come back in ZPOSITION order and are attached in that order.
        Cursor cSection = getInstance().database.rawQuery(strSections, null);

        List<Recipe.RecipeSection> sections = new ArrayList<>();
        Recipe.RecipeSection section;

        if (cSection.moveToFirst()) {
            do {
                // Built with recipe.new, so each RecipeSection is an inner object bound to this
                // Recipe.
                section = recipe.new RecipeSection(cSection.getInt(0), cSection.getString(1), cSection.getString(2));
                sections.add(section);

            } while (cSection.moveToNext());
        }
        // Sections are set even without rows, so a recipe without text blocks gets an empty list.
        recipe.setSections(sections);
        cSection.close();

        // now get ingredients
        String strIngredients = "SELECT " +
                "ZINGREDIENT.Z_PK, " + // 0
                "ZINGREDIENT.ZGROUPID, " + // 1
                "ZINGREDIENT.ZGROUPORDER, " + // 2
                "ZINGREDIENT.ZPOSITION, " + // 3

                "ZINGREDIENT.ZUNITID, " + // 4
                "ZINGREDIENT.ZAMOUNT, " + // 5
                "ZINGREDIENT.ZADDITION, " + // 6
                "ZINGREDIENT.ZUNITLONG, " + // 7
                "ZINGREDIENT.ZGROUPNAME, " + // 8


                "ZINGREDIENT.ZGROUP, " + // 9
                "ZINGREDIENT.ZTYPE, " + // 10

                "ZINGREDIENT.ZUNITSHORT, " + // 11
                "ZINGREDIENT.ZNAME " + // 12
                "FROM ZINGREDIENT " +
                "WHERE ZINGREDIENT.ZRECIPE = " + rezeptID + " ORDER BY ZGROUPID, ZPOSITION";

        // Sorting by ZGROUPID then ZPOSITION keeps each ingredient group together, and in position
        // order within the group.
        Cursor cIngredients = getInstance().database.rawQuery(strIngredients, null);

        List<Recipe.Ingredient> ingredients = new ArrayList<>();
        Recipe.Ingredient ingredient;

        if (cIngredients.moveToFirst()) {
            do {
                // Arguments follow the 13 selected columns in order. Amount and addition are read
                // as floats, and group and type as strings.
                ingredient = recipe.new Ingredient(
                        cIngredients.getInt(0), // keyId
                        cIngredients.getInt(1), // keyGroupId
                        cIngredients.getInt(2), // keyGroupOrder
                        cIngredients.getInt(3), // keyPosition

                        cIngredients.getInt(4), // keyUnitId
                        cIngredients.getFloat(5), // keyAmount

                        cIngredients.getFloat(6), // keyAddition
                        cIngredients.getString(7), // keyUnitTitle

                        cIngredients.getString(8), // keyGroupTitle
                        cIngredients.getString(9), // keyGroup

                        cIngredients.getString(10), // keyGroupType
                        cIngredients.getString(11), // keyUnitAbbreviation
                        cIngredients.getString(12) // keyIngredientName
                );

                ingredients.add(ingredient);

            } while (cIngredients.moveToNext());
        }
        // As with sections, ingredients are set even without rows.
        recipe.setIngredients(ingredients);
        cIngredients.close();

        return recipe;
    }


    /**
     * Holt die Unterteile eines Fleischteils aus der Datenbank.
     *
     * @param titleColumn Column name
     * @param partId      ID des übergeordneten Teils
     * @return Cursor
     */
    public static Cursor getMeatSubParts(String titleColumn, int partId) {
        // The caller picks the title column, for example a language-specific name column. It is
        // used both as itemTitle and as the sort key, and it is spliced into the SQL unquoted.
        String strQuery = "SELECT Z_PK AS _id, ZSECTOR AS indexNo, " + titleColumn + " AS itemTitle, ZIMAGENAME AS filename " +
                "FROM ZMEATPART " +
            "WHERE ZPARENTPART = " + partId + " " +
                "ORDER BY " + titleColumn;

        // Returns the open cursor; closing it is left to the caller. The _id alias is the column
        // name that Android cursor adapters require.
        return getInstance().database.rawQuery(strQuery, null);
    }

    /**
     * Holt die Fleischteile der obersten Ebene, nach Sektor gruppiert.
     *
     * @param titleColumn Column name
     * @param activity    Filter für ZTYPE
     * @return Gruppen je Sektor
     */
    public static List<BundleGroup> getMeatSectors(String titleColumn, String activity) {
        // Top-level parts are those with no parent whose ZTYPE contains the activity text
        // anywhere, because it is wrapped in % on both sides.
        String strQuery = "SELECT Z_PK AS _id, ZSECTOR AS indexNo, " + titleColumn + " AS itemTitle, ZIMAGENAME AS filename " +
                "FROM ZMEATPART " +
                "WHERE ZPARENTPART ISNULL AND ZTYPE LIKE '%" + activity + "%' " +
                "ORDER BY ZSECTOR";

        Cursor cursor = getInstance().database.rawQuery(strQuery, null);
        List<BundleGroup> bundleGroups = new ArrayList<>();

        // Grouping works only because rows are sorted by ZSECTOR, which puts equal sectors next to
        // each other.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // The outer loop starts one group per run of equal ZSECTOR values. For example,
            // sectors A, A, B give two groups holding two items and one item.
            while (!cursor.isAfterLast()) {
                String currentHeading = cursor.getString(1);
                BundleGroup bundleGroup = new BundleGroup(currentHeading);

                // Detail
                while (!cursor.isAfterLast() && currentHeading.equals(cursor.getString(1))) {
                    // Each part becomes a Bundle keyed like the query aliases (_id, itemTitle,
                    // filename); the sector itself is kept only as the group heading.
                    Bundle responses = new Bundle();
                    responses.putInt("_id", cursor.getInt(0));
                    responses.putString("itemTitle", cursor.getString(2));
                    responses.putString("filename", cursor.getString(3));
                    bundleGroup.addItem(responses);

                    cursor.moveToNext();
                }

                // Add the group
                bundleGroups.add(bundleGroup);
            }
        }
        cursor.close();

        return bundleGroups;
    }

    /**
     * Holt ein Fleischteil mit den angegebenen Spalten.
     *
     * @param id Fleischteil-ID
     * @return Cursor
     */
    public static Cursor getMeatPart(int id, String columnTitle, String columnDetails, String columnOverview, String columnDisabilities) {
        // The four text columns are chosen by the caller and spliced in unaliased, so the caller
        // must read them back by the same names or by index 1 to 4.
        String title = "SELECT Z_PK AS _id, " +
                columnTitle + ", " +
                columnDetails + ", " +
                columnOverview + ", " +
                columnDisabilities + ", " +
                "ZIMAGENAME AS filename " +
                "FROM ZMEATPART " +
                "WHERE Z_PK = " + id;

        // A cursor holding at most one row, because it is filtered by primary key. The caller
        // closes it.
        return getInstance().database.rawQuery(title, null);
    }

    /**
     * Holt die Lebensmittel einer Gruppe sowie das aktuelle Lebensmittel aus
     * der Datenbank.
     *
     * @param categoryId Category ID
     * @param currentId  Current item ID
     * @return Cursor
     */
    public static Cursor getFoodsByGroup(Long categoryId, Long currentId) {
        // The inner join drops foods that have no matching ZFOODGROUP row. indexNo carries the
        // group name.
        String strQuery = "SELECT ZFOOD.Z_PK AS _id, " +
                "ZFOOD.ZNAME AS itemTitle, " + // 1
                "ZFOODGROUP.ZNAME AS indexNo, " + // 2
                "ZIMAGENAME AS filename, " +

                        "ZTEXT AS additionalText, " + // 4

                "ZFOOD.ZLOCK AS ZLOCK " +
                "FROM ZFOOD " +
                "INNER JOIN ZFOODGROUP ON ZFOOD.ZGROUP = ZFOODGROUP.Z_PK " +
                "WHERE ZFOOD.ZGROUP = " + categoryId + " OR ZFOOD.Z_PK = " + currentId + " ORDER BY ZFOOD.ZNAME";

        return getInstance().database.rawQuery(strQuery, null);
    }

    /**
     * Holt die Lebensmittelgruppen aus der Datenbank.
     *
     * @return Cursor
     */
    public static Cursor getFoodGroups() {
        // All groups, sorted by name, as a cursor for the caller to close.
        String strQuery = "SELECT Z_PK AS _id, ZNAME AS itemTitle FROM ZFOODGROUP ORDER BY ZNAME";

        return getInstance().database.rawQuery(strQuery, null);
    }

    /**
     * Sucht eine Lebensmittel ID anhand seines Namens.
     *
     * @param foodname Name der Lebensmittels
     * @return Cursor
     */
    public static Cursor searchFoodsByName(String foodname) {
        String title = "SELECT Z_PK AS _id, ZNAME AS itemTitle FROM ZFOOD " +
                "WHERE ZNAME LIKE ? ORDER BY ZNAME";

        // The name is bound as a parameter and wrapped in %, so "apf" becomes "%apf%" and matches
        // any name containing it.
        return getInstance().database.rawQuery(title, new String[]{"%" + foodname + "%"});
    }

    /**
     * Sucht Rezepte, deren Name oder eine ihrer Zutaten den Suchbegriff enthält.
     *
     * @param search    Suchbegriff
     * @param excludeId wird nicht ausgewertet
     * @return Cursor
     */
    public static Cursor searchRecipes(String search, int excludeId) {
        // The same substring pattern is bound twice: once for the recipe name and once for
        // ingredient names.
        String pattern = "%" + search + "%";
        String strQuery = "SELECT ZRECIPE.Z_PK AS _id, ZRECIPE.ZNAME AS itemTitle, ZLOCK FROM ZRECIPE WHERE " +
                "ZRECIPE.ZNAME LIKE ? " +
                "OR Z_PK IN (SELECT ZRECIPE FROM ZINGREDIENT WHERE ZINGREDIENT.ZNAME LIKE ? GROUP BY ZRECIPE)" +
                "ORDER BY ZRECIPE.ZNAME";

        return getInstance().database.rawQuery(strQuery, new String[]{pattern, pattern});
    }




    /**
     * Main cooking method groups in their stored ZPOSITION order.
     */
    public static Cursor getCookMethodMains() {
        String strQuery = "SELECT Z_PK AS _id, ZNAME AS itemTitle FROM ZCOOKMETHODMAIN ORDER BY ZPOSITION";

        return getInstance().database.rawQuery(strQuery, null);
    }

    /**
     * Dietetics entries with their file names, sorted by ZPOSITION.
     */
    public static Cursor getDietetics() {
        String strQuery = "SELECT Z_PK AS _id, ZNAME AS itemTitle, ZFILENAME AS filename FROM ZDIETETICS ORDER BY ZPOSITION";

        return getInstance().database.rawQuery(strQuery, null);
    }

    /**
     * Works like getFoodsByGroup: sub-methods of the parent main method, plus the current
     * sub-method by its own id, with the main method's name as indexNo.
     */
    public static Cursor getCookingMethods(Long parent, Long current) {
        String strQuery = "SELECT ZCOOKMETHODSUB.Z_PK AS _id, ZCOOKMETHODSUB.ZNAME AS itemTitle, ZCOOKMETHODMAIN.ZNAME AS indexNo, ZFILENAME AS filename, ZCOOKMETHODSUB.ZLOCK AS ZLOCK " +
                "FROM ZCOOKMETHODSUB " +
                "INNER JOIN ZCOOKMETHODMAIN ON ZCOOKMETHODSUB.ZCOOKMETHODMAIN = ZCOOKMETHODMAIN.Z_PK " +
                "WHERE ZCOOKMETHODSUB.ZCOOKMETHODMAIN = " + parent + " OR ZCOOKMETHODSUB.Z_PK = " + current + " " +
                "ORDER BY ZCOOKMETHODSUB.ZPOSITION";

        return getInstance().database.rawQuery(strQuery, null);
    }


    /**
     * Löscht einen Eintrag aus der Datenbank.
     *
     * @param id Datenbank-ID
     * @return Anzahl der Ergebniszeilen der Abfrage
     */
    public static int deleteAnnotation(int id) {
        // The delete is issued through rawQuery. That call prepares the statement but runs it only
        // when the cursor is first filled.
        String strQuery = "DELETE FROM ZANNOTATION WHERE Z_PK=" + id + " ";
        Cursor cursor = getInstance().database.rawQuery(strQuery, null);
        // getCount fills the cursor, which is what makes the DELETE run before the cursor is
        // closed.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reports whether a table has a column by reading the column names of a query result. The
     * method is also used by the constructor before the instance exists, so it takes the database
     * as a parameter.
     */
    static public boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // LIMIT 0 means that no records are actually returned
            if (c.getColumnIndex(columnName) != -1) {
                return true;
            }
        }
        catch (Exception ex) {
            // Any failure, such as a missing table, is logged at debug level and the method falls
            // through to return false.
            Log.d ("existsColumnInTable: ", "When checking whether a column exists in the table, an error occurred: " + ex.getMessage());
        }
        finally {
            // The finally block closes the cursor both after the early true return and after an
            // exception.
            if (c != null)
                c.close();
        }
        return false;
    }

    public static ArrayList<SyncRecord> getAnnotations(int recipeId) {
        ArrayList<SyncRecord> syncRecords = new ArrayList<>();
        SyncRecord syncRecord;
        // Annotations are sorted by ZRANGELOCATION, so they come back in the order their ranges
        // start in the recipe text.
        String strQuery = "SELECT Z_PK, ZRANGELOCATION , ZRANGELENGTH , ZRECIPE , ZTEXT  FROM ZANNOTATION WHERE ZRECIPE=" + recipeId  + " ORDER BY ZRANGELOCATION";

        Cursor cCursor = getInstance().database.rawQuery(strQuery, null);

        // Process result of annotation list
        if (!cCursor.moveToFirst()) {
            // A recipe with no annotations gets a new empty list, never null.
            cCursor.close();
            return new ArrayList<>();
        }

        do {
            // Constructor arguments follow the select list in order: id, range start, range
            // length, recipe id, then text.
            syncRecord = new SyncRecord(cCursor.getInt(0) /* id */, cCursor.getInt(1) /* posLoc */, cCursor.getInt(2) /* length */, cCursor.getInt(3) /* recipeId */, cCursor.getString(4) /* text */);
            syncRecords.add(syncRecord);

        } while (cCursor.moveToNext());

        cCursor.close();

        return syncRecords;
    }

    public static SyncRecord saveAnnotation(SyncRecord syncRecord) {
        ContentValues values = new ContentValues();

        values.put("ZRANGELOCATION", syncRecord.getRangeLocation());
        values.put("ZRANGELENGTH", syncRecord.getRangeLength());
        values.put("ZRECIPE", syncRecord.getRecipeId());
        values.put("ZTEXT", syncRecord.getText());

        // An id of zero or below means the annotation has no row yet. Positive ids are treated as
        // existing primary keys.
        if (syncRecord.getId() <= 0) { // new annotation
            // insert returns the new row id, which is cast to int and stored on the record so that
            // a later save updates that row. On failure, insert returns -1.
            syncRecord.setId((int) getInstance().database.insert("ZANNOTATION", null, values));
        } else { // existing annotation
            // The id is bound as a string argument to the Z_PK placeholder.
            getInstance().database.update("ZANNOTATION", values, "Z_PK = ?", new String[] {"" + syncRecord.getId()});
        }
        return syncRecord;
    }

    /**
     * Writes only the favourite and known flags of one quiz card; other card columns are left as
     * they are.
     */
    public static void updateQuizQuestion(DeviceInfo card) {
        ContentValues values = new ContentValues();

        values.put("ZFAVORITE", card.getFavorite());
        values.put("ZKNOWN", card.getKnown());

        getInstance().database.update("ZQUIZCARD", values, "Z_PK = ?", new String[] {"" + card.getId()});
    }

    public static void saveRecipe(Recipe recipe) {
        ContentValues values = new ContentValues();

        // Only the favourite flag and the user note are written back; every other recipe column is
        // left unchanged.
        values.put("ZFAVORITE", recipe.isFavorite()); // KeyFavoriteState

        // A null note is written as SQL NULL explicitly, which clears any earlier note.
        if (recipe.getUserNote() == null) {
            values.putNull("ZUSERNOTE");
        } else {
            String toStore = recipe.getUserNote();
            values.put("ZUSERNOTE", toStore);
        }

        getInstance().database.update("ZRECIPE", values, "Z_PK = ?", new String[] {"" + recipe.getId()});

    }

    /**
     * Setzt alle als bekannt markierten Quizkarten zurück.
     */
    public static void resetQuizStatistics() {
        ContentValues values = new ContentValues();

        values.put("ZKNOWN", 0);

        // Only cards currently marked known (ZKNOWN 1) are touched, and they are set to 0.
        getInstance().database.update("ZQUIZCARD", values, "ZKNOWN = ?", new String[] {"1"});
    }

    public static Cursor getVideosByCategories(int[] validCategories) {
        // The array must hold at least one id, because element 0 is read here before the loop.
        Log.i("hello: ", "getVideosFromCategories:" + validCategories[0]);
        String ZVIDEOCATEGORY_ZORDERID = "";

        // Builds one OR clause per id. For example, {3, 5} gives "ZVIDEOCATEGORY.ZORDERID = 3 OR
        // ZVIDEOCATEGORY.ZORDERID = 5".
        for (int i = 0; i < validCategories.length; i++) {
            ZVIDEOCATEGORY_ZORDERID += "ZVIDEOCATEGORY.ZORDERID = " + String.valueOf(validCategories[i]);
            if (i < validCategories.length - 1) {
                ZVIDEOCATEGORY_ZORDERID += " OR ";
            }
        }

        // Rows are matched on the category's ZORDERID, not its key, and sorted by that order id
        // and then by the video's position.
        String strQuery = "SELECT ZVIDEO.Z_PK AS _id, ZNAME AS itemTitle, " +
                "ZTIME AS indexNo, " +
                "ZFILENAME AS filename, ZTHUMBNAIL AS thumbnail, " +
                "ZCATEGORY , ZVIDEOCATEGORY.ZCATEGORYNAME AS category, ZLOCK " +
                "FROM ZVIDEO " +
                        "INNER JOIN ZVIDEOCATEGORY ON ZVIDEO.ZCATEGORY = ZVIDEOCATEGORY.Z_PK " +
                "WHERE " + ZVIDEOCATEGORY_ZORDERID + " " +
                "ORDER BY ZVIDEOCATEGORY.ZORDERID, ZPOSITION";

        Cursor c = getInstance().database.rawQuery(strQuery, null);

        // The row count and the log line below do not affect the cursor that is returned.
        long count = DatabaseUtils.queryNumEntries(getInstance().database, "ZVIDEO");
        Log.i("hello", "query: " + strQuery);
        return c;
    }

    public static List<Section> getQuizCategories() {
        List<Section> list = new ArrayList<>();

        String strSQL = "SELECT ZQUIZCATEGORY.ZIDENTIFIER AS _id, ZQUIZCATEGORY.ZNAME AS itemTitle FROM ZQUIZCATEGORY " +
                "ORDER BY ZQUIZCATEGORY.ZPOSITION";

        Cursor cCategory = getInstance().database.rawQuery(strSQL, null);

        if (cCategory.moveToFirst()) {

            do {
                // The id is ZIDENTIFIER, not Z_PK. getQuizQuestions joins ZQUIZCARD.ZCATEGORY on
                // ZIDENTIFIER, so these ids are the values used to filter cards by category.
                Section category = new Section(cCategory.getInt(0), cCategory.getString(1));
                list.add(category);

            } while (cCategory.moveToNext());
        }
        cCategory.close();

        return list;
    }

    public static Cursor getTotalCountsCursor() {
        // One row per category, holding the total card count. It is sorted the same way as
        // getKnownCountsCursor so the two can be matched by category.
        String strQuery = "SELECT ZCATEGORY AS indexNo, COUNT(ZCATEGORY) AS additionalText FROM ZQUIZCARD " +
                "GROUP BY ZCATEGORY ORDER BY ZCATEGORY";

        return getInstance().database.rawQuery(strQuery, null);
    }

    public static Cursor getKnownCountsCursor() {
        // Counts only known cards, so a category with no known cards has no row here. For example,
        // 10 cards of which 4 are known give 3|10 in the total cursor and 3|4 in this one.
        String strQuery = "SELECT ZCATEGORY AS indexNo, COUNT(ZCATEGORY) AS additionalText FROM ZQUIZCARD " +
                "WHERE ZKNOWN = 1 " +
                "GROUP BY ZCATEGORY ORDER BY ZCATEGORY";

        return getInstance().database.rawQuery(strQuery, null);
    }

    /**
     * Holt die Bildnamen einer Quizkarte.
     *
     * @param answer true für Antwortbilder, false für Fragebilder
     * @param cardId ID der Quizkarte
     * @return Bildnamen
     */
    public static List<String> getQuizImages(boolean answer, int cardId) {
        List<String> images = new ArrayList<>();
        String strQuery;

        // The answer flag chooses which join table links images to the card: the answer-image
        // table or the question-image table.
        if (answer) {
            strQuery = "SELECT ZQUIZIMAGE.ZIMAGENAME FROM ZQUIZIMAGE " +
                    "LEFT JOIN Z_10ANSWERIMAGES ON ZQUIZIMAGE.Z_PK = Z_12ANSWERIMAGES " +
                    "WHERE Z_10ANSWERIMAGES.Z_10ANSWERCARDS = " + cardId;
        } else {
            strQuery = "SELECT ZQUIZIMAGE.ZIMAGENAME FROM ZQUIZIMAGE " +
                    "LEFT JOIN Z_10QUESTIONIMAGES ON ZQUIZIMAGE.Z_PK = Z_12QUESTIONIMAGES " +
                    "WHERE Z_10QUESTIONIMAGES.Z_10QUESTIONCARDS = " + cardId;
        }

        // The query has no ORDER BY, so the order of image names is whatever SQLite returns.
        Cursor cursor = getInstance().database.rawQuery(strQuery, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                images.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return images;
    }

    /**
     * Holt Quizkarten in zufälliger Reihenfolge aus der Datenbank.
     *
     * @param questionCategories Kategorie; bei null erfolgt keine Filterung.
     * @param levels Bekannt-Status; bei null erfolgt keine Filterung.
     * @param favorites Favoriten-Status; bei null erfolgt keine Filterung.
     * @param price Höchste erlaubte Sperrstufe (ZLOCK)
     * @return Quizkarten
     */

    public static List<DeviceInfo> getQuizQuestions(Integer questionCategories, Integer levels, Integer favorites, int price) {

        List<DeviceInfo> cards = new ArrayList<>();

        // Each card joins both image tables, so a card with 2 question images and 3 answer images
        // yields 6 joined rows. GROUP BY folds these into one row per card, and COUNT(DISTINCT)
        // gives 2 and 3 rather than 6. With a null category the pattern is '%%', which matches
        // every category. With a value such as 4 it is LIKE '4'. A null level or favourite becomes
        // '%%', which matches any value. Only cards whose ZLOCK is at most price are returned, in
        // a new random order on each call.
        String query = "SELECT ZQUIZCARD.Z_PK, ZQUESTIONTEXT, ZANSWERTEXT, ZCATEGORY, ZQUIZCATEGORY.ZNAME, ZKNOWN, ZFAVORITE, ZHINT ,COUNT(DISTINCT zqi.Z_PK) AS QIMAGECOUNT, COUNT(DISTINCT zai.Z_PK) AS AIMAGECOUNT " +
                " FROM ZQUIZCARD INNER JOIN ZQUIZCATEGORY ON ZQUIZCARD.ZCATEGORY = ZQUIZCATEGORY.ZIDENTIFIER " +
                "LEFT JOIN Z_10QUESTIONIMAGES " +
                "ON Z_10QUESTIONIMAGES.Z_10QUESTIONCARDS = ZQUIZCARD.Z_PK " +
                "LEFT JOIN ZQUIZIMAGE zqi " +
                "ON zqi.Z_PK = Z_10QUESTIONIMAGES.Z_12QUESTIONIMAGES " +
                "LEFT JOIN Z_10ANSWERIMAGES " +
                "ON Z_10ANSWERIMAGES.Z_10ANSWERCARDS = ZQUIZCARD.Z_PK " +
                "LEFT JOIN ZQUIZIMAGE zai " +
                "ON zai.Z_PK = Z_10ANSWERIMAGES.Z_12ANSWERIMAGES " +
                "WHERE ZCATEGORY LIKE '" + (questionCategories == null ? "%%" : questionCategories) + "' AND ZKNOWN LIKE '%" + (levels == null ? "" : levels) + "%' AND ZFAVORITE LIKE '%" + (favorites == null ? "" : favorites) + "%' AND ZLOCK <= " + price + " GROUP BY ZQUIZCARD.Z_PK ORDER BY RANDOM() ";

        Cursor cursor = getInstance().database.rawQuery(query, null);

        if (cursor.moveToFirst()){
            do{
                // Initialisiere neue DeviceInfo Objekte
                cards.add(new DeviceInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getInt(7), cursor.getInt(5), cursor.getInt(6), cursor.getInt(8), cursor.getInt(9)));
            }while(cursor.moveToNext());
        }
        cursor.close();

        return cards;
    }
}
