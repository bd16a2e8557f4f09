/*
 * Recipe holds one recipe's data and renders it in four ways: three HTML views built by filling
 * `$`-placeholders in a caller-supplied template, and an Android spannable with clickable
 * annotation highlights. Ingredients and sections are attached through their setters after
 * construction. `buildHtml`, `buildCompactHtml` and `buildSpannable` iterate them with no null
 * check, so those setters must run first. Localized labels come from the application context
 * returned by `WebgearingApp.getContext()`. `setUserNote` and `toggleFavorite` persist the whole
 * object through `RecipeRepository.saveRecipe` as soon as they change it.
 */
package com.tordemex.tablet.library.data.model2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.WebgearingApp;
import com.tordemex.tablet.library.activities.AnnotationActivity;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.view.SpannableTextBuilder;

import java.util.ArrayList;
import java.util.List;

public class Recipe
{
	private Float            baseQuantity;
	private Integer          id;
	private Boolean          favorite;
	private String           group;
	private String           subtitle;
	private List<RecipeSection> sections;
	private List<Ingredient> ingredients;
	private String           season;
	private String           userNote;
	private String           title;
	private String           unit;
	/**
	 * Always exactly four entries, indexed by the integers in the `alternative_recipe_names` array
	 * resource; null constructor arguments are stored as "" so that concatenation never produces
	 * the text "null".
	 */
	private String[]         alternativeNames;
	private final int        lockLevel;

	public Recipe(Integer id, Boolean favorite, Float baseQuantity, String group, String subtitle, String season,
	              String copyright, String userNote, String author, String title,
	              String unit, String alternativeNames1, String alternativeNames2, String alternativeNames3, String alternativeNames4, int lockLevel)
	{
		this.id           = id;
		this.favorite     = favorite;
		this.baseQuantity = baseQuantity;
		this.group        = group;
		this.subtitle     = subtitle;
		this.season       = season;
		this.userNote     = userNote;
		this.title        = title;
		this.unit         = unit;
		this.alternativeNames = new String[4];
		if (alternativeNames1 != null)
			this.alternativeNames[0] = alternativeNames1;
		else
			this.alternativeNames[0] = "";
		if (alternativeNames2 != null)
			this.alternativeNames[1] = alternativeNames2;
		else
			this.alternativeNames[1] = "";
		if (alternativeNames3 != null)
			this.alternativeNames[2] = alternativeNames3;
		else
			this.alternativeNames[2] = "";
		if (alternativeNames4 != null)
			this.alternativeNames[3] = alternativeNames4;
		else
			this.alternativeNames[3] = "";
		this.lockLevel    = lockLevel;
	}

	/**
	 * Unboxes `amount`, so a null amount throws. Zero or negative amounts render as blank. Values
	 * within 0.00001 of a whole number print as integers, e.g. 2.0 gives "2 g". Other values use
	 * one decimal padded to width 5, e.g. 0.5 gives "  0.5 g", with the default locale's decimal
	 * separator.
	 */
	private String formatAmount(Float amount, String unit)
	{
		if (amount <= 0)
		{
			return "";
		}
		else if (Math.abs((float) Math.round(amount) - amount) <= 0.00001f)
		{
			return Math.round(amount) + " " + unit;
		}
		else
		{
			return String.format("%5.1f %s", amount, unit);
		}
	}

	/**
	 * A zero or negative count skips the loop and returns "", so amounts of ten or more characters
	 * get no padding in `buildCompactHtml`.
	 */
	private String nbspPadding(int padding)
	{
		String nbsp = "";
		for(int i = 0; i < padding; i++)
		{
			nbsp += "&nbsp;";
		}
		return nbsp;
	}

	private void saveChanges()
	{
		RecipeRepository.saveRecipe(this);
	}

