/*
 * Holds one home-screen teaser section: a section id, which HomeTeaserAdapter uses as a string
 * resource id for the title, a list of items, an optional category, and fallback and error flags.
 * HomeTeaserAdapter turns the category, the flags and whether the items are empty into the row
 * type it shows.
 */
package ch.sunrise.sunrisetv.adapters;

import ch.sunrise.sunrisetv.model.TeaserCategoryType;
import ch.sunrise.sunrisetv.model.TeaserItem;

import java.util.ArrayList;

public class TeaserGroup {
	private final int sectionId;
	/**
	 * The wildcard lets setItems accept a list of any TeaserItem subtype.
	 */
	private ArrayList<? extends TeaserItem> items;
	/**
	 * Stays null when the two-argument constructor is used; HomeTeaserAdapter then shows the
	 * slider without a link.
	 */
	private TeaserCategoryType category;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean fallback;
	private boolean error;

	public TeaserGroup(int sectionId, ArrayList<TeaserItem> items) {
		this.items = items;
		this.sectionId = sectionId;
	}

	public TeaserGroup(int sectionId, ArrayList<TeaserItem> items,
		TeaserCategoryType type) {
		this.items = items;
		this.sectionId = sectionId;
		this.category = type;
	}

	public void setItems(ArrayList<? extends TeaserItem> teaserItems) {
		this.items = teaserItems;
	}

	public int getSectionId() {
		return sectionId;
	}

	public TeaserCategoryType getCategory() {
		return category;
	}

	public boolean isFallback() {
		return fallback;
	}

	public boolean isError() {
		return error;
	}

	public ArrayList<? extends TeaserItem> getItems() {
		return items;
	}

	public void setFallback(boolean fallback) {
		this.fallback = fallback;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
