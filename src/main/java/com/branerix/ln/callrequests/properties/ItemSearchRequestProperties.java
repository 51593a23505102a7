package com.branerix.ln.callrequests.properties;

/**
 * Eagerly created single holder for the last item search query, which is null until it is set.
 */
public class ItemSearchRequestProperties {
    private final static ItemSearchRequestProperties INSTANCE = new ItemSearchRequestProperties();
    private String itemSearchQuery;

    /**
     * <p>
     * This method provides the single instance of ItemSearchRequestProperties
     * </p>
     *
     * @return {@link ItemSearchRequestProperties} single instance of
     * ItemSearchRequestProperties
     */
    public static ItemSearchRequestProperties getInstance() {
        return INSTANCE;
    }

    public String getItemSearchQuery() {
        return itemSearchQuery;
    }

    public void setItemSearchQuery(String itemSearchQuery) {
        this.itemSearchQuery = itemSearchQuery;
    }

}