	/**
	 * Text with no '-' anywhere is returned untouched. Otherwise lines of three characters or
	 * fewer are dropped. Lines starting with '-' lose their first two characters and become list
	 * items, and other lines are appended as they are. Example: "Mix\n- salt\n- pepper\nServe"
	 * gives "Mix<ul><li>salt</li><li>pepper</li></ul>Serve".
	 */
	private String toListHtml(String t)
	{
		if (!t.contains("-"))
		{
			// plain text
			return t;
		}
		else
		{
			String[] lines = t.split("\n");
			String result = "";
			boolean inList = false;
			for (String line : lines)
			{
				if (line.length() > 3)
				{
					// A run of consecutive '-' lines shares one `<ul>`; the first non-list line
					// after it closes the list before its own text is added.
					if (line.startsWith("-") && !inList)
					{
						result += "<ul>";
						inList = true;
					}
					else if (!line.startsWith("-") && inList)
					{
						result += "</ul>";
						inList = false;
					}
					if (inList)
					{
						result += "<li>" + line.substring(2) + "</li>";
					}
					else
					{
						result += line;
					}
				}
			}
			if (inList)
			{
				result += "</ul>";
			}
			return result.replace("\n", "<br />");
		}
	}

	/**
	 * Same line rules as `toListHtml`, but list items become "- text<br>" lines for plain-text
	 * layouts. A double break separates a list from the text that follows it.
	 */
	private String toParagraphHtml(String t)
	{
		if (!t.contains("-"))
		{
			// plain text
			return t;
		}
		else
		{
			String[] lines = t.split("\n");
			String result = "";
			boolean inList = false;
			for (String line : lines)
			{
				if (line.length() > 3)
				{
					if (line.startsWith("-") && !inList)
					{
						inList = true;
					}
					else if (!line.startsWith("-") && inList)
					{
						result += "<br><br>";
						inList = false;
					}
					if (inList)
					{
						result += "- " + line.substring(2) + "<br>";
					}
					else
					{
						result += line;
					}
				}
			}
			if (inList)
			{
				result += "<br>";
			}
			return result.replace("\n", "<br>");
		}
	}

	public Float getBaseQuantity()
	{
		return baseQuantity;
	}

	public Integer getId()
	{
		return id;
	}

	public List<Ingredient> getIngredients()
	{
		return ingredients;
	}

