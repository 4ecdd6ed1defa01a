/*
 * Holds shared string keys. favTattooDeleted names the local broadcast action
 * CategoryItemsFragment listens for, and loadMsg the preference that hides its load message.
 */
package com.almenix.tattoodesignsideas.Utils;

public class Constants {
    public static String aboutUs = "AboutUs";
    public static String catPosition = "catPosition";
    public static String imageUrl = "imageUrl";
    public static String categoryItemsList = "CategoryItemsList";
    public static String favFragmentList = "FagmentFavList";
    public static String favTattooDeleted = "FavTattooDeleted";
    public static String loadMsg = "LoadMsg";
}