	public int getLockLevel()
	{
		return lockLevel;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUnit()
	{
		return unit;
	}

	public String getUserNote()
	{
		return userNote;
	}

	/**
	 * Replaces every occurrence of each placeholder, because `String.replace` is global. Produces
	 * a two-column ingredient table with the amount first, followed by the preparation sections
	 * and the optional user note.
	 */
	public String buildHtml(String template, float scale, int fontSize)
	{
		String html = new String(template);
		Context c = WebgearingApp.getContext();
		html = html.replace("$BODYFONTSIZE", fontSize + "");
		html = html.replace("$RECIPE_TITLE", title);
		html = html.replace("$RECIPE_SUBTITLE", subtitle);
		// "Pers" selects the plural people-count phrase. The count is truncated by the int cast,
		// so baseQuantity 2.5 at scale 1 reads as 2 people, while 4 at scale 1.5 gives 6. Any
		// other unit prints one decimal, e.g. 500 g at scale 0.5 gives "250.0 g".
		boolean isPers = unit.equals("Pers");
		String description = String.format(c.getString(R.string.recipe_description_template),
				c.getString(R.string.recipe_description_count),
				isPers ?
						c.getResources().getQuantityString(R.plurals.recipe_description_count_people,
								(int)(baseQuantity * scale),
								(int)(baseQuantity * scale)) :
						String.format("%4.1f %s", baseQuantity * scale, unit),
				c.getString(R.string.recipe_description_group), group,
				c.getString(R.string.recipe_description_season), season);
		html = html.replace("$DESCRIPTION", description);

		// A new heading and table start whenever `groupId` differs from the previous ingredient's,
		// so ingredients must arrive ordered by group or a group is split into several tables. The
		// -1 sentinel forces a heading for the first ingredient. An empty list yields only a stray
		// closing tag.
		int lastGroup = -1;
		boolean tableStarted = false;
		String ingredientsHtml = "";
		for (Ingredient ingredient : ingredients)
		{
			if (lastGroup != ingredient.groupId)
			{
				// The first group has no open table to close; each later group closes the previous
				// one, and the table after the loop closes the last.
				if (!tableStarted)
				{
					tableStarted = true;
				}
				else
				{
					ingredientsHtml += "</table>";
				}
				lastGroup = ingredient.groupId;
				ingredientsHtml += "<h3>"+ingredient.groupTitle+"</h3>";
				ingredientsHtml += "<table>";
			}
			ingredientsHtml += "<tr>";
			ingredientsHtml += "<td class=\"amount\" >";
			ingredientsHtml += formatAmount(ingredient.amount * scale, ingredient.unit);
			ingredientsHtml += "</td><td class=\"ingredient\">";
			ingredientsHtml += ingredient.name;
			ingredientsHtml += "</td>";
			ingredientsHtml += "</tr>";
		}
		ingredientsHtml += "</table>";
		html = html.replace("$INGREDIENTS", ingredientsHtml);

		String recipeHtml = "";
		for (RecipeSection section : sections)
		{
			recipeHtml += "<h3>"+section.heading+"</h3>";
			recipeHtml += toListHtml(section.body);
		}
		html = html.replace("$MAIN_CONTENT", recipeHtml);
		// Only a null note is omitted; an empty string still emits the heading.
		if (userNote != null)
		{
			String usernote = "<h3>"+c.getString(R.string.recipe_usernote_title)+"</h3>";
			usernote += userNote.replace("\n", "<br />");
			html = html.replace("$USERNOTE", usernote);
		}
		else
		{
			html = html.replace("$USERNOTE", "");
		}
		return html;
	}

	/**
	 * Builds a variant with the ingredient name before the amount. It fills no `$MAIN_CONTENT` or
	 * `$USERNOTE` and takes its subtitle from the alternative names. Unlike `buildHtml`, it
	 * tolerates null ingredients.
	 */
	public String buildTableHtml(String template, float scale, int fontSize)
	{
		String html = new String(template);
		Context c = WebgearingApp.getContext();
		html = html.replace("$BODYFONTSIZE", fontSize + "");
		html = html.replace("$RECIPE_TITLE", title);

		// Each value is used as an index into the four-entry `alternativeNames` array, so it must
		// be between 0 and 3.
		int[] variantTypes = c.getResources().getIntArray(R.array.alternative_recipe_names);

		String subtitle = "";
		for (int i : variantTypes)
		{
			subtitle += "<br/>" + alternativeNames[i];
		}
		// Every name is prefixed with "<br/>" (5 characters), and `substring(5)` strips the
		// leading one, e.g. indices {0,2} with names A and C give "A<br/>C". Only an empty
		// resource array leaves the subtitle empty and the placeholder unreplaced.
		if (!TextUtils.isEmpty(subtitle))
		{
			subtitle = subtitle.substring(5);
			html = html.replace("$RECIPE_SUBTITLE", subtitle);
		}

		boolean isPers = unit.equals("Pers");
		String description = String.format(c.getString(R.string.recipe_description_template),
				c.getString(R.string.recipe_description_count),
				isPers ?
						c.getResources().getQuantityString(R.plurals.recipe_description_count_people,
								(int)(baseQuantity * scale),
								(int)(baseQuantity * scale)) :
						String.format("%4.1f %s", baseQuantity * scale, unit),
				c.getString(R.string.recipe_description_group), group,
				c.getString(R.string.recipe_description_season), season);
		html = html.replace("$DESCRIPTION", description);

		int lastGroup = -1;
		boolean tableStarted = false;
		String ingredientsHtml = "";
		if (ingredients != null)
		{
			for (Ingredient ingredient : ingredients)
			{
				if (lastGroup != ingredient.groupId)
				{
					if (!tableStarted)
					{
						tableStarted = true;
					}
					else
					{
						ingredientsHtml += "</table>";
					}
					lastGroup = ingredient.groupId;
					ingredientsHtml += "<h3>" + ingredient.groupTitle + "</h3>";
					ingredientsHtml += "<table>";
				}
				ingredientsHtml += "<tr>";
				ingredientsHtml += "<td class=\"ingredient\">";
				ingredientsHtml += ingredient.name;
				ingredientsHtml += "</td><td class=\"amount\" >";
				ingredientsHtml += formatAmount(ingredient.amount * scale, ingredient.unit);
				ingredientsHtml += "</td>";
				ingredientsHtml += "</tr>";
			}
		}
		ingredientsHtml += "</table>";
		html = html.replace("$INGREDIENTS", ingredientsHtml);
		return html;
	}

	public boolean isFavorite()
	{
		return favorite;
	}

	public void setIngredients(List<Ingredient> ingredients)
	{
		this.ingredients = ingredients;
	}

	public void setSections(List<RecipeSection> sections)
	{
		this.sections = sections;
	}

	/**
	 * Persists immediately, so every call triggers a repository save.
	 */
	public void setUserNote(String newUserNote)
	{
		userNote = newUserNote;
		saveChanges();
	}

	public void toggleFavorite()
	{
		// Throws if favorite was constructed as null.
		favorite = !favorite;
		// Saves the whole recipe, not just the flag.
		saveChanges();
	}

	/**
	 * Renders a table-free layout for plain-text-like output. It uses the simple description
	 * template and lists ingredients one per line with `&nbsp;` padding. Sections use
	 * paragraph-style lists via `toParagraphHtml`.
	 */
	public String buildCompactHtml(String template, float scale, int fontSize)
	{
		String html = new String(template);
		Context c = WebgearingApp.getContext();

		html = html.replace("$RECIPE_TITLE", title);

		int[] variantTypes = c.getResources().getIntArray(R.array.alternative_recipe_names);

		String subtitle = "";
		for (int i : variantTypes)
		{
			subtitle += "<br/>" + alternativeNames[i];
		}
		if (!TextUtils.isEmpty(subtitle))
		{
			subtitle = subtitle.substring(5);
			html = html.replace("$RECIPE_SUBTITLE", subtitle);
		}

		boolean isPers = unit.equals("Pers");
		String description = String.format(c.getString(R.string.recipe_description_template_simple),
				c.getString(R.string.recipe_description_count),
				isPers ?
						c.getResources().getQuantityString(R.plurals.recipe_description_count_people,
								(int)(baseQuantity * scale),
								(int)(baseQuantity * scale)) :
						String.format("%4.1f %s", baseQuantity * scale, unit),
				c.getString(R.string.recipe_description_group), group,
				c.getString(R.string.recipe_description_season), season);
		html = html.replace("$DESCRIPTION", description);

		int lastGroup = -1;
		String ingredientsHtml = "<br><br>";
		for (Ingredient ingredient : ingredients)
		{
			// Unlike the table builders, groups need no closing markup, so only the heading and a
			// break are emitted on a group change.
			if (lastGroup != ingredient.groupId)
			{
				lastGroup = ingredient.groupId;
				ingredientsHtml += "<h3>" + ingredient.groupTitle + "</h3>";
				ingredientsHtml += "<br>";
			}
			String ing_amount = formatAmount(ingredient.amount * scale, ingredient.unit);
			// Pads each amount to 10 characters with &nbsp;, e.g. "200 g" (5 characters) gets 5
			// spaces, so names roughly line up in plain text.
			ingredientsHtml += ing_amount + nbspPadding(10 - ing_amount.length()) + ingredient.name;
			ingredientsHtml += "<br>";
		}
		html = html.replace("$INGREDIENTS", ingredientsHtml);

		String recipeHtml = "<br><br>";
		for (RecipeSection section : sections)
		{
			recipeHtml += "<h3>"+section.heading+"</h3>";
			recipeHtml += toParagraphHtml(section.body) + "<br>";
		}
		html = html.replace("$MAIN_CONTENT", recipeHtml);

		if (userNote != null)
		{
			String usernote = "<h3>"+c.getString(R.string.recipe_usernote_title)+"</h3>";
			usernote += userNote.replace("\n", "<br>");
			html = html.replace("$USERNOTE", usernote);
		}
		else
		{
			html = html.replace("$USERNOTE", "");
		}
		return html;
	}

	/**
	 * Inner (non-static) class, so instances need an enclosing Recipe, e.g. `recipe.new
	 * Ingredient(...)`. Its private group fields are read directly by the outer class's builders.
	 */
	public class Ingredient
	{
		public Float   amount;
		public String  unit;
		public String  name;
		/**
		 * Filled from the constructor's `group` argument, not from `groupName`.
		 */
		private String  groupTitle;
		private Integer groupId;

		/**
		 * Only groupId, amount, group, unitShort and name are kept; the other arguments are
		 * ignored.
		 */
		public Ingredient(Integer id, Integer groupId, Integer groupOrder, Integer position, Integer unitId, Float amount, Float addition, String unitLong,
		                  String groupName, String group, String type, String unitShort, String name)
		{
			this.groupId = groupId;
			this.amount = amount;
			this.groupTitle = group;
			this.unit = unitShort;
			this.name = name;
		}
	}

	/**
	 * Inner class whose constructor ignores the `paragraph` argument. `body` holds
	 * newline-separated text in which lines starting with '-' are list items.
	 */
	public class RecipeSection
	{
		private String body;
		private String heading;

		public RecipeSection(Integer paragraph, String body, String heading)
		{
			this.body = body;
			this.heading = heading;
		}
	}

	/**
	 * Builds a styled native text version of the sections and user note with no ingredients. It
	 * then overlays annotation highlights and scales the whole text relative to an 18-point base,
	 * e.g. fontSize 27 gives a factor of 1.5.
	 */
	public SpannableStringBuilder buildSpannable(float scale, int fontSize, ArrayList<SyncRecord> annotations, AnnotationActivity.AnnotationClickListener listener)
	{
		RelativeSizeSpan fontSizeSpan = new RelativeSizeSpan(fontSize / 18.0f);
		Context context = WebgearingApp.getContext();
		SpannableTextBuilder recipeText = new SpannableTextBuilder();
		for (RecipeSection r : sections)
		{
			recipeText.appendStyled(r.heading, new TextAppearanceSpan(context, R.style.recipe_preparationtitle));
			recipeText.append("\n");
			String[] paragraphs;
			// Applies the same rules as the HTML helpers: lines of three characters or fewer are
			// skipped, and '-' lines lose their first two characters to become bullets.
			paragraphs = r.body.split("\n");
			for (String p : paragraphs)
			{
				if (p.length() > 3)
				{
					if (p.startsWith("-"))
					{
						// The three-argument `BulletSpan` constructor that sets the bullet radius
						// exists only from API 28; older versions use the default radius.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
						{
							recipeText.appendBulletItem(p.substring(2), new BulletSpan(20, Color.BLACK, 8), new TextAppearanceSpan(context, R.style.recipe_text));
						}
						else
						{
							recipeText.appendBulletItem(p.substring(2), new BulletSpan(20, Color.BLACK), new TextAppearanceSpan(context, R.style.recipe_text));
						}
					}
					else
					{
						recipeText.appendStyled(p, new TextAppearanceSpan(context, R.style.recipe_text));
					}
				}
			}
			recipeText.append("\n\n");
		}

		// Unlike the HTML builders, an empty note is skipped as well as a null one.
		if (!TextUtils.isEmpty(userNote))
		{
			recipeText.appendStyled(context.getString(R.string.recipe_usernote_title), new TextAppearanceSpan(context, R.style.recipe_title));
			recipeText.appendStyled(userNote, new TextAppearanceSpan(context, R.style.recipe_text));
		}

		SpannableStringBuilder spannable =  recipeText.build();

		// Annotation ranges are character offsets into the text built above, so any change to
		// headings, separators or skipped lines moves every range. Ranges past the end make
		// `setSpan` throw `IndexOutOfBoundsException`. Each annotation gets two spans on the same
		// range: a yellow background and a clickable span.
		for (SyncRecord annotation : annotations)
		{
			spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), annotation.getRangeLocation(),annotation.getRangeLocation() + annotation.getRangeLength(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spannable.setSpan(new AnnotationSpan(listener, annotation), annotation.getRangeLocation(),annotation.getRangeLocation() + annotation.getRangeLength(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// Applied last so that the relative size covers every character, annotations included.
		spannable.setSpan(fontSizeSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spannable;
	}

	/**
	 * Forwards a click on a highlighted range to the listener, together with the `SyncRecord` the
	 * range came from.
	 */
	public class AnnotationSpan extends ClickableSpan
	{
		AnnotationActivity.AnnotationClickListener listener;
		private SyncRecord annotation;

		public AnnotationSpan(AnnotationActivity.AnnotationClickListener listener, SyncRecord annotation)
		{
			super();
			this.listener = listener;
			this.annotation = annotation;
		}

		@Override
		public void onClick(View widget)
		{
			this.listener.accept(this.annotation);
		}
	}
}
